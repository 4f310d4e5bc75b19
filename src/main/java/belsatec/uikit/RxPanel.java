package belsatec.uikit;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Panel of the program's look with a name; the resource id is the caller's key of the panel.
 */
public class RxPanel extends JPanel {

	public RxPanel(int resId, String name) {
		super(new BorderLayout());
		setName(name);
		setBackground(UITools.DEFAULT_BACKGROUND_COLOR);
	}
}
