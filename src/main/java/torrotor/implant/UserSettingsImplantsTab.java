/*
 * Builds a settings tab that has three parts: overlay visibility checkboxes, a slice editor panel
 * with a grid-size button for each of the axial ("CA"), panoramic ("CP") and cross-section ("CC")
 * views, and, when implants are enabled, sliders for implant adjustments. Each checkbox id serves
 * both as a bit index in m_OverlayPrefValues and as a case in setValue, so a stored mask and the
 * live controller calls stay in step. A grid button records its view in m_CurrentModule before it
 * opens its GridSelectionDlg. setGridSize reads that field afterwards to decide which button
 * label, controller view and default to update. Slider changes come back through
 * sliderValueChanged as tenths of a unit, which are scaled to real values before they go to
 * ActionController and UserSettingsDlg.
 */
package torrotor.implant;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import belsatec.ui.GridSelectionDlg;
import belsatec.ui.IComponentValueReceiver;
import belsatec.ui.IGridSizeReceiver;
import belsatec.uikit.LayoutTools;
import belsatec.uikit.PanelFactory;

import torrotor.panoramic.ActionController;
import torrotor.panoramic.UserSettingsDlg;
import torrotor.res.ResImg3D;
import torrotor.ui.IconSlider;
import torrotor.ui.ObjectSelectionElement;
import torrotor.ui.ObjectSelectionGroup;

/**
 * Serves as its own checkbox group, grid-size receiver and slider receiver, so the dialogs and
 * panels it creates call back into this object.
 */
public class UserSettingsImplantsTab extends ObjectSelectionGroup implements IGridSizeReceiver, IComponentValueReceiver {
	protected JPanel m_TabPanel;
	/**
	 * Bit n mirrors checkbox id n; for ids 12, 13, 17 and 18 a set bit means unchecked, for all
	 * other ids it means checked.
	 */
	private int m_OverlayPrefValues = 0;
	private ActionController m_Controller;
	private String m_UIKey;
	private Frame m_FrameParent;
	
	private DecimalFormat m_ValueFormat = new DecimalFormat("0.0");
	private IconSlider m_SafetyImpImpSlider;
	private IconSlider m_SafetyImpNerveSlider;
	private IconSlider m_ExtensionLenSlider;
	private IconSlider m_ExtensionDiamSlider;
	private UserSettingsDlg m_UserSettingsDlg;
	private GridSelectionDlg m_PlaneGridDlg;
	private GridSelectionDlg m_PanoramicGridDlg;
	private GridSelectionDlg m_CrossSecGridDlg;
	/**
	 * Holds "CA", "CP" or "CC" once a grid button has been pressed; setGridSize depends on this
	 * having happened first.
	 */
	private String m_CurrentModule = null;
	private JButton m_GridButtonP;
	private JButton m_GridButtonA;
	private JButton m_GridButtonC;
	/**
	 * Decides both the layout chosen in createGUI and whether checkboxes 17 and 18 are created at
	 * all.
	 */
	private boolean m_ImplantEnabled = false;
	
	/**
	 * All fields must be assigned before createGUI runs, because it reads the dialog, the parent
	 * frame and the implant flag while it builds the panels.
	 */
	public UserSettingsImplantsTab(UserSettingsDlg userSettingsDlg, Frame parent, ActionController controller, String uikey, boolean implantEnabled) {
		super(parent, 320, null);
		m_UserSettingsDlg = userSettingsDlg;
		m_Controller = controller;
		m_UIKey = uikey;
		m_FrameParent = parent;
		m_ImplantEnabled = implantEnabled;
		createGUI();
	}

	protected int getHelpCode() {
		return 0;
	}
	
	public Color getColumnBackgroundColor() {
		return UIManager.getColor("Panel.background");
	}

	/**
	 * Builds m_TabPanel as a horizontal row: the overlay checkbox column first, then the slice
	 * settings block, whose arrangement depends on m_ImplantEnabled.
	 */
	public void createGUI() {
		
		this.m_TabPanel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);

		JPanel overlayPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		overlayPanel.add(Box.createRigidArea(new Dimension(0, 2)));
		overlayPanel.add(createShowHideSettings());
		overlayPanel.setBorder(BorderFactory.createTitledBorder(ResImg3D.L_OVERLAY_PREFERENCES));
		overlayPanel.add(Box.createVerticalGlue());
		this.m_TabPanel.add(overlayPanel);
		
		// Passing this as the receiver routes the editor panel's slider events into
		// sliderValueChanged, keyed by the view key "CA".
		JPanel panelAx = m_UserSettingsDlg.createPlaneSliceEditorPanel(this, ResImg3D.L_AXIAL, "CA");
		this.m_PlaneGridDlg = new GridSelectionDlg(this.m_FrameParent, this, null, 4, 4, 16);		
		
		JPanel panelGridSelection = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		// The initial button label comes from the stored default grid size for the view, so the
		// tab shows the last saved choice.
		int d[] = m_UserSettingsDlg.getDefaultGridSize("CA");
		this.m_GridButtonA = new JButton(d[0] + " x " + d[1]);
		this.m_GridButtonA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button toggles its dialog: a second press while it is open closes it. The
				// glass panel is shown only while a dialog is open.
				if (m_PlaneGridDlg.isVisible()) {
					m_PlaneGridDlg.dispose();
					m_UserSettingsDlg.setGlassPanelVisible(false);
				} else {
					// Must be set before the dialog appears, because the dialog's later
					// setGridSize callback has no other way to know which view it is for.
					m_CurrentModule = "CA";
					m_UserSettingsDlg.setGlassPanelVisible(true);
					// Puts the dialog's corner at the button's screen position so it opens over
					// the button.
					m_PlaneGridDlg.setLocation(((JButton) e.getSource()).getLocationOnScreen());
					m_PlaneGridDlg.setVisible(true);
				}
			}
		});
		
		panelGridSelection.add(this.m_GridButtonA);

		panelAx.add(PanelFactory.createFillerY(10));
		panelAx.add(panelGridSelection);
		panelGridSelection.setAlignmentX(Component.CENTER_ALIGNMENT);
		panelAx.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		LayoutTools.setComponentSize(panelAx, 120, 190);
		
		JPanel panelPan = m_UserSettingsDlg.createPlaneSliceEditorPanel(this, ResImg3D.L_PANORAMIC, "CP");
		// Same pattern as the axial view, with its own dialog instance and the key "CP".
		this.m_PanoramicGridDlg = new GridSelectionDlg(this.m_FrameParent, this, null, 3, 4, 16);		
		panelGridSelection = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		int d1[] = m_UserSettingsDlg.getDefaultGridSize("CP");
		this.m_GridButtonP = new JButton(d1[0] + " x " + d1[1]);
		this.m_GridButtonP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_PanoramicGridDlg.isVisible()) {
					m_PanoramicGridDlg.dispose();
					m_UserSettingsDlg.setGlassPanelVisible(false);
				} else {
					m_CurrentModule = "CP";
					m_UserSettingsDlg.setGlassPanelVisible(true);
					m_PanoramicGridDlg.setLocation(((JButton) e.getSource()).getLocationOnScreen());
					m_PanoramicGridDlg.setVisible(true);
				}
			}
		});
		panelGridSelection.add(this.m_GridButtonP);
		
		panelPan.add(PanelFactory.createFillerY(10));
		panelPan.add(panelGridSelection);
		panelGridSelection.setAlignmentX(Component.CENTER_ALIGNMENT);
		panelPan.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		LayoutTools.setComponentSize(panelPan, 120, 190);
		
		JPanel panelCs = m_UserSettingsDlg.createPlaneSliceEditorPanel(this, ResImg3D.L_CROSS_SECTION, "CC");
		// Same pattern again for the cross-section view under "CC"; its panel gets a wider fixed
		// size (180) than the other two (120).
		m_CrossSecGridDlg = new GridSelectionDlg(this.m_FrameParent, this, null, 11, 7, 16);		
		panelGridSelection = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		int d2[] = m_UserSettingsDlg.getDefaultGridSize("CC");
		this.m_GridButtonC = new JButton(d2[0] + " x " + d2[1]);
		this.m_GridButtonC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_CrossSecGridDlg.isVisible()) {
					m_CrossSecGridDlg.dispose();
					m_UserSettingsDlg.setGlassPanelVisible(false);
				} else {
					m_CurrentModule = "CC";
					m_UserSettingsDlg.setGlassPanelVisible(true);
					m_CrossSecGridDlg.setLocation(((JButton) e.getSource()).getLocationOnScreen());
					m_CrossSecGridDlg.setVisible(true);
				}
			}
		});
		panelGridSelection.add(this.m_GridButtonC);
		
		panelCs.add(PanelFactory.createFillerY(10));
		panelCs.add(panelGridSelection);
		panelGridSelection.setAlignmentX(Component.CENTER_ALIGNMENT);
		panelCs.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		LayoutTools.setComponentSize(panelCs, 180, 190);
		
		// With implants, the three slice panels sit in a horizontal titled row stacked above the
		// implant adjustment panel. Without them, the row is wrapped in a vertical titled panel
		// with glue below it.
		if(this.m_ImplantEnabled == true){
			JPanel SMPanel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
			SMPanel.setBorder(BorderFactory.createTitledBorder(ResImg3D.L_SLICE_SETTINGS));
			
			JPanel panelSM = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
			
			SMPanel.add(panelAx);
			SMPanel.add(panelPan);
			SMPanel.add(panelCs);
			
			panelSM.add(SMPanel);
			
			JPanel panelImpUS = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
			panelImpUS.add(createImplantAdjustPanel());
			panelImpUS.setBorder(BorderFactory.createTitledBorder(ResImg3D.L_IMPLANT_ADJUSTMENTS));
			panelImpUS.add(Box.createHorizontalGlue());
			
			panelSM.add(panelImpUS);
			this.m_TabPanel.add(panelSM);
		}else{
			JPanel SMPanel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
			SMPanel.setBorder(BorderFactory.createTitledBorder(ResImg3D.L_SLICE_SETTINGS));
			
			JPanel panelSM = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
			panelSM.add(panelAx);
			panelSM.add(panelPan);
			panelSM.add(panelCs);
			panelSM.add(Box.createHorizontalGlue());
			panelSM.setAlignmentX(Component.CENTER_ALIGNMENT);
			SMPanel.add(panelSM);
			
			SMPanel.add(panelSM);
			
			SMPanel.add(Box.createVerticalGlue());
			this.m_TabPanel.add(SMPanel);
		}
	}
	
	public JPanel getPanel() {
		return this.m_TabPanel;
	}
	
	/**
	 * Closes whichever grid dialogs are visible but leaves the glass panel alone; setGridSize
	 * hides that itself right after calling this.
	 */
	public void disposeGridDialog() {
		if (this.m_PlaneGridDlg.isVisible()) {
			this.m_PlaneGridDlg.dispose();
		}
		if (this.m_PanoramicGridDlg.isVisible()) {
			this.m_PanoramicGridDlg.dispose();
		}
		if (this.m_CrossSecGridDlg.isVisible()) {
			this.m_CrossSecGridDlg.dispose();
		}
	}

	/**
	 * Creates one checkbox element per overlay option, each with its color button hidden and panel
	 * selection disabled. The order they are added in is the display order, not id order (for
	 * example, 16 follows 0). Ids 17 and 18 exist only when implants are enabled, so
	 * setOverlayPrefValues never touches their bits otherwise.
	 */
	private JPanel createShowHideSettings() {
		Vector prefList = new Vector();
		ObjectSelectionElement sel;
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(0, ResImg3D.L_RULERS, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(16, ResImg3D.L_RULER_IN_MILLIMETERS, Color.BLACK);
		prefList.add(sel);

		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(1, ResImg3D.L_VALUES, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(2, ResImg3D.L_AXIAL_LINE, Color.BLACK);
		prefList.add(sel);

		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(12, ResImg3D.L_SECONDARY_AXIAL_LINES, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(3, ResImg3D.L_PANORAMIC_LINE, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(13, ResImg3D.L_SECONDARY_PANORAMIC_LINES, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(4, ResImg3D.L_PANORAMIC_CONTOUR, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(14, ResImg3D.L_PANORAMIC_AUTOFOCUS, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(15, ResImg3D.L_PANORAMIC_AUTOFOCUS_LAYERS, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(5, ResImg3D.L_CROSS_SECTION_LINES, Color.BLACK);
		prefList.add(sel);

		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(6, ResImg3D.L_SECONDARY_CROSS_SECTION_LINES, Color.BLACK);
		prefList.add(sel);

		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(11, ResImg3D.L_SHOW_EVERY_FIFTH_SECTION, Color.BLACK);
		prefList.add(sel);

		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(10, ResImg3D.L_MIRROR_CROSS_SECTIONS, Color.BLACK);
		prefList.add(sel);
		
		sel = new ObjectSelectionElement(this, this.m_MaxWidth);
		sel.showColorButton(false);
		sel.setCheckBoxFirst(true);
		sel.allowPanelSelecting(false);
		sel.createBasicElementPanel(7, ResImg3D.L_CROSS_SECTION_LABELS, Color.BLACK);
		prefList.add(sel);
		
		if(this.m_ImplantEnabled == true){
			sel = new ObjectSelectionElement(this, this.m_MaxWidth);
			sel.showColorButton(false);
			sel.setCheckBoxFirst(true);
			sel.allowPanelSelecting(false);
			sel.createBasicElementPanel(17, ResImg3D.L_SHOW_IMPLANT_EXTENSION, Color.BLACK);
			prefList.add(sel);
			
			sel = new ObjectSelectionElement(this, this.m_MaxWidth);
			sel.showColorButton(false);
			sel.setCheckBoxFirst(true);
			sel.allowPanelSelecting(false);
			sel.createBasicElementPanel(18, ResImg3D.L_SHOW_IMPLANT_SAFETY_AREA, Color.BLACK);
			prefList.add(sel);
		}
		
		// Every element goes into a single group, which setOverlayPrefValues later iterates to
		// restore the checkbox states.
		m_ElementGroups = new HashMap();
		m_ElementGroups.put("", prefList);
		
		updateElements(false, false);
		setFullSize();
		
        return this.getElementPanel();
	}
	
	/**
	 * Each slider starts from the stored real value times ten, cast to int, so a fraction below
	 * one tenth is truncated (for example 2.5 becomes 25). The ids 12, 15, 13 and 14 select the
	 * branches in sliderValueChanged.
	 */
	private JPanel createImplantAdjustPanel(){
		JPanel p = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);

		DecimalFormat ddf = new DecimalFormat("0.0 mm");
		ddf.setMultiplier(1);				
		p.add(m_UserSettingsDlg.createLabelPanel(ResImg3D.L_SAFETY_DISTANCE_IMPLANT_TO_IMPLANT));
		double value = m_UserSettingsDlg.getSafetyDistanceImplantToImplant();
		p.add(m_UserSettingsDlg.createSliderPanel(this, 12, null, (int)(value*10), 1, 100, ddf, 0.1d, true));
		
		p.add(m_UserSettingsDlg.createLabelPanel(ResImg3D.L_SAFETY_DISTANCE_IMPLANT_TO_NERVE));
		value = m_UserSettingsDlg.getSafetyDistanceImplantToNerve();
		p.add(m_UserSettingsDlg.createSliderPanel(this, 15, null, (int)(value*10), 1, 100, ddf, 0.1d, true));
		
		p.add(m_UserSettingsDlg.createLabelPanel(ResImg3D.L_IMPLANT_EXTENSION_LENGTH));
		value = m_UserSettingsDlg.getImplantExtensionLength();
		p.add(m_UserSettingsDlg.createSliderPanel(this, 13, null, (int)(value*10), 100, 500, ddf, 0.1d, true));
		
		p.add(m_UserSettingsDlg.createLabelPanel(ResImg3D.L_IMPLANT_EXTENSION_DIAMETER));
		value = m_UserSettingsDlg.getImplantExtensionDiameter();
		p.add(m_UserSettingsDlg.createSliderPanel(this, 14, null, (int)(value*10), 10, 200, ddf, 0.1d, true));
		
		p.add(Box.createRigidArea(new Dimension(0,4)));
		
		return p;
	}
	
	protected void createToolPanels() {
	}

	/**
	 * The selection and color hooks are left empty because createShowHideSettings disables panel
	 * selecting and hides the color buttons.
	 */
	protected void elementSelected(int selectedId) {
	}

	protected void colorOfSelectedChanged(Color color) {
	}
	
	protected void elementCheckboxSelected(int checkedId, boolean checked) {
		// ids 12, 13, 17 and 18 are stored inverted: a set bit means unchecked
		if (checkedId != 12 && checkedId != 13 
			&& checkedId != 17 && checkedId != 18){
			// Setting a bit ORs in 1 << id; for example, id 4 on a mask of 0 gives 0x10.
			if (checked) {
				this.m_OverlayPrefValues = this.m_OverlayPrefValues | (1 << checkedId);
			} else {
				// XOR with 0xfffff builds a mask with only bit id cleared among bits 0 to 19; for
				// example, id 4 gives 0xfffef. The AND also clears any bits at 20 or above.
				this.m_OverlayPrefValues = this.m_OverlayPrefValues &  (0xfffff ^ (1 << checkedId));
			}
		} else {
			if(!checked){
				this.m_OverlayPrefValues = this.m_OverlayPrefValues | (1 << checkedId);
			} else {
				this.m_OverlayPrefValues = this.m_OverlayPrefValues &  (0xfffff ^ (1 << checkedId));
			}
		}
		// The controller always receives the real checkbox state, not the stored bit, so the
		// inverted ids still switch their overlay on when checked.
		setValue(checkedId, checked);
	}

	/**
	 * Maps a checkbox id to its controller call. Most calls target this tab's m_UIKey, but ids 10,
	 * 12 and 13 always address the "CC", "CA" and "CP" views. Id 7 sends the inverse of the
	 * checkbox. Ids with no case, such as 8 or 9, do nothing.
	 */
	private void setValue(int checkedId, boolean checked) {
		switch (checkedId) {
		case 0: // show rulers
			this.m_Controller.showScale(this.m_UIKey, checked);
			break;
		case 1: // show values
			this.m_Controller.showNumbers(this.m_UIKey, checked);
			break;
		case 2: // show ax cursor
			this.m_Controller.showAxialCursor(this.m_UIKey, checked);
			break;
		case 3: // show panoramic cursor
			this.m_Controller.showPanoramicCursor(this.m_UIKey, checked);
			break;
		case 4: // show panoramic contour
			this.m_Controller.showPanoramicContour(this.m_UIKey, checked);
			break;
		case 5:
			this.m_Controller.showSections(this.m_UIKey, checked);
			break;
		case 6:
			this.m_Controller.showAllSections(this.m_UIKey, checked);
			break;
		case 7:
			this.m_Controller.showOrdinalSectionLabels(this.m_UIKey, !checked);
			break;
		case 10:
			this.m_Controller.mirrorView("CC", checked);
			break;
		case 11:
			this.m_Controller.showEvery5th(this.m_UIKey, checked);
			break;
		case 12:
			this.m_Controller.showAllSlices("CA", checked);
			break;
		case 13:
			this.m_Controller.showAllSlices("CP", checked);
			break;
		case 14:
			this.m_Controller.showPanoramicAutofocus(this.m_UIKey, checked);
			break;
		case 15:
			this.m_Controller.showPanoramicAutofocusLayers(this.m_UIKey, checked);
			break;
		case 16:
			this.m_Controller.showRulersInMillimeters(this.m_UIKey, checked);
			break;
		case 17:
			this.m_Controller.showImplantExtension(this.m_UIKey, checked);
			break;
		case 18:
			this.m_Controller.showImplantSafetyArea(this.m_UIKey, checked);
			break;
		default:
			break;
		}
	}

	public int getOverlayPrefValues() {
		return this.m_OverlayPrefValues;
	}

	/**
	 * Replaces the whole mask, then for each element works out its checked state from its bit,
	 * updates the checkbox and pushes that state to the controller. A mask of 0 therefore leaves
	 * ids 12, 13, 17 and 18 checked and all others unchecked.
	 */
	public void setOverlayPrefValues(int overlayPrefValues) {
		this.m_OverlayPrefValues = overlayPrefValues;
		Iterator iter = this.m_ElementGroups.entrySet().iterator();
		while (iter.hasNext()) {
			Vector elements = (Vector) ((Map.Entry) iter.next()).getValue();
			for (Iterator ei = elements.iterator(); ei.hasNext();) {
				ObjectSelectionElement e = (ObjectSelectionElement) ei.next();
				int id = e.getId();
				boolean checked;
				if(id == 12 
						|| id == 13
						|| id == 17
						|| id == 18){
					// For the inverted ids, the checkbox is checked when the bit is clear.
					checked = (this.m_OverlayPrefValues & (1 << id)) != (1 << id);
					e.setSelected(checked);
				} else {
					checked = (this.m_OverlayPrefValues & (1 << id)) == (1 << id);
					e.setSelected(checked);
				}
				setValue(id, checked);
			}
		}
	}
	
	protected void elementColorChanged(int checkedId, Color color) {
	}

	/**
	 * A cols value of zero or less means the dialog was cancelled; in that case nothing is changed
	 * and no dialog is closed.
	 */
	public void setGridSize(int cols, int rows, boolean auto) {
		if(cols > 0){
			int viewNum;
			if(rows % 2 == 0){
		        viewNum = (int)(rows/2d) - 1;
			}else{
		        viewNum = (int)(rows/2d);
			}
			int gs = (cols * viewNum) + (int)(cols/2d);
			// Only the button of the view that opened the dialog is relabelled; its text is shown
			// as rows x cols.
			if(this.m_CurrentModule.equals("CC")){
				this.m_GridButtonC.setText(rows + " x " + cols);
			} else if(this.m_CurrentModule.equals("CA")){
				this.m_GridButtonA.setText(rows + " x " + cols);
			} else if(this.m_CurrentModule.equals("CP")){
				this.m_GridButtonP.setText(rows + " x " + cols);
			}
			// The controller and the stored default both receive cols before rows, for the same
			// view key.
			this.m_Controller.setGridSize(cols, rows, this.m_CurrentModule);
			this.m_UserSettingsDlg.setDefaultGridSize(this.m_CurrentModule, cols, rows);
			disposeGridDialog();
			this.m_UserSettingsDlg.setGlassPanelVisible(false);
		} else {
			System.out.println("Cancelled");
		}
	
	}

	public void setGlassPanelVisible(boolean show) {
		m_UserSettingsDlg.setGlassPanelVisible(false);
	}

	/**
	 * Slider values are in tenths, so realValue is value × 0.1; for example, 25 becomes 2.5. These
	 * slider ids are separate from the checkbox ids, so slider 12 has nothing to do with checkbox
	 * 12.
	 */
	public void sliderValueChanged(int sliderId, int value, boolean adjusting, String uiKey) {
		double realValue = 0.1 * value;
		// The slice editor ids update the controller live during a drag. The raw integer default
		// is stored only once adjusting is false, which keeps intermediate drag values out of the
		// saved settings.
		if (sliderId == 1 || sliderId == 9 || sliderId == 7) {
			this.m_Controller.adjustDistance(realValue, adjusting, uiKey);
			if(!adjusting) {
				this.m_UserSettingsDlg.setDefaultDistance(value, uiKey);
			}
		} else if(sliderId == 2 || sliderId == 10) {
			this.m_Controller.adjustThickness(realValue, adjusting, uiKey);
			if(!adjusting) {
				this.m_UserSettingsDlg.setDefaultThickness(value, uiKey);
			}
		} else if(sliderId == 8) {
			this.m_Controller.adjustPanoramaThickness(realValue, adjusting, uiKey);
			if(!adjusting) {
				this.m_UserSettingsDlg.setDefaultThickness(value, uiKey);
			}
 		} else if(sliderId == 11){
			this.m_Controller.adjustSectionWidth(uiKey, realValue, adjusting);
			if(!adjusting) {
				this.m_UserSettingsDlg.setDefaultWidth(value, uiKey);
			}
		} else if(sliderId == 12){
			// The implant sliders store their real value under local setting keys 507 to 510 on
			// every event, including during a drag, and pass the adjusting flag on to the
			// controller.
			this.m_UserSettingsDlg.setLocalSettingValue(507, realValue);
			this.m_Controller.setSafetyDistanceImpToImp(realValue, adjusting);
		} else if(sliderId == 15){
			this.m_UserSettingsDlg.setLocalSettingValue(508, realValue);
			this.m_Controller.setSafetyDistanceImpToNerve(realValue, adjusting);
		} else if(sliderId == 14){
			this.m_UserSettingsDlg.setLocalSettingValue(510, realValue);
			this.m_Controller.setExtensionDiameter(realValue, adjusting);
		} else if(sliderId == 13){
			this.m_UserSettingsDlg.setLocalSettingValue(509, realValue);
			this.m_Controller.setExtensionLength(realValue, adjusting);
		}
	}
}
