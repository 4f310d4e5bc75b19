package belsatec.ui;

/**
 * Receives the slider changes of a settings panel.
 */
public interface IComponentValueReceiver {
	public void sliderValueChanged(int sliderId, int value, boolean adjusting, String uiKey);
}
