/*
 * Assembles the planning screen of one UI key: the browser groups in a scroll pane on the left, a
 * toolbar on top, and a view area holding the axial, cross-section and panoramic slice panels and
 * the 3D CubeRenderer in a 2 by 2 grid. The constructor builds in this order: browser, saved-view
 * chooser and reset, device actions, user settings and data range, then abutment actions, which
 * create m_Views and m_CubeRenderer. The slice panels call back through getView, sliceChanged,
 * isAddingAbutment, placeAbutment and storeAbutment, and every abutment edit runs through
 * editAbutment, which reports failures in a dialog. dispose removes the mode listener and destroys
 * the renderer.
 */
package torrotor.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.vecmath.Point3d;

import belsatec.implant.ActionStateChangeEvent;
import belsatec.implant.ActionStateChangeListener;
import belsatec.implant.ImplantActionController;
import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import belsatec.uikit.PanelFactory;

import leapmotion.LeapMotionWindow;

import romexis_lib_base.res.RxText;
import romexis_lib_base.tools.RxLogWriter;

import sellemex.types.CAbutmentLib;
import sellemex.types.CView3d;
import sellemex.types.Record;
import sellemex.typesg.ViewAttrib;

import torrotor.implant.AbutmentModel;
import torrotor.implant.PlanController;
import torrotor.jawtracking.JawTrackingController;
import torrotor.jawtracking.JawTrackingJNAWrapper;
import torrotor.module.ImageController;
import torrotor.module.Img3DModule;
import torrotor.panoramic.ActionController;
import torrotor.panoramic.CubeDividerDlg;
import torrotor.panoramic.UserSettingsDlg;
import torrotor.renderer.CubeRenderer;
import torrotor.renderer.RendererPanelRT;
import torrotor.res.ResImg3D;

/**
 * The UI of the 3D planning module: the object browser (nerves, jaw objects) on the left, the
 * toolbar (saved views, reset, user settings, data range, devices, abutments) on top and the view
 * area in the centre: the axial, cross-section and panoramic slices and the 3D view.
 */
public class PlanningUI extends AbstractUI implements ActionStateChangeListener
{
	/**
	 * The scroll pane's preferred width adds 30 pixels to this.
	 */
	public static final int BROWSER_WIDTH = 330;
	
	protected ActionController m_Controller;
	protected NerveObjectBrowserGroup m_NerveBrowser;
	protected JawObjectBrowserGroup m_JawBrowser;
	protected JPanel m_ObjectBrowser;
	protected JToolBar m_ToolBar = new JToolBar();
	protected JPanel m_ViewArea = new JPanel(new BorderLayout());
	private ImageController m_ImageController;
	private RendererPanelRT m_Renderer;
	/**
	 * Kept in the same order as the chooser's items, so the selected index picks the saved view.
	 */
	private LinkedList<CView3d> m_SavedViews = new LinkedList<CView3d>();
	protected UserSettingsDlg m_UserSettingsDlg;
	
	public PlanningUI (Img3DModule module, String uiKey, ActionController controller, ImageController imageController,
			RendererPanelRT renderer)
	{
		super(module, uiKey);
		m_Controller = controller;
		m_ImageController = imageController;
		m_Renderer = renderer;
		
		// Both groups use the same width.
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
			// Only views of type 1 whose name after the first colon equals the UI key; the part
			// before the colon is listed. E.g. "Upper:CA" with key "CA" is listed as "Upper". A
			// name without a colon is compared whole and listed as an empty item.
			if (view.getViewType() == 1 && name.substring(name.indexOf(':') + 1).equals(uiKey)) {
				m_SavedViews.add(view);
				viewChooser.addItem(name.substring(0, Math.max(name.indexOf(':'), 0)));
			}
		}
		// The listener is added after the items, so filling the chooser applies no view, and the
		// selection is cleared.
		viewChooser.setSelectedIndex(-1);
		viewChooser.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				// Index -1, as set by reset, is ignored, so clearing the selection applies
				// nothing.
				if (viewChooser.getSelectedIndex() >= 0)
					setView(0, m_SavedViews.get(viewChooser.getSelectedIndex()), true, true);
			}
		});
		viewChooser.setMaximumSize(new Dimension(160, 26));
		JButton reset = new JButton(ResImg3D.L_RESET_VIEW);
		reset.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				viewChooser.setSelectedIndex(-1);
				resetView();
			}
		});
		m_ToolBar.setFloatable(false);
		m_ToolBar.add(new JLabel(ResImg3D.L_SAVED_VIEWS + " "));
		m_ToolBar.add(viewChooser);
		m_ToolBar.addSeparator();
		m_ToolBar.add(reset);
		// Adds the jaw preview (east) and the status line (south) to the view area before the
		// abutment actions add the views in the centre.
		addDeviceActions();
		
		// user settings of the module's views (created now: it hands the stored defaults to the
		// controller) and the data range of this UI's view
		m_UserSettingsDlg = new UserSettingsDlg(module, controller, uiKey, module.getApplication().getBaseProxy(),
				module.getApplication().getClientWsID());
		JButton userSettings = new JButton(ResImg3D.L_USER_SETTINGS);
		userSettings.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				// The same dialog is reused and centred on the module each time it opens.
				m_UserSettingsDlg.setLocationRelativeTo(m_Module);
				m_UserSettingsDlg.setVisible(true);
			}
		});
		JButton dataRange = new JButton(ResImg3D.L_DATA_RANGE);
		dataRange.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				openDataRangeDialog();
			}
		});
		m_ToolBar.addSeparator();
		m_ToolBar.add(userSettings);
		m_ToolBar.add(dataRange);
		
		// Creates m_Views and m_CubeRenderer; sliceChanged does nothing until then.
		addAbutmentActions();
		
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
		// Without a stored range the dialog starts at the whole volume, e.g. 200 slices give 0 to
		// 199; the previews are the renderer's images at angles 0 and pi/2.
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
		// The browser rows may have changed, so the layout is redone before the repaint.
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
				// Attributes of other UI keys are skipped, and types other than rotation and tilt
				// are ignored.
				if (!m_UIKey.equals(a.getModuleKey()))
					continue;
				if (a.getAttribType() == CView3d.AT_REND_ROTATION)
					m_ImageController.setRendRotation(a.getDoubleValue());
				else if (a.getAttribType() == CView3d.AT_REND_TILT)
					m_ImageController.setRendTilt(a.getDoubleValue());
			}
		}
		// Without update the renderer is not refreshed here.
		if (update) {
			m_Renderer.updateViewOperations();
			m_Renderer.update();
		}
	}
	
	@Override
	public void resetView ()
	{
		// Both angles go back to 0, and the renderer is always refreshed.
		m_ImageController.setRendRotation(0);
		m_ImageController.setRendTilt(0);
		m_Renderer.updateViewOperations();
		m_Renderer.update();
	}
	
	// ---------------------------------------
	// Devices: jaw motion recording, the hand-gesture device
	
	protected JToggleButton m_RecordButton = new JToggleButton(ResImg3D.L_RECORD_JAW_MOTION);
	protected JButton m_SimulatedButton = new JButton(ResImg3D.L_SIMULATED_RECORDING);
	protected JButton m_LeapMotionButton = new JButton(ResImg3D.L_LEAP_MOTION);
	protected JLabel m_JawStatus = new JLabel();
	/**
	 * Hidden until a recording starts; paints the device's preview images.
	 */
	protected JPanel m_JawPreview;
	
	/**
	 * Toolbar: record jaw motion (on: recording with the two camera previews shown beside the
	 * view; off: stored), make a simulated recording, open the hand-gesture device's window. What
	 * came of it shows in a status line below the view.
	 */
	private void addDeviceActions ()
	{
		// Captured by the listeners below.
		JawTrackingController jaw = m_Module.m_JawTrackingController;
		m_JawPreview = new JPanel() {
			@Override
			protected void paintComponent (Graphics g)
			{
				super.paintComponent(g);
				BufferedImage[] images = jaw.getPreviewImages();
				// Images are stacked with 4-pixel gaps: with 240-pixel images the second starts at
				// y = 248. When there are no images, nothing is drawn.
				for (int i = 0; images != null && i < images.length; i++)
					g.drawImage(images[i], 4, 4 + i * (images[i].getHeight() + 4), null);
			}
		};
		m_JawPreview.setVisible(false);
		m_ViewArea.add(m_JawPreview, BorderLayout.EAST);
		
		m_RecordButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				try {
					if (m_RecordButton.isSelected()) {
						jaw.startRecording();
						BufferedImage preview = jaw.getPreviewImages()[0];
						// Sized for two of the first preview's images with 4-pixel margins and
						// gaps, e.g. 320 by 240 gives 328 by 492 (4 + 240 + 4 + 240 + 4).
						m_JawPreview.setPreferredSize(new Dimension(preview.getWidth() + 8, 2 * preview.getHeight() + 12));
						m_JawPreview.setVisible(true);
						m_ViewArea.revalidate();
						// Clears the status of an earlier recording.
						showJawStatus("", false);
					} else {
						// Deselecting stops the recording and reports the stored record.
						showRecordStored(jaw.stopRecording());
					}
				} catch (Exception | LinkageError ex) {
					// LinkageError is caught too, such as a native library that cannot be loaded;
					// the toggle is reset to match the recording that did not start.
					m_RecordButton.setSelected(false);
					showJawStatus(MessageFormat.format(ResImg3D.MSG_JAW_TRACKING_FAILED, ex.getMessage()), true);
				}
			}
		});
		m_SimulatedButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				try {
					showRecordStored(jaw.makeSimulatedRecording());
				} catch (Exception ex) {
					// Only Exception is caught here, not LinkageError.
					showJawStatus(ex.toString(), true);
				}
			}
		});
		m_Controller.addJawTrackingModelChangeListener(new ModelChangeListener() {
			public void modelChangePerformed (ModelChangeEvent evt)
			{
				// Each recorded frame repaints the preview; when the recording ends, the toggle
				// and the preview are reset, and a status other than JT_SUCCESS is shown as an
				// error.
				if (evt.getID() == JawTrackingController.RECORDING_FRAME) {
					m_JawPreview.repaint();
				} else if (evt.getID() == JawTrackingController.RECORDING_ENDED) {
					m_RecordButton.setSelected(false);
					m_JawPreview.setVisible(false);
					m_ViewArea.revalidate();
					if (jaw.getRecordingStatus() != JawTrackingJNAWrapper.JT_SUCCESS)
						showJawStatus(JawTrackingController.getStatusText(jaw.getRecordingStatus()), true);
				}
			}
		});
		m_LeapMotionButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				// Each click opens a new window.
				new LeapMotionWindow(m_Module, m_Module.m_StateHandler).setVisible(true);
			}
		});
		
		m_ToolBar.addSeparator();
		m_ToolBar.add(m_RecordButton);
		m_ToolBar.add(m_SimulatedButton);
		m_ToolBar.addSeparator();
		m_ToolBar.add(m_LeapMotionButton);
		m_JawStatus.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		m_ViewArea.add(m_JawStatus, BorderLayout.SOUTH);
	}
	
	private void showRecordStored (Record record)
	{
		// The message gets the record's id and the number of its times.
		showJawStatus(MessageFormat.format(ResImg3D.MSG_RECORDING_STORED, record.getRecordID(), record.getTimes().size()), false);
	}
	
	private void showJawStatus (String text, boolean error)
	{
		// Errors are shown in dark red, other messages in dark grey.
		m_JawStatus.setForeground(error ? Color.RED.darker() : Color.DARK_GRAY);
		m_JawStatus.setText(text);
	}
	
	// ---------------------------------------
	// Abutments: the slice views and the 3D view, adding from the shell's implant library, editing
	// the current abutment
	
	protected AbstractSlicePanel[] m_Views;
	protected CubeRenderer m_CubeRenderer;
	protected JLabel m_CurrentAbutment = new JLabel();
	protected JButton[] m_AbutmentButtons;
	private ImplantActionController m_ImplantActions;
	/**
	 * Set by the ADD_ABUTMENT mode events; the slice panels read it through isAddingAbutment.
	 */
	private boolean m_AddingAbutment;
	/**
	 * Becomes true at the first overlay-list change, so the slices are placed only once.
	 */
	private boolean m_ViewsPlaced;
	
	private void addAbutmentActions ()
	{
		PlanController plan = m_Controller.getPlanController();
		// The grid fills row by row: axial and cross-section on top, panoramic and the 3D view
		// below.
		m_Views = new AbstractSlicePanel[] { new AxialSlicePanel(this, m_Controller),
				new CrossSectionSlicePanel(this, m_Controller), new PanoramicSlicePanel(this, m_Controller) };
		m_CubeRenderer = new CubeRenderer(plan, m_ImageController, m_Module.m_JawTrackingController);
		JPanel views = new JPanel(new GridLayout(2, 2, 2, 2));
		views.setBackground(Color.DARK_GRAY);
		for (AbstractSlicePanel view : m_Views)
			views.add(view);
		views.add(m_CubeRenderer);
		m_ViewArea.add(views, BorderLayout.CENTER);
		
		m_ImplantActions = m_Module.getApplication().getImplantActionController();
		// Removed again in dispose.
		m_ImplantActions.addModeChangeListener(this);
		JButton library = new JButton(ResImg3D.L_IMPLANT_LIBRARY);
		library.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				m_ImplantActions.setImplantLibDlgVisible(true);
			}
		});
		JButton turn = new JButton(ResImg3D.L_TURN_ABUTMENT);
		turn.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				editAbutment(new AbutmentEdit() {
					public void edit (AbutmentModel a) throws Exception
					{
						// Each click turns the abutment by pi/12, i.e. 15 degrees.
						plan.turnAbutment(a, Math.PI / 12);
					}
				});
			}
		});
		JButton match = new JButton(ResImg3D.L_MATCH_ABUTMENT);
		match.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				editAbutment(new AbutmentEdit() {
					public void edit (AbutmentModel a) throws Exception
					{
						CAbutmentLib lib = chooseLibraryAbutment();
						// A cancelled choice is null and leaves the abutment unchanged.
						if (lib != null)
							plan.matchAbutment(a, lib);
					}
				});
			}
		});
		JButton color = new JButton(ResImg3D.L_ABUTMENT_COLOR);
		color.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				editAbutment(new AbutmentEdit() {
					public void edit (AbutmentModel a) throws Exception
					{
						Color c = JColorChooser.showDialog(m_Module, ResImg3D.L_ABUTMENT_COLOR, a.getColor());
						// Cancelling the colour dialog returns null and keeps the colour.
						if (c != null)
							plan.setAbutmentColor(a, c);
					}
				});
			}
		});
		JButton delete = new JButton(ResImg3D.L_DELETE_ABUTMENT);
		delete.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				editAbutment(new AbutmentEdit() {
					public void edit (AbutmentModel a) throws Exception
					{
						plan.deleteAbutment(a);
					}
				});
			}
		});
		// Enabled only while there is a current abutment (showCurrentAbutment).
		m_AbutmentButtons = new JButton[] { turn, match, color, delete };
		JToolBar abutments = new JToolBar();
		abutments.setFloatable(false);
		abutments.add(library);
		for (JButton b : m_AbutmentButtons)
			abutments.add(b);
		abutments.add(m_CurrentAbutment);
		m_ViewArea.add(abutments, BorderLayout.NORTH);
		m_CurrentAbutment.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		m_Controller.addModelChangeListener(new ModelChangeListener() {
			public void modelChangePerformed (ModelChangeEvent e)
			{
				// Only the first change places the slices, around the first abutment or, with
				// none, the volume's middle; later changes leave the slices where they are.
				if (e.getID() == PlanController.OVERLAY_LIST_CHANGED && !m_ViewsPlaced) {
					m_ViewsPlaced = true;
					showAbutment(plan.getAbutments().isEmpty() ? null : plan.getAbutments().getFirst());
				}
				// Every model change refreshes the label and the buttons' enabled state.
				showCurrentAbutment();
			}
		});
		// Sets the initial label and button state.
		showCurrentAbutment();
	}
	
	/** The slice view of the key (CA, CC, CP). */
	public AbstractSlicePanel getView (String viewKey)
	{
		for (AbstractSlicePanel view : m_Views)
			if (view.getViewKey().equals(viewKey))
				return view;
		// No view has the key.
		return null;
	}
	
	/**
	 * Sets each view's slices around the abutment's middle (or the volume's middle).
	 */
	protected void showAbutment (AbutmentModel abutment)
	{
		// With no abutment, x and y are 0 and z is half the slice count by integer division, e.g.
		// 201 slices give 100; with one, the middle of its first two control points.
		Point3d middle = new Point3d(0, 0, m_ImageController.getImage().getSizeZ() / 2);
		if (abutment != null)
			middle.interpolate(abutment.getCtrlPoints().get(0), abutment.getCtrlPoints().get(1), 0.5);
		for (AbstractSlicePanel view : m_Views)
			view.setIndex(view.indexOf(middle) - (view.getCellIndices().length - 1) / 2 * view.getStep());
	}
	
	/**
	 * A view showed other slices: the 3D view follows the axial slice and the cross-section, the other
	 * views their lines.
	 */
	void sliceChanged (AbstractSlicePanel view)
	{
		// Calls before the renderer exists are ignored.
		if (m_CubeRenderer == null)
			return;
		if (view.getViewKey().equals("CA"))
			m_CubeRenderer.setAxialSlice(view.getIndex());
		else if (view.getViewKey().equals("CC"))
			m_CubeRenderer.setCrossSection(view.getIndex(), m_Controller.getSectionWidth("CC") / m_ImageController.getImage().getVoxelSize());
		// Every view repaints, since each draws the lines of the others' slices.
		for (AbstractSlicePanel v : m_Views)
			v.repaint();
	}
	
	private void showCurrentAbutment ()
	{
		AbutmentModel a = m_Controller.getPlanController().getCurrentOverlay();
		// Shows the model and its dimensions in mm, or the no-abutment text.
		m_CurrentAbutment.setText(a == null ? ResImg3D.L_NO_ABUTMENT : a.getModel() + " " + a.getDimensionsString() + " mm");
		for (JButton b : m_AbutmentButtons)
			b.setEnabled(a != null);
	}
	
	/** The shell's implant library asks to add an abutment (ADD_ABUTMENT) or stops. */
	@Override
	public void actionModeChangePerformed (ActionStateChangeEvent e)
	{
		if (e.getID() == ActionStateChangeEvent.ADD_ABUTMENT) {
			// Adding is on only when the event is on and a library abutment is chosen; all slice
			// views show a crosshair cursor while it is on.
			m_AddingAbutment = e.on() && m_ImplantActions.getCurrentAbutmentLib() != null;
			for (AbstractSlicePanel view : m_Views)
				view.setCursor(Cursor.getPredefinedCursor(m_AddingAbutment ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR));
		}
	}
	
	boolean isAddingAbutment ()
	{
		return m_AddingAbutment;
	}
	
	/**
	 * Places the library's current abutment with its occlusal end at the point (voxels), stored, and
	 * ends the adding: one abutment for each "add to image".
	 */
	void placeAbutment (Point3d occlusal)
	{
		CAbutmentLib lib = m_ImplantActions.getCurrentAbutmentLib();
		try {
			// A failure is shown, and adding still ends below.
			m_Controller.getPlanController().addAbutment(lib, occlusal);
		} catch (Exception e) {
			showError(e);
		}
		// Ends adding after each attempt, so one abutment is placed per add.
		m_ImplantActions.setAbutmentAdding(false);
	}
	
	/** Stores the abutment after a move. */
	void storeAbutment (AbutmentModel abutment)
	{
		// Works on the given abutment, not on the current one.
		editAbutment(abutment, new AbutmentEdit() {
			public void edit (AbutmentModel a) throws Exception
			{
				m_Controller.getPlanController().storeAbutment(a);
			}
		});
	}
	
	private interface AbutmentEdit
	{
		void edit (AbutmentModel abutment) throws Exception;
	}
	
	private void editAbutment (AbutmentEdit edit)
	{
		AbutmentModel a = m_Controller.getPlanController().getCurrentOverlay();
		// Without a current abutment the edit is skipped.
		if (a != null)
			editAbutment(a, edit);
	}
	
	private void editAbutment (AbutmentModel abutment, AbutmentEdit edit)
	{
		try {
			edit.edit(abutment);
		} catch (Exception e) {
			showError(e);
		}
	}
	
	private void showError (Exception e)
	{
		// Each failure of an edit is logged and shown in a modal error dialog.
		RxLogWriter.writeLogMsg("PlanningUI: storing the abutment failed", e);
		JOptionPane.showMessageDialog(m_Module, e.toString(), RxText.T_ERR_DB, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * The library abutment the user picks, null if none.
	 */
	private CAbutmentLib chooseLibraryAbutment ()
	{
		Vector<CAbutmentLib> libs = new Vector<CAbutmentLib>();
		Vector<String> names = new Vector<String>();
		// All groups of the map are flattened into one list, names and abutments at matching
		// indices.
		for (Vector<CAbutmentLib> group : m_ImplantActions.getDatabaseController().getLibraryAbutments().values()) {
			for (CAbutmentLib lib : group) {
				libs.add(lib);
				names.add(lib.getManufacturer() + " / " + lib.getProductLine() + " / " + lib.getAbutmentLib().getModel());
			}
		}
		Object name = JOptionPane.showInputDialog(m_Module, ResImg3D.L_MATCH_ABUTMENT, ResImg3D.L_MATCH_ABUTMENT,
				JOptionPane.QUESTION_MESSAGE, null, names.toArray(), null);
		// The picked name is mapped back by its first index, so with two equal names the first
		// abutment is returned.
		return name == null ? null : libs.get(names.indexOf(name));
	}
	
	@Override
	public void dispose ()
	{
		// Undoes the listener registration of addAbutmentActions and frees the renderer.
		m_ImplantActions.removeModeChangeListener(this);
		m_CubeRenderer.destroy();
	}
}
