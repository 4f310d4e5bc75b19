/*
 * Shows the current patient's smile-design project: the image list on the left under a header with
 * the project name and assigned-photo mark, and the image view in the centre. The constructor
 * loads the project and registers this frame as its listener, and later model events drive every
 * update. A selection shows the selected image. A deactivation clears the view when the selection
 * is gone and refreshes the list and the mark. An assignment refreshes only the mark.
 */
package renvitec.smiledesign.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import belsatec.imodule.IRxApplication;
import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;
import belsatec.res.img.ResImg;
import belsatec.tools.DbTools;
import belsatec.uikit.PanelFactory;

import renvitec.smiledesign.Project;

import romexis_lib_resource.types.CPatient;

import sellemex.tools.ImageTools;
import sellemex.tools.ImageView;

/**
 * The smile-design module: the current patient's smile-design project from the server, its photos
 * in a SmileDesignImageList on the left under the project's name and assigned photo, the selected
 * photo in an ImageView on the right.
 */
@SuppressWarnings("serial")
public class SmileDesignModule extends JFrame implements ModelChangeListener {

	private static final int MARK_SIZE = 32;

	final SmileDesignImageList m_ImageList;
	final ImageView m_ImageView = new ImageView();
	final JLabel m_AssignedLabel = new JLabel();
	private final JLabel m_NameLabel = new JLabel();
	Project m_Project;

	public SmileDesignModule(IRxApplication app) {
		super(ResImg.T_SMILE_DESIGN);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel header = PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		header.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		header.setAlignmentX(LEFT_ALIGNMENT);
		m_NameLabel.setFont(m_NameLabel.getFont().deriveFont(Font.BOLD));
		header.add(m_NameLabel);
		header.add(PanelFactory.createFillerY(4));
		header.add(m_AssignedLabel);
		m_ImageList = new SmileDesignImageList(app, header);
		m_ImageList.getPanel().setPreferredSize(new Dimension(300, 512));

		getContentPane().add(m_ImageList.getPanel(), BorderLayout.WEST);
		getContentPane().add(m_ImageView, BorderLayout.CENTER);

		CPatient patient = app.getCurrentPatient();
		if (patient != null) {
			setTitle(getTitle() + " - " + DbTools.getName(patient.getPersonID()));
			try {
				// load returns null when the patient has no project; if it throws, the error is
				// shown in a dialog and m_Project stays null, so the no-project branch below runs.
				m_Project = Project.load(app, patient.getPersonID());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(app.getMainFrame(), e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
		if (m_Project != null) {
			m_NameLabel.setText(m_Project.getName());
			// The listener is added only when a project exists; modelChangePerformed reads
			// m_Project without a null check and relies on this.
			m_Project.addModelChangeListener(this);
			m_ImageList.setProject(m_Project);
			m_ImageList.updateUI();
		} else {
			m_NameLabel.setText(ResImg.L_NO_SMILE_DESIGN_PROJECT);
		}
		// Runs in both branches; with no project it sets the label to the no-photo text.
		updateAssignedPhoto();
		pack();
		setLocationRelativeTo(app.getMainFrame());
	}

	public void modelChangePerformed(ModelChangeEvent e) {
		switch (e.getID()) {
		case Project.IMAGE_SELECTED:
			// Project sets the selection before it fires IMAGE_SELECTED, so getSelectedImage is
			// not null here.
			m_ImageView.setImage(m_Project.getSelectedImage().getDecodedImage());
			break;
		case Project.IMAGE_DEACTIVATED:
			// Project clears its selection only when the deactivated image was the selected one,
			// so any other selected image stays in the view.
			if (m_Project.getSelectedImage() == null)
				m_ImageView.setImage(null);
			m_ImageList.updateUI();
			// The deactivated image may have been the assigned photo; getAssignedPhoto searches
			// only the remaining group images, so the mark then falls back to none.
			updateAssignedPhoto();
			break;
		case Project.PHOTO_ASSIGNED:
			updateAssignedPhoto();
			break;
		}
	}

	/*
	 * Marks the project's assigned photo in the header: a small thumbnail with its date and time.
	 */
	private void updateAssignedPhoto() {
		LayerImage photo = m_Project == null ? null : m_Project.getAssignedPhoto();
		if (photo == null) {
			m_AssignedLabel.setIcon(null);
			m_AssignedLabel.setText(ResImg.L_ASSIGNED_PHOTO_NONE);
			return;
		}
		// Scaled to cover a 32x32 square, centred, with the overhang cut and the corners rounded.
		m_AssignedLabel.setIcon(new ImageIcon(
				ImageTools.getRoundedScaledImage(photo.getDecodedImage().getOrigImage(), MARK_SIZE, MARK_SIZE)));
		m_AssignedLabel.setText(ResImg.L_ASSIGNED_PHOTO + ": " + photo.getDecodedImage().getCImage().getImageDateTime());
	}
}
