package torrotor.ui;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belsatec.ui.IComponentValueReceiver;

/**
 * A slider of a settings panel with its icon or name and its value (slider value times the factor,
 * formatted). Each change goes to the receiver with the slider's id and UI key; adjusting is true
 * while the slider is dragged. Horizontal: slider and value in a row; vertical: value, slider and
 * name in a column.
 */
public class IconSlider extends JPanel
{
	protected JSlider m_Slider;
	protected JLabel m_ValueLabel;
	
	public IconSlider (final IComponentValueReceiver receiver, final int id, final String uiKey, Icon icon, String name,
			int value, int min, int max, final DecimalFormat format, final double factor, boolean horizontal)
	{
		setOpaque(false);
		setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		m_Slider = new JSlider(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL, min, max,
				Math.max(min, Math.min(max, value)));
		m_Slider.setOpaque(false);
		m_ValueLabel = new JLabel(format.format(m_Slider.getValue() * factor));
		m_Slider.addChangeListener(new ChangeListener() {
			public void stateChanged (ChangeEvent e)
			{
				m_ValueLabel.setText(format.format(m_Slider.getValue() * factor));
				receiver.sliderValueChanged(id, m_Slider.getValue(), m_Slider.getValueIsAdjusting(), uiKey);
			}
		});
		JLabel nameLabel = null;
		if (icon != null || name != null) {
			nameLabel = new JLabel(name, icon, SwingConstants.CENTER);
			nameLabel.setFont(nameLabel.getFont().deriveFont(9f));
		}
		if (horizontal) {
			if (nameLabel != null)
				add(nameLabel);
			add(m_Slider);
			add(m_ValueLabel);
		} else {
			setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			for (JComponent c : new JComponent[] { m_ValueLabel, m_Slider, nameLabel }) {
				if (c != null) {
					c.setAlignmentX(Component.CENTER_ALIGNMENT);
					add(c);
				}
			}
		}
	}
}
