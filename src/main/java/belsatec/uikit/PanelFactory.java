package belsatec.uikit;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Creates the standard panels, fillers and borders of the program.
 */
public class PanelFactory {

	private PanelFactory() {
	}

	/**
	 * A transparent panel without border laid out along the given BoxLayout axis.
	 */
	public static JPanel createEmptyPanel(int boxLayoutAxis) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, boxLayoutAxis));
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * A vertical filler of the given height.
	 */
	public static Component createFillerY(int height) {
		return Box.createRigidArea(new Dimension(0, height));
	}

	/**
	 * Gives the button the rounded, shaded border of the program's buttons.
	 */
	public static void createRoundShadedBorder(JButton button) {
		button.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(UITools.DARK_BLUE, 1, true),
				BorderFactory.createEmptyBorder(3, 10, 3, 10)));
	}
}
