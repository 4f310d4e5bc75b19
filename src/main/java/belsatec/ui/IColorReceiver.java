package belsatec.ui;

import java.awt.Color;

/**
 * Receives the colour picked in a ColorChooserDlg.
 */
public interface IColorReceiver {
	public void setColor(Color color);
}
