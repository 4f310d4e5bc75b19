/*
 * Lets the user run a cephalometric analysis for one patient. It lists the patient's images with
 * status 1, plus the analysis documents the exchange returned earlier. The user picks an image and
 * either New, or Open with one of those documents. Start runs the exchange in a SwingWorker, so
 * the dialog stays responsive while the external program works. When the run ends, the result is
 * shown and the document list is reloaded through the same exchange object.
 */
package renvitec.axceph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import belsatec.imodule.IRxApplication;
import belsatec.imodule.ImagesModule;
import belsatec.res.img.ResImg;
import belsatec.tools.DbTools;

import romexis_lib_resource.types.CPatient;

import sellemex.types.CImage;
import sellemex.typesg.ImageInfo;

/**
 * Cephalometric analysis of the current patient: the user picks one of the patient's images and a
 * new analysis, or an analysis document the program returned earlier to open; the exchange with
 * the program runs in the background and its result is shown.
 */
@SuppressWarnings("serial")
public class AxCephDlg extends JDialog {

	/**
	 * Created once per dialog for this patient and workstation; both the document list and every
	 * run go through it.
	 */
	private final AxCephExchange m_Exchange;
	private final DefaultListModel<CImage> m_Images = new DefaultListModel<CImage>();
	private final JList<CImage> m_ImageList = new JList<CImage>(m_Images);
	private final JRadioButton m_NewButton = new JRadioButton(ResImg.L_NEW_ANALYSIS, true);
	private final JRadioButton m_OpenButton = new JRadioButton(ResImg.L_OPEN_ANALYSIS);
	/**
	 * Filled only by loadDocuments, with analysis-type documents; the renderer below shows each
	 * one's id and the creation date of its first file.
	 */
	private final JComboBox<AxDocument> m_Documents = new JComboBox<AxDocument>();
	private final JButton m_StartButton = new JButton(ResImg.L_START);
	private final JLabel m_StatusLabel = new JLabel(" ");

	public AxCephDlg(IRxApplication app, CPatient patient) {
		super(app.getMainFrame(), ResImg.T_CEPHALOMETRIC_ANALYSIS + " - " + DbTools.getName(patient.getPersonID()));
		m_Exchange = new AxCephExchange(app.getImagingProxy(), patient, app.getClientWsID());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		m_ImageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_ImageList.setCellRenderer(new ImagesModule.ImageCellRenderer());
		m_Documents.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				AxDocument doc = (AxDocument) value;
				// A listed document needs at least one file: getFirst throws on an empty list.
				String text = doc == null ? "" : doc.getId() + "  " + doc.getFiles().getFirst().getDateCreated();
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		// Sizes the combo without rendering real items: through the renderer above, this prototype
		// shows as "A0000000000000  00000000", a 14-character id and an 8-character date.
		AxDocument prototype = new AxDocument("A0000000000000", "", new LinkedList<AxFile>());
		prototype.addFile(new AxFile("", "", "00000000", ""));
		m_Documents.setPrototypeDisplayValue(prototype);
		ButtonGroup group = new ButtonGroup();
		group.add(m_NewButton);
		group.add(m_OpenButton);
		m_StartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				start();
			}
		});

		JPanel commands = new JPanel(new FlowLayout(FlowLayout.LEFT));
		commands.add(m_NewButton);
		commands.add(m_OpenButton);
		commands.add(m_Documents);
		commands.add(m_StartButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(commands, BorderLayout.NORTH);
		south.add(m_StatusLabel, BorderLayout.SOUTH);
		m_StatusLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		getContentPane().add(new JScrollPane(m_ImageList), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		// The query matches on the fields set here, so it returns this patient's images with
		// status 1.
		ImageInfo example = new ImageInfo();
		example.setPatientID(patient.getPersonID());
		example.setStatus(1);
		try {
			for (CImage img : app.getImagingProxy().selectImages(example))
				m_Images.addElement(img);
			// The documents are loaded after the images, so a failure of either shows one error
			// and keeps whatever was added before it.
			loadDocuments();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(app.getMainFrame(), e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		// Preselecting the first image lets Start work without a click in the list.
		if (!m_Images.isEmpty())
			m_ImageList.setSelectedIndex(0);
		pack();
		setLocationRelativeTo(app.getMainFrame());
	}

	/*
	 * The analysis documents the program returned earlier, to open.
	 */
	private void loadDocuments() throws Exception {
		m_Documents.removeAllItems();
		for (AxDocument doc : m_Exchange.getEarlierDocuments()) {
			if (AxDocument.DOCUMENT_TYPE_ANALYSIS.equals(doc.getDocType()))
				m_Documents.addItem(doc);
		}
		// Open is usable only with at least one document; otherwise New is forced, so start never
		// reads the selection of an empty combo.
		m_OpenButton.setEnabled(m_Documents.getItemCount() > 0);
		m_Documents.setEnabled(m_OpenButton.isEnabled());
		if (!m_OpenButton.isEnabled())
			m_NewButton.setSelected(true);
	}

	/*
	 * Runs the exchange with the chosen image and command, then shows its result.
	 */
	private void start() {
		CImage image = m_ImageList.getSelectedValue();
		if (image == null) {
			JOptionPane.showMessageDialog(this, ResImg.MSG_CHOOSE_AN_IMAGE, getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// New carries no file; Open names the first analysis-type file of the chosen document.
		AxAction action = new AxAction(AxAction.COMMAND_NEW, null);
		if (m_OpenButton.isSelected()) {
			AxDocument doc = (AxDocument) m_Documents.getSelectedItem();
			action = new AxAction(AxAction.COMMAND_OPEN,
					doc.getFilesByFileType(AxFile.FILE_TYPE_ANALYSIS).getFirst().getFileName());
		}
		// A final copy of the reassigned action, so that the anonymous worker can capture it.
		AxAction request = action;
		// Disabled until done runs, so each dialog runs at most one exchange at a time.
		m_StartButton.setEnabled(false);
		m_StatusLabel.setText(ResImg.L_WAITING_FOR_ANALYSIS_PROGRAM);
		new SwingWorker<AxCephResultXML, Object>() {
			@Override
			protected AxCephResultXML doInBackground() throws Exception {
				// Runs on a worker thread and blocks in the exchange's polling until a result, the
				// program's end or a timeout.
				return m_Exchange.run(image, request);
			}

			@Override
			protected void done() {
				// done runs on the event thread, so the components can be changed here.
				m_StartButton.setEnabled(true);
				m_StatusLabel.setText(" ");
				try {
					// get rethrows a failure of run, wrapped in an ExecutionException, which the
					// catch below shows.
					AxCephResultXML result = get();
					// Reloaded first, so documents stored by a DATA_READY run can be opened right
					// away.
					loadDocuments();
					boolean ready = result.getResultStatus() == AxCephResultXML.DATA_READY;
					JOptionPane.showMessageDialog(AxCephDlg.this,
							AxCephExchange.getStatusText(result.getResultStatus()) + "\n" + result.getResultMessage(),
							getTitle(), ready ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(AxCephDlg.this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
		}.execute();
	}
}
