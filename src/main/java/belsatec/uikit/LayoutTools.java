package belsatec.uikit;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Layout helpers.
 */
public class LayoutTools {

	private LayoutTools() {
	}

	/**
	 * Fixes the size of a component: minimum, preferred, maximum and current size are all w x h.
	 */
	public static void setComponentSize(Component c, int w, int h) {
		Dimension d = new Dimension(w, h);
		c.setMinimumSize(d);
		c.setPreferredSize(d);
		c.setMaximumSize(d);
		c.setSize(d);
	}
}
