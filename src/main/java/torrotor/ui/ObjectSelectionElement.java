/*
 * Builds one Swing row of an object-browser column in one of three kinds (object row, group
 * header, tool row) and sends each user action to the owning ObjectSelectionGroup. The show...
 * switches and setCheckBoxFirst must be set before a create...Panel method runs, because
 * createPanel reads them once while it adds the controls; changing them afterwards leaves the
 * built panel as it is. The create method used sets the kind, and the kind decides which owner
 * hook a control reaches: the tool row's actions go to the hooks for all or the checked rows, a
 * header's check box to its group key, and an object row's controls to its id. m_Color is shared
 * by the swatch icon, the colour dialog and colorChosen.
 */
package torrotor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import belsatec.ui.ColorChooserDlg;
import belsatec.ui.IColorReceiver;
import belsatec.uikit.LayoutTools;
import belsatec.uikit.PanelFactory;

import romexis_lib_base.res.RxText;

/**
 * One row of an object-browser column: an object's row (check box, label, colour swatch, eye,
 * delete and properties buttons), a group's header row, or the column's tool row, whose buttons act
 * on all rows and whose double click collapses the column. The show... switches apply to the panel
 * created after them. What the user does goes to the owner group's hooks.
 */
public class ObjectSelectionElement
{
	/**
	 * The kind picks the owner hook each control calls; it is KIND_ROW until a create method sets
	 * it.
	 */
	private static final int KIND_ROW = 0;
	private static final int KIND_HEADER = 1;
	private static final int KIND_TOOL = 2;
	/**
	 * Panel heights in pixels for each kind, kept in m_Height by createPanel.
	 */
	private static final int ROW_HEIGHT = 24;
	private static final int HEADER_HEIGHT = 22;
	private static final int TOOL_HEIGHT = 28;
	/**
	 * Texts of the eye toggle for the shown and the hidden state; eyeClicked and
	 * setEyeButtonSelected keep the text in step with the toggle's state.
	 */
	private static final String EYE_OPEN = "\u25C9";
	private static final String EYE_CLOSED = "\u25CB";
	
	private ObjectSelectionGroup m_Owner;
	private int m_MaxWidth;
	private int m_Kind = KIND_ROW;
	private int m_Id;
	private String m_GroupKey;
	private int m_Height;
	/**
	 * Defaults: the colour swatch and the check box on; the delete, eye and properties buttons
	 * off.
	 */
	private boolean m_ShowColorButton = true;
	private boolean m_ShowDeleteButton = false;
	private boolean m_ShowEyeButton = false;
	private boolean m_ShowCheckBox = true;
	private boolean m_ShowPropertiesButton = false;
	private boolean m_CheckBoxFirst = false;
	private boolean m_AllowPanelSelecting = true;
	/**
	 * getGroupedElements hands out this vector itself, so callers fill it in place.
	 */
	private Vector<ObjectSelectionElement> m_GroupedElements = new Vector<ObjectSelectionElement>();
	
	private JPanel m_BasePanel;
	/**
	 * m_CheckBox, m_EyeButton and m_ColorButton stay null when their switch was off as the panel
	 * was built, which is why later calls check them for null.
	 */
	JLabel m_Label;
	JCheckBox m_CheckBox;
	JToggleButton m_EyeButton;
	JButton m_ColorButton;
	Color m_Color;
	/**
	 * The label's foreground as created; setAlertState goes back to it when the alert ends.
	 */
	private Color m_TextColor;
	
	public ObjectSelectionElement (ObjectSelectionGroup owner, int maxWidth)
	{
		m_Owner = owner;
		m_MaxWidth = maxWidth;
	}
	
	public void showColorButton (boolean show) { m_ShowColorButton = show; }
	public void showDeleteButton (boolean show) { m_ShowDeleteButton = show; }
	public void showEyeButton (boolean show) { m_ShowEyeButton = show; }
	public void showCheckBox (boolean show) { m_ShowCheckBox = show; }
	public void showPropertiesButton (boolean show) { m_ShowPropertiesButton = show; }
	public void setCheckBoxFirst (boolean first) { m_CheckBoxFirst = first; }
	/** A click on the row selects the object (elementSelected). */
	public void allowPanelSelecting (boolean allow) { m_AllowPanelSelecting = allow; }
	
	/**
	 * An object's row; a null colour shows no swatch.
	 */
	public void createBasicElementPanel (int id, String text, Color color)
	{
		m_Kind = KIND_ROW;
		m_Id = id;
		// The colour must be set before createPanel, which reads m_Color to decide whether the row
		// gets a swatch.
		m_Color = color;
		createPanel(text, ROW_HEIGHT, m_Owner.getColumnBackgroundColor());
	}
	
	public void createHeaderElementPanel (String groupKey, String text)
	{
		m_Kind = KIND_HEADER;
		// A header is addressed by its group key; m_Id keeps its default.
		m_GroupKey = groupKey;
		createPanel(text, HEADER_HEIGHT, m_Owner.getHeaderBackgroundColor());
	}
	
	public void createToolPanel (String title)
	{
		m_Kind = KIND_TOOL;
		// A tool row gets a swatch even without a colour, which then paints as a palette.
		createPanel(title, TOOL_HEIGHT, m_Owner.getHeaderBackgroundColor());
		// Bold is set after createPanel, because createPanel makes the label plain.
		m_Label.setFont(m_Label.getFont().deriveFont(Font.BOLD));
	}
	
	private void createPanel (String text, int height, Color background)
	{
		m_Height = height;
		m_BasePanel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		m_BasePanel.setOpaque(true);
		m_BasePanel.setBackground(background);
		m_BasePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
		
		// The check box is created here but placed either before the label or after the buttons,
		// depending on m_CheckBoxFirst.
		if (m_ShowCheckBox) {
			m_CheckBox = new JCheckBox();
			m_CheckBox.setOpaque(false);
			m_CheckBox.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent e)
				{
					checkBoxClicked();
				}
			});
		}
		if (m_CheckBox != null && m_CheckBoxFirst)
			m_BasePanel.add(m_CheckBox);
		
		m_Label = new JLabel(text);
		m_Label.setFont(m_Label.getFont().deriveFont(Font.PLAIN));
		m_Label.setMinimumSize(new Dimension(0, 0));
		m_TextColor = m_Label.getForeground();
		m_BasePanel.add(m_Label);
		m_BasePanel.add(Box.createHorizontalGlue());
		
		// The tool row's swatch shows a palette: its colour goes to the checked rows.
		if (m_ShowColorButton && (m_Color != null || m_Kind == KIND_TOOL)) {
			// The Swatch reads m_Color at every paint, so colorChosen only has to repaint the
			// button.
			m_ColorButton = addButton(new JButton(new Swatch()), new ActionListener() {
				public void actionPerformed (ActionEvent e)
				{
					chooseColor();
				}
			});
		}
		if (m_ShowEyeButton) {
			// The eye toggle starts selected, in the shown state.
			m_EyeButton = addButton(new JToggleButton(EYE_OPEN, true), new ActionListener() {
				public void actionPerformed (ActionEvent e)
				{
					eyeClicked();
				}
			});
		}
		if (m_ShowDeleteButton) {
			addButton(new JButton("\u2715"), new ActionListener() {
				public void actionPerformed (ActionEvent e)
				{
					deleteClicked();
				}
			});
		}
		if (m_ShowPropertiesButton) {
			addButton(new JButton("\u2026"), new ActionListener() {
				public void actionPerformed (ActionEvent e)
				{
					m_Owner.onElementProperties(m_Id);
				}
			});
		}
		if (m_CheckBox != null && !m_CheckBoxFirst)
			m_BasePanel.add(m_CheckBox);
		
		// A double click on the tool row goes to toolDoubleClicked; on an object row only a single
		// click selects, so the second click of a double click does not select again.
		m_BasePanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked (MouseEvent e)
			{
				if (m_Kind == KIND_TOOL && e.getClickCount() == 2)
					m_Owner.toolDoubleClicked();
				else if (m_Kind == KIND_ROW && m_AllowPanelSelecting && e.getClickCount() == 1)
					m_Owner.elementSelected(m_Id);
			}
		});
		// Fixes the panel to the column width and the kind's height.
		LayoutTools.setComponentSize(m_BasePanel, m_MaxWidth, height);
	}
	
	/**
	 * Each button gets no margin, no focus and a 22 by 20 size, with a 2-pixel strut before it;
	 * the glue after the label pushes the buttons to the right.
	 */
	private <T extends AbstractButton> T addButton (T button, ActionListener action)
	{
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setFocusable(false);
		button.addActionListener(action);
		LayoutTools.setComponentSize(button, 22, 20);
		m_BasePanel.add(Box.createHorizontalStrut(2));
		m_BasePanel.add(button);
		return button;
	}
	
	private void checkBoxClicked ()
	{
		// The check box has already toggled when its action fires, so this is the new state.
		boolean selected = m_CheckBox.isSelected();
		if (m_Kind == KIND_TOOL)
			m_Owner.allSelected(selected);
		else if (m_Kind == KIND_HEADER)
			m_Owner.groupCheckboxSelected(m_GroupKey, selected);
		else
			m_Owner.elementCheckboxSelected(m_Id, selected);
	}
	
	private void chooseColor ()
	{
		// The dialog is placed by the owner's dialog owner and the colour button; the picked
		// colour comes back through colorChosen. A tool row has no m_Color, so its dialog keeps
		// its own starting colour.
		ColorChooserDlg dlg = new ColorChooserDlg(m_Owner.getDialogOwner(), new IColorReceiver() {
			public void setColor (Color color)
			{
				colorChosen(color);
			}
		}, m_ColorButton, true);
		if (m_Color != null)
			dlg.setColor(m_Color);
		dlg.setVisible(true);
	}
	
	private void colorChosen (Color color)
	{
		// The tool row keeps its palette: the colour goes to the owner for the checked rows and
		// m_Color is not set.
		if (m_Kind == KIND_TOOL)
			m_Owner.colorOfSelectedChanged(color);
		else {
			m_Color = color;
			m_ColorButton.repaint();
			m_Owner.elementColorChanged(m_Id, color);
		}
	}
	
	private void eyeClicked ()
	{
		// The toggle has already flipped on the click; the text follows its new state.
		boolean selected = m_EyeButton.isSelected();
		m_EyeButton.setText(selected ? EYE_OPEN : EYE_CLOSED);
		if (m_Kind == KIND_TOOL)
			m_Owner.eyeSelected(selected);
		else
			m_Owner.eyeSelected(m_Id, selected);
	}
	
	/**
	 * Asks with the owner's delete confirmation first.
	 */
	private void deleteClicked ()
	{
		// Any answer but Yes, closing the dialog included, leaves everything unchanged.
		if (JOptionPane.showConfirmDialog(m_Owner.getDialogOwner(), m_Owner.m_DeleteConfirmText, RxText.L_DELETE,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		if (m_Kind == KIND_TOOL)
			m_Owner.deleteSelected();
		else
			m_Owner.deleteElement(m_Id);
	}
	
	public JPanel getBasePanel ()
	{
		return m_BasePanel;
	}
	
	public int getHeight ()
	{
		return m_Height;
	}
	
	/**
	 * Each element is one row.
	 */
	public int getRowCnt ()
	{
		return 1;
	}
	
	public int getId ()
	{
		return m_Id;
	}
	
	/**
	 * Checks or unchecks the check box without telling the owner.
	 */
	public void setSelected (boolean selected)
	{
		// A programmatic setSelected fires no ActionEvent, so checkBoxClicked does not run and the
		// owner is not told.
		if (m_CheckBox != null)
			m_CheckBox.setSelected(selected);
	}
	
	public boolean isCheckboxSelected ()
	{
		return m_CheckBox != null && m_CheckBox.isSelected();
	}
	
	public void setEyeButtonSelected (boolean selected)
	{
		// Like setSelected, this fires no action, so eyeClicked does not run and the owner is not
		// told.
		if (m_EyeButton != null) {
			m_EyeButton.setSelected(selected);
			m_EyeButton.setText(selected ? EYE_OPEN : EYE_CLOSED);
		}
	}
	
	public void setBoldText (boolean bold)
	{
		// Derived from the current font, so size and family are kept.
		m_Label.setFont(m_Label.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN));
	}
	
	/**
	 * Shows the row in the alert colour (e.g. a nerve within an implant's safety distance).
	 */
	public void setAlertState (boolean alert)
	{
		m_Label.setForeground(alert ? Color.RED : m_TextColor);
	}
	
	/**
	 * The rows that belong with this one (none unless added to this vector).
	 */
	public Vector<ObjectSelectionElement> getGroupedElements ()
	{
		return m_GroupedElements;
	}
	
	/**
	 * The colour swatch of the row; the tool row's shows a palette.
	 */
	private class Swatch implements Icon
	{
		public int getIconWidth () { return 14; }
		public int getIconHeight () { return 14; }
		
		public void paintIcon (Component c, Graphics g, int x, int y)
		{
			// A row with a colour is filled with it; otherwise a 2 by 2 palette of 7-pixel squares
			// is drawn, e.g. i = 3 lands at (x + 7, y + 7).
			if (m_Color != null) {
				g.setColor(m_Color);
				g.fillRect(x, y, 14, 14);
			}
			else {
				Color[] palette = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
				for (int i = 0; i < 4; i++) {
					g.setColor(palette[i]);
					g.fillRect(x + (i % 2) * 7, y + (i / 2) * 7, 7, 7);
				}
			}
			// The outline is 13 wide so that it falls inside the 14-pixel icon.
			g.setColor(Color.DARK_GRAY);
			g.drawRect(x, y, 13, 13);
		}
	}
}
