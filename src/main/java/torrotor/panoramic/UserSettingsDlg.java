package torrotor.panoramic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import belsatec.tools.DbTools;
import belsatec.ui.IComponentValueReceiver;
import belsatec.uikit.PanelFactory;
import belsatec.uikit.RxDialog;

import romexis_lib_base.iserver.IBaseProxy;
import romexis_lib_base.tools.RxLogWriter;
import romexis_lib_base.types.CLocalSettings;

import torrotor.implant.UserSettingsImplantsTab;
import torrotor.res.ResImg3D;
import torrotor.ui.IconSlider;

/**
 * The user settings of the 3D module: the overlays, the slice and grid defaults of the views (CA
 * axial, CP panoramic, CC cross-section) and the implant distances, on a UserSettingsImplantsTab.
 * Every change reaches the controller at once. The defaults and the overlay mask are local settings
 * of this workstation, kept on the server: 507-510 implant distances (0.1 mm), 520 overlay mask,
 * 521-523 grid size of CA, CP, CC (columns * 100 + rows), 524-526 slice distance and 527-529 slice
 * thickness of CA, CP, CC, 530 cross-section width (0.1 mm). Created with its UI, it hands the stored
 * values to the controller, so the views start with them.
 */
public class UserSettingsDlg extends RxDialog
{
	private static final String[] VIEW_KEYS = { "CA", "CP", "CC" };
	private static final int KEY_OVERLAYS = 520;
	private static final int KEY_GRID = 521;
	private static final int KEY_DISTANCE = 524;
	private static final int KEY_THICKNESS = 527;
	private static final int KEY_WIDTH = 530;
	// Of CA, CP, CC: slider ids (the tab's), defaults and largest values (0.1 mm), grids (cols * 100 + rows)
	private static final int[] DISTANCE_IDS = { 1, 7, 9 };
	private static final int[] THICKNESS_IDS = { 2, 8, 10 };
	private static final int WIDTH_ID = 11;
	private static final int[] DEFAULT_DISTANCE = { 10, 10, 10 };
	private static final int[] DEFAULT_THICKNESS = { 10, 100, 10 };
	private static final int[] MAX_THICKNESS = { 100, 400, 100 };
	private static final int DEFAULT_WIDTH = 400;
	private static final int[] DEFAULT_GRID = { 101, 101, 501 };
	
	private IBaseProxy m_BaseProxy;
	private int m_ClientWsID;
	private UserSettingsImplantsTab m_Tab;
	private DecimalFormat m_SliceFormat = new DecimalFormat("0.0");
	
	public UserSettingsDlg (Frame owner, ActionController controller, String uiKey, IBaseProxy baseProxy, int clientWsID)
	{
		super(owner, ResImg3D.L_USER_SETTINGS, false, true);
		m_BaseProxy = baseProxy;
		m_ClientWsID = clientWsID;
		
		// the glass pane takes the clicks while a grid popup is open
		JComponent glass = new JComponent() {
			@Override
			protected void paintComponent (Graphics g)
			{
				g.setColor(new Color(128, 128, 128, 60));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		glass.addMouseListener(new MouseAdapter() {});
		setGlassPane(glass);
		
		m_Tab = new UserSettingsImplantsTab(this, owner, controller, uiKey, true);
		m_OutermostPanel.add(m_Tab.getPanel());
		addOkCancelPanel();
		m_ButtonCancel.setVisible(false);
		pack();
		
		m_Tab.setOverlayPrefValues(CLocalSettings.getIntVal(KEY_OVERLAYS, 0));
		for (int i = 0; i < VIEW_KEYS.length; i++) {
			int[] grid = getDefaultGridSize(VIEW_KEYS[i]);
			controller.setGridSize(grid[1], grid[0], VIEW_KEYS[i]);
			controller.adjustDistance(0.1 * CLocalSettings.getIntVal(KEY_DISTANCE + i, DEFAULT_DISTANCE[i]), false,
					VIEW_KEYS[i]);
		}
		controller.adjustThickness(0.1 * CLocalSettings.getIntVal(KEY_THICKNESS, DEFAULT_THICKNESS[0]), false, "CA");
		controller.adjustPanoramaThickness(0.1 * CLocalSettings.getIntVal(KEY_THICKNESS + 1, DEFAULT_THICKNESS[1]),
				false, "CP");
		controller.adjustThickness(0.1 * CLocalSettings.getIntVal(KEY_THICKNESS + 2, DEFAULT_THICKNESS[2]), false, "CC");
		controller.adjustSectionWidth("CC", 0.1 * CLocalSettings.getIntVal(KEY_WIDTH, DEFAULT_WIDTH), false);
		controller.setSafetyDistanceImpToImp(getSafetyDistanceImplantToImplant(), false);
		controller.setSafetyDistanceImpToNerve(getSafetyDistanceImplantToNerve(), false);
		controller.setExtensionLength(getImplantExtensionLength(), false);
		controller.setExtensionDiameter(getImplantExtensionDiameter(), false);
	}
	
	/**
	 * Closes the dialog (OK, Escape, the window's close button): the grid popups close and the
	 * overlay mask is stored.
	 */
	@Override
	protected void onOK ()
	{
		m_Tab.disposeGridDialog();
		setGlassPanelVisible(false);
		storeSetting(KEY_OVERLAYS, m_Tab.getOverlayPrefValues());
		setVisible(false);
	}
	
	@Override
	protected void onCancel ()
	{
		onOK();
	}
	
	public void setGlassPanelVisible (boolean visible)
	{
		getGlassPane().setVisible(visible);
	}
	
	/**
	 * The distance, thickness (panoramic: slab thickness) and, for cross-sections, width sliders of
	 * a view, at the view's defaults, titled with the view's name.
	 */
	public JPanel createPlaneSliceEditorPanel (IComponentValueReceiver receiver, String title, String module)
	{
		int i = viewIndex(module);
		JPanel panel = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		panel.setBorder(BorderFactory.createTitledBorder(title));
		JPanel sliders = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		sliders.add(new IconSlider(receiver, DISTANCE_IDS[i], module, null, ResImg3D.L_DISTANCE,
				CLocalSettings.getIntVal(KEY_DISTANCE + i, DEFAULT_DISTANCE[i]), 1, 100, m_SliceFormat, 0.1, false));
		sliders.add(new IconSlider(receiver, THICKNESS_IDS[i], module, null, ResImg3D.L_THICKNESS,
				CLocalSettings.getIntVal(KEY_THICKNESS + i, DEFAULT_THICKNESS[i]), 1, MAX_THICKNESS[i], m_SliceFormat,
				0.1, false));
		if (i == 2) {
			sliders.add(new IconSlider(receiver, WIDTH_ID, module, null, ResImg3D.L_WIDTH,
					CLocalSettings.getIntVal(KEY_WIDTH, DEFAULT_WIDTH), 100, 800, m_SliceFormat, 0.1, false));
		}
		panel.add(sliders);
		return panel;
	}
	
	public Component createLabelPanel (String text)
	{
		JPanel panel = PanelFactory.createEmptyPanel(BoxLayout.X_AXIS);
		panel.add(new JLabel(text));
		panel.add(Box.createHorizontalGlue());
		return panel;
	}
	
	/**
	 * A slider reporting to the receiver under the id, without UI key.
	 */
	public Component createSliderPanel (IComponentValueReceiver receiver, int id, Icon icon, int value, int min, int max,
			DecimalFormat format, double factor, boolean horizontal)
	{
		return new IconSlider(receiver, id, null, icon, null, value, min, max, format, factor, horizontal);
	}
	
	/**
	 * {rows, columns} of the view's default grid, rows first as the tab's grid buttons show it.
	 */
	public int[] getDefaultGridSize (String module)
	{
		int i = viewIndex(module);
		int value = CLocalSettings.getIntVal(KEY_GRID + i, DEFAULT_GRID[i]);
		return new int[] { value % 100, value / 100 };
	}
	
	public void setDefaultGridSize (String module, int cols, int rows)
	{
		storeSetting(KEY_GRID + viewIndex(module), cols * 100 + rows);
	}
	
	/** The view's default slice distance (0.1 mm). */
	public void setDefaultDistance (int tenthsMm, String uiKey)
	{
		storeSetting(KEY_DISTANCE + viewIndex(uiKey), tenthsMm);
	}
	
	/** The view's default slice (panoramic: slab) thickness (0.1 mm). */
	public void setDefaultThickness (int tenthsMm, String uiKey)
	{
		storeSetting(KEY_THICKNESS + viewIndex(uiKey), tenthsMm);
	}
	
	/** The default cross-section width (0.1 mm). */
	public void setDefaultWidth (int tenthsMm, String uiKey)
	{
		storeSetting(KEY_WIDTH, tenthsMm);
	}
	
	/** The implant distances (mm): settings 507-510. */
	public double getSafetyDistanceImplantToImplant ()
	{
		return 0.1 * CLocalSettings.getIntVal(507, 30);
	}
	
	public double getSafetyDistanceImplantToNerve ()
	{
		return 0.1 * CLocalSettings.getIntVal(508, 20);
	}
	
	public double getImplantExtensionLength ()
	{
		return 0.1 * CLocalSettings.getIntVal(509, 200);
	}
	
	public double getImplantExtensionDiameter ()
	{
		return 0.1 * CLocalSettings.getIntVal(510, 40);
	}
	
	/**
	 * Stores a millimetre value as a local setting in 0.1 mm.
	 */
	public void setLocalSettingValue (int key, double mm)
	{
		storeSetting(key, (int) Math.round(mm * 10));
	}
	
	private void storeSetting (int key, int value)
	{
		try {
			DbTools.updateSettingN(m_BaseProxy, m_ClientWsID, key, value);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("UserSettingsDlg: storing local setting " + key + " failed", e);
		}
	}
	
	private static int viewIndex (String module)
	{
		return "CP".equals(module) ? 1 : "CC".equals(module) ? 2 : 0;
	}
}
