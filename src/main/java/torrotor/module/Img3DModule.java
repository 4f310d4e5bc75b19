package torrotor.module;

import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import belsatec.imodule.IRxApplication;

import romexis_lib_base.res.RxText;
import romexis_lib_base.tools.RxLogWriter;
import romexis_lib_resource.types.CPatient;

import sellemex.iserver.IImagingProxy;
import sellemex.typesg.Image3d;

import torrotor.implant.PlanController;
import torrotor.jawtracking.JawTrackingController;
import torrotor.panoramic.ActionController;
import torrotor.renderer.RendererPanelRT;
import torrotor.res.ResImg3D;
import torrotor.ui.AbstractUI;
import torrotor.ui.CubeOrientation;
import torrotor.ui.PlanningUI;

/**
 * The 3D planning module: a window for one 3D image of the current patient with its UI, the
 * controllers and the plan of the image.
 */
public class Img3DModule extends JFrame
{
	/** The UI key of the planning UI (views are saved as "name:PLAN"). */
	public static final String UI_KEY = "PLAN";
	
	public ImageController m_ImageController;
	public AbstractUI m_CurrentUI;
	public RendererPanelRT m_RendererPanel;
	protected ActionController m_ActionController;
	protected PlanController m_PlanController;
	public JawTrackingController m_JawTrackingController;
	/** Takes the states of the hand-gesture device (Leap Motion). */
	public StateHandler m_StateHandler;
	protected IRxApplication m_Application;
	
	public Img3DModule (IRxApplication application, Image3d image) throws Exception
	{
		super(ResImg3D.L_PLANNING_3D);
		m_Application = application;
		IImagingProxy proxy = application.getImagingProxy();
		m_ImageController = new ImageController(proxy, image);
		m_PlanController = new PlanController(proxy, image.getImageID(),
				new CubeOrientation(image, proxy.selectPanoramicCurve(image.getImageID())),
				application.getImplantActionController().getDatabaseController());
		m_JawTrackingController = new JawTrackingController(proxy, image.getImageID());
		m_ActionController = new ActionController(m_PlanController, m_JawTrackingController);
		m_RendererPanel = new RendererPanelRT(m_ImageController);
		m_CurrentUI = new PlanningUI(this, UI_KEY, m_ActionController, m_ImageController, m_RendererPanel);
		Img3DStateHandler stateHandler = new Img3DStateHandler();
		stateHandler.setModule(this);
		stateHandler.setModuleKey(UI_KEY);
		m_StateHandler = stateHandler;
		setContentPane(m_CurrentUI.getBasePanel());
		
		// The views are built: the browsers take model events from now on, then the plan fills them.
		m_ActionController.setActionMode(UI_KEY, 31, true);
		m_PlanController.loadPlan();
		m_JawTrackingController.loadJaws();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(1100, 720);
		setLocationRelativeTo(application.getMainFrame());
	}
	
	@Override
	public void dispose ()
	{
		m_JawTrackingController.dispose();
		m_CurrentUI.dispose();
		super.dispose();
	}
	
	/**
	 * The client shell the module was opened in.
	 */
	public IRxApplication getApplication ()
	{
		return m_Application;
	}
	
	/**
	 * Opens the module for the first 3D image of the application's current patient. Returns the
	 * module shown, or null if there is none (told to the user).
	 */
	public static Img3DModule open (IRxApplication application)
	{
		try {
			LinkedList<Image3d> images = new LinkedList<Image3d>();
			CPatient patient = application.getCurrentPatient();
			if (patient != null) {
				Image3d example = new Image3d();
				example.setPatientID(patient.getPersonID());
				images = application.getImagingProxy().selectImages3d(example);
			}
			if (images.isEmpty()) {
				JOptionPane.showMessageDialog(application.getMainFrame(), ResImg3D.MSG_NO_3D_IMAGE,
						ResImg3D.L_PLANNING_3D, JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			Img3DModule module = new Img3DModule(application, images.getFirst());
			module.setVisible(true);
			return module;
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("Img3DModule: opening failed", e);
			JOptionPane.showMessageDialog(application.getMainFrame(), e.toString(), RxText.T_ERR_DB,
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
