package belsatec.uikit;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A label drawn as a tag: white text on a dark blue, padded background.
 */
public class TagLabel extends JLabel {

	public TagLabel(String text) {
		super(text);
		setOpaque(true);
		setBackground(UITools.DARK_BLUE);
		setForeground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
	}
}
