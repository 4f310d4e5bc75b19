/*
 * Connects to three server proxies over RMI, loads this workstation's local settings and the
 * global settings into process-wide caches, then builds the Swing main window whose Modules menu
 * opens the other modules. main reads the connection settings, calls connect on the main thread,
 * and on failure shows an error and exits with status 1; only on success is createMainFrame
 * scheduled on the event dispatch thread. The modules get this object as IRxApplication and reach
 * the proxies, the user, the workstation id and the selected patient through its getters.
 * createMainFrame fills m_MainFrame and m_PatientChooser, so getMainFrame and getCurrentPatient
 * return null before it runs.
 */
package vallanix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import belsatec.cloud.CloudServicesProxyFacade;
import belsatec.imodule.IRxApplication;
import belsatec.imodule.ImagesModule;
import belsatec.implant.ImplantActionController;
import belsatec.tools.DatabaseController;
import belsatec.res.ResBase;
import belsatec.res.img.ResImg;
import belsatec.tools.DbTools;
import belsatec.ui.CloudSenderDlg;

import renvitec.axceph.AxCephDlg;
import renvitec.pspcapture.PlateScannerCaptureDlg;
import renvitec.smiledesign.ui.SmileDesignModule;

import romexis_lib_base.iserver.IBaseProxy;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.types.RxSettings;
import romexis_lib_base.typesg.GlobalSetting;
import romexis_lib_base.typesg.LocalSetting;

import romexis_lib_resource.iserver.IResourceProxy;
import romexis_lib_resource.types.CPatient;
import romexis_lib_resource.types.CUser;

import sellemex.iserver.IImagingProxy;

import torrotor.module.Img3DModule;
import torrotor.res.ResImg3D;
import torrotor.surfacescan.SurfaceScanModule;

import vallanix.res.ResResource;

/**
 * The client shell: connects to the server, loads the settings and shows the main window with the
 * logged-in user, the patient chooser and the Modules menu.
 * <p>
 * Settings (system properties): rx.server.host (localhost), rx.server.port (1099), rx.ws
 * (workstation id, 1), rx.user (person id of the user, 1).
 */
public class RxClient implements IRxApplication {

	/**
	 * Set once in the constructor and handed out unchanged to every module through the getters
	 * below.
	 */
	private final IBaseProxy m_BaseProxy;
	private final IImagingProxy m_ImagingProxy;
	private final IResourceProxy m_ResourceProxy;
	private final int m_ClientWsID;
	private final CUser m_CurrentUser;
	/**
	 * Null until createMainFrame runs; it is also the owner given to the implant controller and
	 * the cloud dialog.
	 */
	private JFrame m_MainFrame;
	private JComboBox<CPatient> m_PatientChooser;
	private JMenu m_ModulesMenu;
	/**
	 * Created lazily by getImplantActionController, so a client that never opens an implant module
	 * never builds it.
	 */
	private ImplantActionController m_ImplantActionController;

	/**
	 * Loads this workstation's local settings and the global settings from the server into their
	 * caches, and hands the resource proxy to DbTools.
	 */
	public RxClient(IBaseProxy baseProxy, IImagingProxy imagingProxy, IResourceProxy resourceProxy,
			int clientWsID, int userID) throws Exception {
		m_BaseProxy = baseProxy;
		m_ImagingProxy = imagingProxy;
		m_ResourceProxy = resourceProxy;
		m_ClientWsID = clientWsID;
		m_CurrentUser = new CUser(userID);

		// A query example with only the workstation id set, so selectLocalSettings can return just
		// this workstation's rows.
		LocalSetting example = new LocalSetting();
		example.setClientWsID(clientWsID);
		// CLocalSettings is a static cache, so these values are seen by every module in this JVM;
		// the test class re-seeds it after each test for that reason.
		for (LocalSetting ls : baseProxy.selectLocalSettings(example))
			CLocalSettings.replaceSetting(ls);
		// Each global setting's number is always cached; its string is cached only when not null,
		// so a null string leaves any string already cached for that key as it was.
		for (GlobalSetting gs : baseProxy.selectGlobalSettings()) {
			RxSettings.replaceGN(gs.getSKey(), gs.getIntValue());
			if (gs.getStringValue() != null)
				RxSettings.replaceGS(gs.getSKey(), gs.getStringValue());
		}
		// A static field: the most recently constructed client decides which resource proxy
		// DbTools uses, for example for the user and patient names in the main window.
		DbTools.m_ResourceProxy = resourceProxy;
	}

	/**
	 * Looks up the three server proxies over RMI and creates the client with them.
	 */
	public static RxClient connect(String host, int port, int clientWsID, int userID) throws Exception {
		// getRegistry only builds a local stub; the lookups below are the first calls to reach the
		// server, so an unreachable host fails there and main reports it.
		Registry registry = LocateRegistry.getRegistry(host, port);
		// Each name must be bound on the server, or lookup throws; a bound object of another type
		// fails the cast with ClassCastException.
		return new RxClient((IBaseProxy) registry.lookup("BaseProxy"),
				(IImagingProxy) registry.lookup("ImagingProxy"),
				(IResourceProxy) registry.lookup("ResourceProxy"), clientWsID, userID);
	}

	public static void main(String[] args) {
		// Integer.getInteger falls back to the default when the property is absent or not an
		// integer, so a bad rx.server.port silently means 1099.
		String host = System.getProperty("rx.server.host", "localhost");
		int port = Integer.getInteger("rx.server.port", 1099);
		RxClient client;
		try {
			client = connect(host, port, Integer.getInteger("rx.ws", 1), Integer.getInteger("rx.user", 1));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, ResResource.E_CANNOT_REACH_SERVER + " " + host + ":" + port + "\n" + e,
					ResResource.T_IMAGING_CLIENT, JOptionPane.ERROR_MESSAGE);
			// The return lets the compiler treat client as definitely assigned, which the
			// anonymous Runnable below needs.
			System.exit(1);
			return;
		}
		// Every Swing component is created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				client.createMainFrame().setVisible(true);
			}
		});
	}

	/**
	 * The main window: the logged-in user, the patient chooser and the Modules menu.
	 */
	public JFrame createMainFrame() {
		m_MainFrame = new JFrame(ResResource.T_IMAGING_CLIENT);
		// Closing the main window ends the whole process, including any open module windows.
		m_MainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 6));
		top.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		top.add(new JLabel(ResResource.L_CURRENTLY_LOGGED_IN + " " + DbTools.getName(m_CurrentUser.getPersonID())));
		top.add(new JLabel(ResResource.L_PATIENT));
		m_PatientChooser = new JComboBox<CPatient>();
		// Patients are loaded once, when the window is built; on failure the error is shown but
		// the window still opens with an empty chooser, where getCurrentPatient returns null.
		try {
			for (CPatient p : m_ResourceProxy.selectPatients())
				m_PatientChooser.addItem(p);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), ResResource.L_PATIENT, JOptionPane.ERROR_MESSAGE);
		}
		// Shows each patient's name looked up through DbTools rather than CPatient.toString; a
		// null value, as for an empty selection, renders as an empty string.
		m_PatientChooser.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				String name = value == null ? "" : DbTools.getName(((CPatient) value).getPersonID());
				return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
			}
		});
		top.add(m_PatientChooser);
		m_MainFrame.getContentPane().add(top, BorderLayout.NORTH);

		JMenuBar menuBar = new JMenuBar();
		// Must be set before the addModule calls below, which append to it.
		m_ModulesMenu = new JMenu(ResResource.L_MODULES);
		menuBar.add(m_ModulesMenu);

		// one entry a module
		addModule(ResImg3D.L_IMPLANT_LIBRARY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first use creates the controller, owned by m_MainFrame.
				getImplantActionController().setImplantLibDlgVisible(true);
			}
		});
		// of the current implant (e.g. the one last placed on an image)
		addModule(ResImg.L_IMPLANT_PROPERTIES, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When the controller reports false, the properties dialog is not shown and an
				// information message appears instead.
				if (!getImplantActionController().setImplantPropDlgVisible(true))
					JOptionPane.showMessageDialog(m_MainFrame, ResResource.MSG_NO_CURRENT_IMPLANT,
							ResImg.L_IMPLANT_PROPERTIES, JOptionPane.INFORMATION_MESSAGE);
			}
		});
		addModule(ResImg3D.L_PLANNING_3D, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Img3DModule.open(RxClient.this);
			}
		});
		addModule(ResImg3D.L_SURFACE_SCANS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SurfaceScanModule.open(RxClient.this);
			}
		});
		addModule(ResImg.L_IMAGES, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click opens a new window; earlier ones stay open.
				new ImagesModule(RxClient.this).setVisible(true);
			}
		});
		addModule(ResImg.T_PSP_CAPTURE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PlateScannerCaptureDlg.open(RxClient.this);
			}
		});
		addModule(ResImg.T_SMILE_DESIGN, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new SmileDesignModule(RxClient.this).setVisible(true);
			}
		});
		// one cloud service for the session, so a reopened dialog reads what OK stored
		CloudServicesProxyFacade cloudServices = new CloudServicesProxyFacade();
		addModule(ResBase.L_CLOUD_SEND, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new dialog for each click, but all share the one cloudServices object created
				// above.
				new CloudSenderDlg(m_MainFrame, cloudServices).setVisible(true);
			}
		});
		addModule(ResImg.T_CEPHALOMETRIC_ANALYSIS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Does nothing when no patient is selected, for example when the patient list
				// failed to load.
				if (getCurrentPatient() != null)
					new AxCephDlg(RxClient.this, getCurrentPatient()).setVisible(true);
			}
		});
		m_MainFrame.setJMenuBar(menuBar);

		// Fixed starting size; setLocationRelativeTo(null) centres the window on the screen.
		m_MainFrame.setSize(900, 600);
		m_MainFrame.setLocationRelativeTo(null);
		return m_MainFrame;
	}

	/**
	 * Menu entries appear in the order of the calls in createMainFrame.
	 */
	private void addModule(String name, ActionListener action) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(action);
		m_ModulesMenu.add(item);
	}

	public CUser getCurrentUser() {
		return m_CurrentUser;
	}

	public CPatient getCurrentPatient() {
		// Null before createMainFrame has run or when the chooser has no selection.
		return m_PatientChooser == null ? null : (CPatient) m_PatientChooser.getSelectedItem();
	}

	public int getClientWsID() {
		return m_ClientWsID;
	}

	public Frame getMainFrame() {
		return m_MainFrame;
	}

	public IBaseProxy getBaseProxy() {
		return m_BaseProxy;
	}

	public IImagingProxy getImagingProxy() {
		return m_ImagingProxy;
	}

	public IResourceProxy getResourceProxy() {
		return m_ResourceProxy;
	}

	/**
	 * The implant library and the implant actions, shared by the modules that place implants and
	 * abutments. Created on first use.
	 */
	public ImplantActionController getImplantActionController() {
		// The owner is m_MainFrame as it is at this moment, so a client that never built its
		// window, like the one the library test restarts, gets a controller with a null owner.
		if (m_ImplantActionController == null)
			m_ImplantActionController = new ImplantActionController(m_MainFrame,
					new DatabaseController(m_MainFrame, m_ImagingProxy, m_BaseProxy, m_ClientWsID), true);
		return m_ImplantActionController;
	}
}
