package belsatec.imodule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import belsatec.implant.ActionStateChangeEvent;
import belsatec.implant.ActionStateChangeListener;
import belsatec.implant.IImplantStateNotifier;
import belsatec.implant.ImplantActionController;
import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;
import belsatec.res.img.ResImg;
import belsatec.tools.DbTools;
import belsatec.ui.GradientPanel;

import romexis_lib_resource.types.CPatient;

import sellemex.tools.ImageView;
import sellemex.tools.PseudoColors;
import sellemex.types.CDecodedImage;
import sellemex.types.CImage;
import sellemex.types.CImplant;
import sellemex.types.CImplantLib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.Implant;

/**
 * The Images module: the current patient's images in a list, the chosen one in an ImageView with
 * the pseudo-colour GradientPanel under it. While the shell's implant controller has ADD_IMPLANT on,
 * a click on the image places the current library implant there, stores it and makes it current;
 * otherwise a click on a placed implant makes it current. Edits of the current implant are drawn
 * (the implant controller stores them).
 */
@SuppressWarnings("serial")
public class ImagesModule extends JFrame implements ActionStateChangeListener, ModelChangeListener {

	private final IRxApplication m_App;
	private final DefaultListModel<CImage> m_Images = new DefaultListModel<CImage>();
	private final JList<CImage> m_ImageList = new JList<CImage>(m_Images);
	private final ImageView m_ImageView = new ImageView();
	private final GradientPanel m_GradientPanel;
	private final ImplantActionController m_ImplantController;
	private boolean m_ImplantAdding;
	private CImplant m_CurrentImplant;

	public ImagesModule(IRxApplication app) {
		super(ResImg.L_IMAGES);
		m_App = app;
		m_ImplantController = app.getImplantActionController();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		m_GradientPanel = new GradientPanel(this, this, PseudoColors.getDefaultPseudoColors(),
				PseudoColors.getDefaultPseudoPointsFor2D(), 256, null, m_ImageView);
		m_GradientPanel.addUpdateListener(m_ImageView);
		m_GradientPanel.updateRenderer(PseudoColors.getNumOfDefault2DSet());

		m_ImageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_ImageList.setCellRenderer(new ImageCellRenderer());
		m_ImageList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && m_ImageList.getSelectedValue() != null)
					openImage(m_ImageList.getSelectedValue().getImageID());
			}
		});

		getContentPane().add(new JScrollPane(m_ImageList), BorderLayout.WEST);
		getContentPane().add(m_ImageView, BorderLayout.CENTER);
		// the panel sits inside its colour panel with the preset button
		getContentPane().add(m_GradientPanel.getColorPanel(), BorderLayout.SOUTH);

		m_ImageView.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (m_ImplantAdding)
					placeImplant(m_ImageView.toImagePoint(e.getPoint()));
				else
					pickImplant(m_ImageView.toImagePoint(e.getPoint()));
			}
		});
		m_ImplantController.addModeChangeListener(this);
		m_ImplantController.addModelChangeListener(this);

		loadImages();
		pack();
		setLocationRelativeTo(app.getMainFrame());
	}

	/*
	 * Lists the active images of the current patient and opens the first one.
	 */
	private void loadImages() {
		CPatient patient = m_App.getCurrentPatient();
		if (patient == null)
			return;
		setTitle(ResImg.L_IMAGES + " - " + DbTools.getName(patient.getPersonID()));
		ImageInfo example = new ImageInfo();
		example.setPatientID(patient.getPersonID());
		example.setStatus(1);
		try {
			for (CImage img : m_App.getImagingProxy().selectImages(example))
				m_Images.addElement(img);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(m_App.getMainFrame(), e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		if (!m_Images.isEmpty())
			m_ImageList.setSelectedIndex(0);
	}

	/*
	 * Reads the image with its data and its placed implants from the server and shows them.
	 */
	private void openImage(int imageID) {
		try {
			CDecodedImage cdImage = new CDecodedImage(m_App.getImagingProxy().readImage(imageID));
			cdImage.decode(false);
			Implant example = new Implant();
			example.setImageID(imageID);
			m_ImageView.getImplants().clear();
			for (CImplant implant : m_App.getImagingProxy().selectImplants(example)) {
				m_ImageView.getImplants().add(implant);
				// the current implant, read anew, stays current
				if (m_CurrentImplant != null && m_CurrentImplant.getImplantId() == implant.getImplantId())
					m_ImplantController.setCurrentImplant(implant);
			}
			m_ImageView.setImage(cdImage);
			showImplantShape();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void actionModeChangePerformed(ActionStateChangeEvent e) {
		if (e.getID() == ActionStateChangeEvent.ADD_IMPLANT) {
			m_ImplantAdding = e.on();
			showImplantShape();
		}
	}

	/*
	 * Ids 1 (edited) and 2 (replaced) of the implant control: the current implant is drawn bolder,
	 * an edit of one on this image is drawn.
	 */
	public void modelChangePerformed(ModelChangeEvent e) {
		m_CurrentImplant = ((IImplantStateNotifier) e.getSource()).getCurrentImplant();
		m_ImageView.setCurrentImplant(m_CurrentImplant);
	}

	/*
	 * While adding, the library's shape of the current entry, sized with the image's pixel size,
	 * follows the mouse.
	 */
	private void showImplantShape() {
		CImage img = m_ImageView.getCImage();
		boolean show = m_ImplantAdding && img != null && img.getCalibScale() > 0
				&& m_ImplantController.getCurrentImplantLib() != null;
		m_ImageView.setImplantShape(show
				? m_ImplantController.getImplantLibrary().getImplantShape(false, 1, img.getCalibScale()) : null);
	}

	/*
	 * Places the current library entry with its occlusal end at the point (image pixels), pointing
	 * down, stores it and makes it current. One implant for each "add to image".
	 */
	private void placeImplant(Point2D at) {
		CImplantLib lib = m_ImplantController.getCurrentImplantLib();
		CImage img = m_ImageView.getCImage();
		if (lib == null || img == null)
			return;
		if (img.getCalibScale() <= 0) {
			// sizes in mm can't be drawn on it
			JOptionPane.showMessageDialog(this, ResImg.MSG_IMAGE_HAS_NO_PIXEL_SIZE, getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		CImplant implant = new CImplant(lib);
		Implant i = implant.getImplant();
		i.setImageID(img.getImageID());
		i.setOcclusalX(at.getX());
		i.setOcclusalY(at.getY());
		i.setApicalX(at.getX());
		i.setApicalY(at.getY() + lib.getLength() / img.getCalibScale());
		try {
			implant = m_App.getImagingProxy().insertImplant(implant);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		m_ImageView.getImplants().add(implant);
		m_ImplantController.setCurrentImplant(implant);
		m_ImplantController.setImplantAdding(false);
	}

	/*
	 * Makes the placed implant under the point (image pixels) current: the point lies within half
	 * its display diameter of its axis.
	 */
	private void pickImplant(Point2D at) {
		for (CImplant implant : m_ImageView.getImplants()) {
			Implant i = implant.getImplant();
			double mm = Line2D.ptSegDist(i.getOcclusalX(), i.getOcclusalY(), i.getApicalX(), i.getApicalY(), at.getX(),
					at.getY()) * m_ImageView.getCImage().getCalibScale();
			if (mm <= i.getDisplayDiam() / 2) {
				m_ImplantController.setCurrentImplant(implant);
				return;
			}
		}
	}

	/**
	 * The shell's implant controller outlives the window: it lets go of the module.
	 */
	@Override
	public void dispose() {
		m_ImplantController.removeModeChangeListener(this);
		m_ImplantController.removeModelChangeListener(this);
		super.dispose();
	}

	/**
	 * Shows an image of a list by its date and time and its comment.
	 */
	public static class ImageCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			CImage img = (CImage) value;
			String comment = img.getStringAttrib(2);
			String text = img.getImageDateTime() + (comment == null ? "" : "  " + comment);
			return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		}
	}
}
