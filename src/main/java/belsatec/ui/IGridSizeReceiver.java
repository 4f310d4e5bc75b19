package belsatec.ui;

/**
 * Receives the grid size picked in a GridSelectionDlg.
 */
public interface IGridSizeReceiver {

	/** cols <= 0: the pick was cancelled. */
	public void setGridSize(int cols, int rows, boolean auto);

	public void setGlassPanelVisible(boolean visible);
}
