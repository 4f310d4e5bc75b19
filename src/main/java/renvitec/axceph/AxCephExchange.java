package renvitec.axceph;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.simpleframework.xml.core.Persister;

import belsatec.res.img.ResImg;
import belsatec.tools.DbTools;

import romexis_lib_resource.types.CPatient;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CImage;
import sellemex.typesg.CephFile;
import sellemex.typesg.ImageInfo;

/**
 * Drives the file exchange with the external cephalometric-analysis program for one patient.
 * <p>
 * The request goes into the exchange folder: the handed-over files, integration.xml and this
 * program's status.xml heartbeat. The program answers in the subfolder "reply": its status.xml
 * heartbeat, result.xml, and an integration.xml listing the documents it returns, with their files.
 * <p>
 * Settings (system properties): rx.axceph.dir, the exchange folder (java.io.tmpdir/axceph);
 * rx.axceph.command, the program's command line split at blanks, in which {passphrase} and
 * {folder} stand for the passphrase and the exchange folder (by default this JVM's java with its
 * class path running cephprogram.CephAnalysisProgram {passphrase} {folder}).
 */
public class AxCephExchange {

	public static final String REPLY_DIR = "reply";

	/** How often the reply folder is read while waiting, in ms. */
	private static final long POLL = 250;

	private final IImagingProxy m_ImagingProxy;
	private final CPatient m_Patient;
	private final int m_ClientWsID;
	private final File m_Dir;
	private final File m_ReplyDir;

	public AxCephExchange(IImagingProxy imagingProxy, CPatient patient, int clientWsID) {
		m_ImagingProxy = imagingProxy;
		m_Patient = patient;
		m_ClientWsID = clientWsID;
		m_Dir = new File(System.getProperty("rx.axceph.dir",
				new File(System.getProperty("java.io.tmpdir"), "axceph").getPath()));
		m_ReplyDir = new File(m_Dir, REPLY_DIR);
	}

	/**
	 * The documents the program returned earlier for the patient, in storing order.
	 */
	public LinkedList<AxDocument> getEarlierDocuments() throws Exception {
		return loadDocuments(false);
	}

	/**
	 * Hands the image to the program with the action, starts the program and waits for its result.
	 * On DATA_READY the returned documents are stored with the patient.
	 * 
	 * @return the program's result; RESULT_FILE_NOT_FOUND if a returned file is missing;
	 *         AXCEPH_PROCESS_ENDED if the program ended without a result or stopped responding
	 */
	public AxCephResultXML run(CImage image, AxAction action) throws Exception {
		m_ReplyDir.mkdirs();
		// the request starts from an exchange folder holding only its own files
		for (File dir : new File[] { m_ReplyDir, m_Dir })
			for (File f : dir.listFiles())
				if (f.isFile())
					f.delete();

		ImageInfo ii = image.getImageInfo();
		String imageFile = "image" + image.getImageID() + "." + ii.getImageFormat();
		Files.write(new File(m_Dir, imageFile).toPath(), m_ImagingProxy.readImage(image.getImageID()).getImageData());
		AxFile file = new AxFile(imageFile, AxFile.FILE_TYPE_IMAGE, Integer.toString(ii.getImageDate()),
				Integer.toString(image.getImageID()));
		file.setCalibration(Double.toString(image.getCalibScale()));
		AxDocument imageDoc = new AxDocument(Integer.toString(image.getImageID()), AxDocument.DOCUMENT_TYPE_IMAGE,
				new LinkedList<AxFile>());
		imageDoc.addFile(file);

		AxCephRomexisXML request = new AxCephRomexisXML();
		request.setComID(Long.toString(System.currentTimeMillis()));
		request.setLanguage(Locale.getDefault().getLanguage());
		request.getPatient().setPIDOutside(Integer.toString(m_Patient.getPersonID()));
		request.getPatient().setNameOfPatient(DbTools.getName(m_Patient.getPersonID()));
		request.setAxCeph(new AxCeph(action, loadDocuments(true)));
		request.getRomexis().addDocument(imageDoc);
		write(new File(m_Dir, AxCephRomexisXML.INTEGRATION_XML), request);

		RxStatusXML status = new RxStatusXML();
		write(new File(m_Dir, RxStatusXML.STATUS_XML), status);
		String passPhrase = AxCephRomexisXML.GeneratePassPhrase();
		List<String> command = new ArrayList<String>();
		for (String arg : getCommand())
			command.add(arg.replace("{passphrase}", passPhrase)
					.replace("{folder}", m_Dir.getAbsolutePath()));
		Process process = new ProcessBuilder(command).inheritIO().start();
		long start = System.currentTimeMillis();

		Persister persister = new Persister();
		while (true) {
			Thread.sleep(POLL);
			long now = System.currentTimeMillis();
			if (now - status.getStatusValue() >= RxStatusXML.INTERVAL) {
				status.updateStatus();
				write(new File(m_Dir, RxStatusXML.STATUS_XML), status);
			}
			// alive is taken first: a result read after the end is final
			boolean alive = process.isAlive();
			AxCephResultXML result = read(persister, AxCephResultXML.class, AxCephResultXML.RESULT_XML);
			if (result != null && result.getResultStatus() != AxCephResultXML.AXCEPH_BUSY)
				return result.getResultStatus() == AxCephResultXML.DATA_READY ? storeDocuments(result, image) : result;
			if (!alive)
				return failure(AxCephResultXML.AXCEPH_PROCESS_ENDED, ResImg.MSG_AXCEPH_ENDED_WITHOUT_RESULT);
			RxStatusXML programStatus = read(persister, RxStatusXML.class, RxStatusXML.STATUS_XML);
			long lastSign = programStatus == null ? start : Math.max(start, programStatus.getStatusValue());
			if (now - lastSign > RxStatusXML.TIMEOUT) {
				process.destroy();
				return failure(AxCephResultXML.AXCEPH_PROCESS_ENDED,
						MessageFormat.format(ResImg.MSG_AXCEPH_NOT_RESPONDING, RxStatusXML.TIMEOUT / 1000));
			}
		}
	}

	/*
	 * The command line of the program: the setting, or the stand-in run by this JVM.
	 */
	private static List<String> getCommand() {
		String command = System.getProperty("rx.axceph.command");
		if (command != null)
			return Arrays.asList(command.trim().split("\\s+"));
		return Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "cephprogram.CephAnalysisProgram", "{passphrase}", "{folder}");
	}

	/*
	 * The patient's stored documents of the program; with writeFiles their files are written into
	 * the exchange folder for the program.
	 */
	private LinkedList<AxDocument> loadDocuments(boolean writeFiles) throws Exception {
		CephFile example = new CephFile();
		example.setPatientID(m_Patient.getPersonID());
		LinkedHashMap<String, AxDocument> docs = new LinkedHashMap<String, AxDocument>();
		for (CephFile row : m_ImagingProxy.selectCephFiles(example)) {
			AxDocument doc = docs.get(row.getDocumentID());
			if (doc == null) {
				doc = new AxDocument(row.getDocumentID(), row.getDocType(), new LinkedList<AxFile>());
				docs.put(row.getDocumentID(), doc);
			}
			doc.addFile(new AxFile(row.getFileName(), row.getFileType(), row.getDateCreated(), row.getRefID()));
			if (writeFiles)
				Files.write(new File(m_Dir, row.getFileName()).toPath(), row.getImageID() > 0
						? m_ImagingProxy.readImage(row.getImageID()).getImageData() : row.getData());
		}
		return new LinkedList<AxDocument>(docs.values());
	}

	/*
	 * Stores the files of the returned documents with the patient: pictures as images derived from
	 * the handed-over image, the others as files.
	 */
	private AxCephResultXML storeDocuments(AxCephResultXML result, CImage image) throws Exception {
		File list = new File(m_ReplyDir, AxCephRomexisXML.INTEGRATION_XML);
		if (!list.isFile())
			return failure(AxCephResultXML.RESULT_FILE_NOT_FOUND, list.getPath());
		AxCephRomexisXML reply = new Persister().read(AxCephRomexisXML.class, list, false);
		// all files first, so that nothing is stored of an incomplete answer
		for (AxDocument doc : reply.getAxCeph().getDocuments()) {
			for (AxFile file : doc.getFiles()) {
				if (!new File(m_ReplyDir, file.getFileName()).isFile())
					return failure(AxCephResultXML.RESULT_FILE_NOT_FOUND, file.getFileName());
			}
		}
		for (AxDocument doc : reply.getAxCeph().getDocuments()) {
			for (AxFile file : doc.getFiles()) {
				byte[] data = Files.readAllBytes(new File(m_ReplyDir, file.getFileName()).toPath());
				CephFile row = new CephFile();
				row.setPatientID(m_Patient.getPersonID());
				row.setDocumentID(doc.getId());
				row.setDocType(doc.getDocType());
				row.setFileName(file.getFileName());
				row.setFileType(file.getFileType());
				row.setDateCreated(file.getDateCreated());
				row.setRefID(file.getRefID());
				String suffix = file.getFileTypeSuffix();
				if (ImageIO.getImageReadersBySuffix(suffix).hasNext()) {
					ImageInfo ii = new ImageInfo();
					ii.setImageFormat(suffix);
					ii.setBitDepth((short) 8);
					CImage picture = new CImage(ii, null);
					picture.replaceAttribute(2, ResImg.L_CEPHALOMETRIC + " " + doc.getDocType() + " " + doc.getId());
					row.setImageID(m_ImagingProxy.insertImage(m_Patient, image.getImageID(), picture, data,
							m_ClientWsID, false).getImageID());
				} else {
					row.setData(data);
				}
				m_ImagingProxy.insertCephFile(row);
			}
		}
		return result;
	}

	private static AxCephResultXML failure(int status, String message) {
		AxCephResultXML result = new AxCephResultXML();
		result.setResultStatus(status);
		result.setResultMessage(message);
		return result;
	}

	/*
	 * The program's file of the reply folder, or null while it is missing or not complete.
	 */
	private <T> T read(Persister persister, Class<T> type, String name) {
		File f = new File(m_ReplyDir, name);
		try {
			return f.isFile() ? persister.read(type, f) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void write(File f, IIntegrationXML xml) throws Exception {
		Files.write(f.toPath(), xml.generateXML().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The meaning of a result status, to show.
	 */
	public static String getStatusText(int status) {
		switch (status) {
		case AxCephResultXML.DATA_READY:
			return ResImg.MSG_AXCEPH_DATA_READY;
		case AxCephResultXML.AXCEPH_BUSY:
			return ResImg.MSG_AXCEPH_BUSY;
		case AxCephResultXML.ERROR_NO_DATA:
			return ResImg.MSG_AXCEPH_NO_DATA;
		case AxCephResultXML.ERROR_PATIENT_DATA:
			return ResImg.MSG_AXCEPH_PATIENT_DATA;
		case AxCephResultXML.AXCEPH_PROCESS_ENDED:
			return ResImg.MSG_AXCEPH_PROCESS_ENDED;
		case AxCephResultXML.AXCEPH_CANCEL_BY_USER:
			return ResImg.MSG_AXCEPH_CANCELLED;
		case AxCephResultXML.RESULT_FILE_NOT_FOUND:
			return ResImg.MSG_AXCEPH_FILE_NOT_FOUND;
		default:
			return MessageFormat.format(ResImg.MSG_AXCEPH_UNKNOWN_STATUS, Integer.toString(status));
		}
	}
}
