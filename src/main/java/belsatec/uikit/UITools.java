package belsatec.uikit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import romexis_laf.LAFConstants;

/**
 * UI constants and screen helpers.
 */
public class UITools {

	public static final Color DEFAULT_BACKGROUND_COLOR = new Color(238, 238, 238);
	public static final Color DARK_BLUE = LAFConstants.DARK_BLUE;

	/** Screens lower than this many pixels get the compact layouts. */
	private static final int SMALL_Y_LIMIT = 800;

	private UITools() {
	}

	/**
	 * The screen of the focused window, else the default screen.
	 */
	public static GraphicsDevice getCurrentGraphicsDevice() {
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (w != null && w.getGraphicsConfiguration() != null)
			return w.getGraphicsConfiguration().getDevice();
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	/**
	 * The size of the screen the component is on.
	 */
	public static Dimension getScreenSize(Component c) {
		GraphicsConfiguration gc = c != null ? c.getGraphicsConfiguration() : null;
		if (gc == null)
			gc = getCurrentGraphicsDevice().getDefaultConfiguration();
		return gc.getBounds().getSize();
	}

	public static boolean isInSmallYMode() {
		return getScreenSize(null).height < SMALL_Y_LIMIT;
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
