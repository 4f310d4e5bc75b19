package belsatec.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import belsatec.uikit.PanelFactory;

/**
 * A thumbnail tile acting as a button. Left to right: the icon, then the contents: the title label
 * (showing the tool tip text), a panel for the caller's date label, and the description. A click
 * fires the action with the tile as source, its index as command and the mouse button in the
 * modifiers; the popup trigger shows the popup. A selected tile is highlighted.
 */
@SuppressWarnings("serial")
public class PseudoButtonPanel extends JPanel {

	private static final Color SELECTED_COLOR = new Color(200, 220, 245);

	/** The date label the caller puts into the contents' panel; none of its own. */
	public JLabel m_DateLabel;
	public JLabel m_TitleLabel;

	private final JPanel m_Contents;
	private final Color m_TitleColor;
	private JPopupMenu m_Popup;

	/**
	 * @param scrollPane the scroll pane listing the tile (not needed here)
	 * @param index position of the tile in its list, the command of its action events
	 * @param toolTip title and tool tip text
	 * @param desc description, null none
	 */
	public PseudoButtonPanel(JScrollPane scrollPane, final int index, final Action action, Icon icon, String toolTip,
			String desc) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		setBackground(SELECTED_COLOR);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		setAlignmentX(LEFT_ALIGNMENT);
		setToolTipText(toolTip == null || toolTip.trim().isEmpty() ? null : toolTip);

		add(new JLabel(icon));
		add(Box.createHorizontalStrut(8));

		m_TitleLabel = new JLabel(toolTip);
		m_TitleColor = m_TitleLabel.getForeground();
		JPanel datePanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		datePanel.setAlignmentX(LEFT_ALIGNMENT);
		m_Contents = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_Contents.add(m_TitleLabel);
		m_Contents.add(datePanel);
		m_Contents.add(new JLabel(desc));
		add(m_Contents);

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				action.actionPerformed(new ActionEvent(PseudoButtonPanel.this, ActionEvent.ACTION_PERFORMED,
						Integer.toString(index), e.getWhen(), e.getModifiers()));
			}
		});
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && m_Popup != null)
			m_Popup.show(this, e.getX(), e.getY());
	}

	public void setSelected(boolean selected) {
		setOpaque(selected);
		repaint();
	}

	/**
	 * The column of labels: 0 the title label, 1 the date panel, 2 the description label.
	 */
	public JPanel getContents() {
		return m_Contents;
	}

	public void setPopup(JPopupMenu popup) {
		m_Popup = popup;
	}

	/**
	 * Fades the title in: 0 invisible, 1 fully shown.
	 */
	public void setFadeValue(float value) {
		int alpha = Math.round(255 * Math.max(0f, Math.min(1f, value)));
		m_TitleLabel.setForeground(new Color(m_TitleColor.getRed(), m_TitleColor.getGreen(), m_TitleColor.getBlue(), alpha));
	}
}
