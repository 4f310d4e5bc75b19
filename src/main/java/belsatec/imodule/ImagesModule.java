package belsatec.imodule;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import belsatec.tools.DbTools;
import belsatec.ui.GradientPanel;

import romexis_lib_resource.types.CPatient;

import sellemex.tools.ImageView;
import sellemex.tools.PseudoColors;
import sellemex.types.CDecodedImage;
import sellemex.types.CImage;
import sellemex.typesg.ImageInfo;

/**
 * The Images module: the current patient's images in a list, the chosen one in an ImageView with
 * the pseudo-colour GradientPanel under it.
 */
@SuppressWarnings("serial")
public class ImagesModule extends JFrame {

	private final IRxApplication m_App;
	private final DefaultListModel<CImage> m_Images = new DefaultListModel<CImage>();
	private final JList<CImage> m_ImageList = new JList<CImage>(m_Images);
	private final ImageView m_ImageView = new ImageView();
	private final GradientPanel m_GradientPanel;

	public ImagesModule(IRxApplication app) {
		super("Images");
		m_App = app;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		m_GradientPanel = new GradientPanel(this, this, PseudoColors.getDefaultPseudoColors(),
				PseudoColors.getDefaultPseudoPointsFor2D(), 256, null, m_ImageView);
		m_GradientPanel.addUpdateListener(m_ImageView);
		m_GradientPanel.updateRenderer(PseudoColors.getNumOfDefault2DSet());

		m_ImageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_ImageList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				CImage img = (CImage) value;
				String comment = img.getStringAttrib(2);
				String text = img.getImageDateTime() + (comment == null ? "" : "  " + comment);
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		m_ImageList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && m_ImageList.getSelectedValue() != null)
				openImage(m_ImageList.getSelectedValue().getImageID());
		});

		getContentPane().add(new JScrollPane(m_ImageList), BorderLayout.WEST);
		getContentPane().add(m_ImageView, BorderLayout.CENTER);
		// the panel sits inside its colour panel with the preset button
		getContentPane().add(m_GradientPanel.getColorPanel(), BorderLayout.SOUTH);

		loadImages();
		pack();
		setLocationRelativeTo(app.getMainFrame());
	}

	/*
	 * Lists the images of the current patient and opens the first one.
	 */
	private void loadImages() {
		CPatient patient = m_App.getCurrentPatient();
		if (patient == null)
			return;
		setTitle("Images - " + DbTools.getName(patient.getPersonID()));
		ImageInfo example = new ImageInfo();
		example.setPatientID(patient.getPersonID());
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
	 * Reads the image with its data from the server and shows it.
	 */
	private void openImage(int imageID) {
		try {
			CDecodedImage cdImage = new CDecodedImage(m_App.getImagingProxy().readImage(imageID));
			cdImage.decode(false);
			m_ImageView.setImage(cdImage);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
