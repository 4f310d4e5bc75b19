package torrotor.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import belsatec.uikit.PanelFactory;

import sellemex.types.CView3d;
import sellemex.typesg.ViewAttrib;

import torrotor.module.ImageController;
import torrotor.module.Img3DModule;
import torrotor.panoramic.ActionController;
import torrotor.panoramic.CubeDividerDlg;
import torrotor.panoramic.UserSettingsDlg;
import torrotor.renderer.RendererPanelRT;
import torrotor.res.ResImg3D;

/**
 * The UI of the 3D planning module: the object browser (nerves, jaw objects) on the left, the
 * toolbar (saved views, reset, user settings, data range) on top and the view area (the renderer)
 * in the centre.
 */
public class PlanningUI extends AbstractUI
{
	public static final int BROWSER_WIDTH = 330;
	
	protected ActionController m_Controller;
	protected NerveObjectBrowserGroup m_NerveBrowser;
	protected JawObjectBrowserGroup m_JawBrowser;
	protected JPanel m_ObjectBrowser;
	protected JToolBar m_ToolBar = new JToolBar();
	protected JPanel m_ViewArea = new JPanel(new BorderLayout());
	private ImageController m_ImageController;
	private RendererPanelRT m_Renderer;
	private LinkedList<CView3d> m_SavedViews = new LinkedList<CView3d>();
	protected UserSettingsDlg m_UserSettingsDlg;
	
	public PlanningUI (Img3DModule module, String uiKey, ActionController controller, ImageController imageController,
			RendererPanelRT renderer)
	{
		super(module, uiKey);
		m_Controller = controller;
		m_ImageController = imageController;
		m_Renderer = renderer;
		
		m_NerveBrowser = new NerveObjectBrowserGroup(controller, this, uiKey, BROWSER_WIDTH);
		m_JawBrowser = new JawObjectBrowserGroup(controller, this, uiKey, BROWSER_WIDTH);
		m_ObjectBrowser = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_ObjectBrowser.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		m_ObjectBrowser.add(m_NerveBrowser.getBasePanel());
		m_ObjectBrowser.add(PanelFactory.createFillerY(8));
		m_ObjectBrowser.add(m_JawBrowser.getBasePanel());
		m_ObjectBrowser.add(Box.createVerticalGlue());
		JScrollPane browserScroll = new JScrollPane(m_ObjectBrowser, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		browserScroll.setPreferredSize(new Dimension(BROWSER_WIDTH + 30, 400));
		
		// saved views of this UI key ("name:key"), listed by name
		JComboBox<String> viewChooser = new JComboBox<String>();
		for (CView3d view : imageController.getViews(false)) {
			String name = view.getViewName();
			if (view.getViewType() == 1 && name.substring(name.indexOf(':') + 1).equals(uiKey)) {
				m_SavedViews.add(view);
				viewChooser.addItem(name.substring(0, Math.max(name.indexOf(':'), 0)));
			}
		}
		viewChooser.setSelectedIndex(-1);
		viewChooser.addActionListener(e -> {
			if (viewChooser.getSelectedIndex() >= 0)
				setView(0, m_SavedViews.get(viewChooser.getSelectedIndex()), true, true);
		});
		viewChooser.setMaximumSize(new Dimension(160, 26));
		JButton reset = new JButton(ResImg3D.L_RESET_VIEW);
		reset.addActionListener(e -> {
			viewChooser.setSelectedIndex(-1);
			resetView();
		});
		m_ToolBar.setFloatable(false);
		m_ToolBar.add(new JLabel(ResImg3D.L_SAVED_VIEWS + " "));
		m_ToolBar.add(viewChooser);
		m_ToolBar.addSeparator();
		m_ToolBar.add(reset);
		
		// user settings of the module's views (created now: it hands the stored defaults to the
		// controller) and the data range of this UI's view
		m_UserSettingsDlg = new UserSettingsDlg(module, controller, uiKey, module.getApplication().getBaseProxy(),
				module.getApplication().getClientWsID());
		JButton userSettings = new JButton(ResImg3D.L_USER_SETTINGS);
		userSettings.addActionListener(e -> {
			m_UserSettingsDlg.setLocationRelativeTo(m_Module);
			m_UserSettingsDlg.setVisible(true);
		});
		JButton dataRange = new JButton(ResImg3D.L_DATA_RANGE);
		dataRange.addActionListener(e -> openDataRangeDialog());
		m_ToolBar.addSeparator();
		m_ToolBar.add(userSettings);
		m_ToolBar.add(dataRange);
		
		m_ViewArea.add(renderer, BorderLayout.CENTER);
		
		m_BasePanel.add(m_ToolBar, BorderLayout.NORTH);
		m_BasePanel.add(browserScroll, BorderLayout.WEST);
		m_BasePanel.add(m_ViewArea, BorderLayout.CENTER);
	}
	
	/**
	 * The data-range dialog of the view with the renderer's front and side previews and the view's
	 * range (at first the whole volume); its OK hands the new range to the controller.
	 */
	protected void openDataRangeDialog ()
	{
		int slices = m_ImageController.getImage().getSizeZ();
		int[] range = m_Controller.getDataRange(m_UIKey);
		CubeDividerDlg dlg = new CubeDividerDlg(m_Module, m_Controller, m_UIKey);
		dlg.setImage(m_Renderer.getPreviewImage(0), m_Renderer.getPreviewImage(Math.PI / 2), slices,
				range == null ? 0 : range[0], range == null ? slices - 1 : range[1]);
		// laid out anew at the previews' size: a window packed by its constructor and packed again
		// before it is shown can keep its first size on X11
		dlg.dispose();
		dlg.pack();
		dlg.setLocationRelativeTo(m_Module);
		dlg.setVisible(true);
	}
	
	@Override
	public void updateObjectBrowserSize ()
	{
		m_ObjectBrowser.revalidate();
		m_ObjectBrowser.repaint();
	}
	
	/**
	 * Turns the renderer by the view's rotation and tilt attributes (AT_REND_ROTATION,
	 * AT_REND_TILT) of this UI key at the position.
	 */
	@Override
	public void setView (int position, CView3d view, boolean applyAttributes, boolean update)
	{
		if (applyAttributes) {
			for (ViewAttrib a : view.getViewAttributeListByPosition(position)) {
				if (!m_UIKey.equals(a.getModuleKey()))
					continue;
				if (a.getAttribType() == CView3d.AT_REND_ROTATION)
					m_ImageController.setRendRotation(a.getDoubleValue());
				else if (a.getAttribType() == CView3d.AT_REND_TILT)
					m_ImageController.setRendTilt(a.getDoubleValue());
			}
		}
		if (update) {
			m_Renderer.updateViewOperations();
			m_Renderer.update();
		}
	}
	
	@Override
	public void resetView ()
	{
		m_ImageController.setRendRotation(0);
		m_ImageController.setRendTilt(0);
		m_Renderer.updateViewOperations();
		m_Renderer.update();
	}
}
