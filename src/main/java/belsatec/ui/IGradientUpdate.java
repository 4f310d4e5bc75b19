package belsatec.ui;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Receives the pseudo-colour colours and their borders edited in a GradientPanel.
 */
public interface IGradientUpdate {
	/**
	 * @param set the preset picked, or -1 for an edit by the user
	 */
	public void updateColors(Color[] colors, Point2D[] points, int set);
}
