/* Stand-in for the external cephalometric-analysis program, a host program started by
 * renvitec.axceph.AxCephExchange. It does no analysis: it answers the file exchange with an
 * "analysis" of the handed-over image, a copy with the patient's name drawn on it and a text file
 * of the request. Arguments: the passphrase and the exchange folder. */
package cephprogram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import org.simpleframework.xml.core.Persister;

import renvitec.axceph.AxAction;
import renvitec.axceph.AxCeph;
import renvitec.axceph.AxCephExchange;
import renvitec.axceph.AxCephResultXML;
import renvitec.axceph.AxCephRomexisXML;
import renvitec.axceph.AxDocument;
import renvitec.axceph.AxFile;
import renvitec.axceph.RxStatusXML;

/**
 * Reads integration.xml of the exchange folder and writes its answer into the subfolder "reply":
 * a status.xml heartbeat every RxStatusXML.INTERVAL, the analysis document's files, an
 * integration.xml listing the document, and result.xml (busy at the start, then DATA_READY;
 * ERROR_PATIENT_DATA for a passphrase that is not today's, ERROR_NO_DATA without an image or
 * without the file to open).
 */
public class CephAnalysisProgram {

	private static File m_ReplyDir;

	public static void main(String[] args) throws Exception {
		File dir = new File(args[1]);
		m_ReplyDir = new File(dir, AxCephExchange.REPLY_DIR);
		m_ReplyDir.mkdirs();
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				write(RxStatusXML.STATUS_XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AxCephComData>\n<Status>"
						+ System.currentTimeMillis() + "</Status>\n</AxCephComData>\n");
			}
		}, 0, RxStatusXML.INTERVAL);
		writeResult(AxCephResultXML.AXCEPH_BUSY, "Busy");

		// today's passphrase, computed the same way as the requester's
		if (!AxCephRomexisXML.GeneratePassPhrase().equals(args[0])) {
			writeResult(AxCephResultXML.ERROR_PATIENT_DATA, "Wrong passphrase");
			return;
		}

		String requestText = Files.readString(new File(dir, AxCephRomexisXML.INTEGRATION_XML).toPath());
		AxCephRomexisXML request = new Persister().read(AxCephRomexisXML.class, requestText, false);
		AxFile image = null;
		for (AxDocument doc : request.getRomexis().getDocuments()) {
			if (image == null && !doc.getFilesByFileType(AxFile.FILE_TYPE_IMAGE).isEmpty())
				image = doc.getFilesByFileType(AxFile.FILE_TYPE_IMAGE).getFirst();
		}
		AxAction action = request.getAxCeph().getAction();
		if (image == null) {
			writeResult(AxCephResultXML.ERROR_NO_DATA, "No image handed over");
			return;
		}
		if (AxAction.COMMAND_OPEN.equals(action.getCommand()) && !new File(dir, action.getTargetFileName()).isFile()) {
			writeResult(AxCephResultXML.ERROR_NO_DATA, "No file " + action.getTargetFileName() + " to open");
			return;
		}

		String name = request.getPatient().getNameOfPatient();
		BufferedImage src = ImageIO.read(new File(dir, image.getFileName()));
		BufferedImage picture = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.setColor(Color.YELLOW);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, src.getHeight() / 16)));
		g.drawString(name, src.getWidth() / 20, src.getHeight() / 8);
		g.dispose();
		String id = "A" + System.currentTimeMillis();
		ImageIO.write(picture, "png", new File(m_ReplyDir, id + ".png"));
		Files.writeString(new File(m_ReplyDir, id + "." + AxFile.FILE_SUFFIX_ANALYSIS).toPath(), requestText);

		String date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		AxDocument analysis = new AxDocument(id, AxDocument.DOCUMENT_TYPE_ANALYSIS, new LinkedList<AxFile>());
		analysis.addFile(new AxFile(id + "." + AxFile.FILE_SUFFIX_ANALYSIS, AxFile.FILE_TYPE_ANALYSIS, date, image.getRefID()));
		analysis.addFile(new AxFile(id + ".png", AxFile.FILE_TYPE_EXPORT_REPORT, date, image.getRefID()));
		AxCephRomexisXML answer = new AxCephRomexisXML();
		answer.setComID(request.getComID());
		answer.setLanguage(request.getLanguage());
		answer.setPatient(request.getPatient());
		answer.setAxCeph(new AxCeph(action, new LinkedList<AxDocument>()));
		answer.getAxCeph().addDocument(analysis);
		write(AxCephRomexisXML.INTEGRATION_XML, answer.generateXML());
		writeResult(AxCephResultXML.DATA_READY, (AxAction.COMMAND_OPEN.equals(action.getCommand())
				? "Opened " + action.getTargetFileName() + ", saved as analysis " : "New analysis ") + id + " of " + name);
	}

	private static void writeResult(int status, String message) {
		AxCephResultXML result = new AxCephResultXML();
		result.setResultStatus(status);
		result.setResultMessage(message);
		write(AxCephResultXML.RESULT_XML, result.generateXML());
	}

	/*
	 * Writes a file of the reply folder whole: first under a temporary name, then renamed.
	 */
	private static synchronized void write(String name, String text) {
		try {
			File tmp = new File(m_ReplyDir, name + ".tmp");
			Files.writeString(tmp.toPath(), text);
			Files.move(tmp.toPath(), new File(m_ReplyDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
