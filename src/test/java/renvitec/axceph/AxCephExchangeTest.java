/*
 * Runs the exchange with an external cephalometric analysis program for patient 2 of the seed.
 * setUp points the exchange folder at a fresh temporary folder through rx.axceph.dir and builds an
 * AxCephExchange on the file-backed imaging proxy. Tests then call run with a new or open action.
 * Afterwards they read back the request XML written into that folder and the patient's images and
 * ceph files from the proxy. rx.axceph.command chooses the program to start, so tearDown clears
 * both properties to keep tests from sharing them.
 */
package renvitec.axceph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.simpleframework.xml.core.Persister;

import belsatec.tools.DbTools;
import romexis_lib_base.tools.TxtEncrypter;
import romexis_lib_resource.types.CPatient;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import sellemex.types.CImage;
import sellemex.typesg.CephFile;
import sellemex.typesg.ImageInfo;

/** The exchange with the stand-in analysis program, patient Lind Oskar (2) of the seed. */
public class AxCephExchangeTest {

	/**
	 * A new folder per test, removed afterwards, so request and reply files never carry over.
	 */
	@Rule
	public TemporaryFolder m_Tmp = new TemporaryFolder();

	private ImagingProxyImpl m_Imaging;
	private AxCephExchange m_Exchange;
	private CImage m_Image;

	@Before
	public void setUp() throws Exception {
		File data = new File("stubs/data");
		// DbTools reads resources through this static proxy, so it must be set before the exchange
		// is built.
		DbTools.m_ResourceProxy = new ResourceProxyImpl(data);
		m_Imaging = new ImagingProxyImpl(data);
		System.setProperty("rx.axceph.dir", m_Tmp.getRoot().getPath());
		m_Exchange = new AxCephExchange(m_Imaging, new CPatient(2), 1);
		// The patient's first image is the one handed to the program.
		m_Image = images().getFirst();
	}

	@After
	public void tearDown() {
		System.clearProperty("rx.axceph.dir");
		System.clearProperty("rx.axceph.command");
	}

	@Test
	public void newAnalysisStoresThePictureAmongThePatientsImages() throws Exception {
		// Counted before the run to prove exactly one image is added.
		int before = images().size();
		// files of an earlier patient's request
		File earlier = m_Tmp.newFolder(AxCephExchange.REPLY_DIR);
		Files.writeString(new File(earlier, "A9.acx").toPath(), "earlier patient");
		Files.writeString(m_Tmp.newFile("image9.png").toPath(), "earlier patient");
		AxCephResultXML result = m_Exchange.run(m_Image, new AxAction(AxAction.COMMAND_NEW, null));
		assertFalse(new File(earlier, "A9.acx").exists());
		assertFalse(new File(m_Tmp.getRoot(), "image9.png").exists());
		// The result message is the assertion text, so a failure shows the program's reason.
		assertEquals(result.getResultMessage(), AxCephResultXML.DATA_READY, result.getResultStatus());
		assertTrue(result.getResultMessage().contains("Lind Oskar"));

		AxCephRomexisXML request = request();
		assertEquals("Lind Oskar", request.getPatient().getNameOfPatient());
		assertEquals("2", request.getPatient().getPIDOutside());
		AxFile handed = request.getRomexis().getDocuments().getFirst().getFiles().getFirst();
		// The image goes out as image1.png with calibration "0.1".
		assertEquals("image1.png", handed.getFileName());
		assertEquals("0.1", handed.getCalibration());
		// A first request lists no earlier analyses in the AxCeph section.
		assertTrue(request.getAxCeph().getDocuments().isEmpty());

		LinkedList<CImage> images = images();
		assertEquals(before + 1, images.size());
		CImage picture = m_Imaging.readImage(images.getLast().getImageID());
		BufferedImage drawn = ImageIO.read(new ByteArrayInputStream(picture.getImageData()));
		BufferedImage source = ImageIO.read(new File("stubs/data/files/images/intraoral_1.png"));
		assertEquals(source.getWidth(), drawn.getWidth());
		// Equal width but at least one differing pixel: the stored picture is the source image
		// drawn over, not a copy.
		assertTrue(differs(source, drawn));
		assertTrue(picture.getStringAttrib(2).startsWith("Cephalometric analysis A"));

		// the .acx analysis is a file of the patient, the picture refers to the image
		CephFile example = new CephFile();
		example.setPatientID(2);
		LinkedList<CephFile> files = m_Imaging.selectCephFiles(example);
		// Exactly two ceph files: the first is the .acx holding the patient name, the last is the
		// picture tied to the new image ID.
		assertEquals(2, files.size());
		assertTrue(new String(files.getFirst().getData(), StandardCharsets.UTF_8).contains("<NameOfPatient>Lind Oskar"));
		assertEquals(picture.getImageID(), files.getLast().getImageID());
	}

	@Test
	public void secondRequestListsTheEarlierAnalysisAndOpensIt() throws Exception {
		// An earlier analysis is inserted straight into the proxy, so getEarlierDocuments finds
		// it.
		CephFile acx = new CephFile();
		acx.setPatientID(2);
		acx.setDocumentID("A1");
		acx.setDocType(AxDocument.DOCUMENT_TYPE_ANALYSIS);
		acx.setFileName("A1.acx");
		acx.setFileType(AxFile.FILE_TYPE_ANALYSIS);
		acx.setDateCreated("20250101");
		acx.setData("first analysis".getBytes(StandardCharsets.UTF_8));
		m_Imaging.insertCephFile(acx);

		AxDocument earlier = m_Exchange.getEarlierDocuments().getFirst();
		// The target is the file name of the earlier document's analysis file, "A1.acx".
		String target = earlier.getFilesByFileType(AxFile.FILE_TYPE_ANALYSIS).getFirst().getFileName();
		AxCephResultXML result = m_Exchange.run(m_Image, new AxAction(AxAction.COMMAND_OPEN, target));
		assertEquals(result.getResultMessage(), AxCephResultXML.DATA_READY, result.getResultStatus());
		assertTrue(result.getResultMessage().startsWith("Opened A1.acx"));

		AxCeph sent = request().getAxCeph();
		assertEquals(AxAction.COMMAND_OPEN, sent.getAction().getCommand());
		assertEquals("A1.acx", sent.getAction().getTargetFileName());
		assertEquals("A1", sent.getDocuments().get(0).getId());
		// The stored bytes are written into the exchange folder under the file's name for the
		// program to open.
		assertEquals("first analysis", Files.readString(m_Tmp.getRoot().toPath().resolve("A1.acx")));
		// After the open run, the patient has two earlier documents.
		assertEquals(2, m_Exchange.getEarlierDocuments().size());
	}

	@Test
	public void programThatEndsOrNeverAnswersIsReported() throws Exception {
		// A command that exits at once without a reply yields AXCEPH_PROCESS_ENDED with "ended
		// without a result".
		System.setProperty("rx.axceph.command", "true");
		AxCephResultXML ended = m_Exchange.run(m_Image, new AxAction(AxAction.COMMAND_NEW, null));
		assertEquals(AxCephResultXML.AXCEPH_PROCESS_ENDED, ended.getResultStatus());
		assertTrue(ended.getResultMessage().contains("ended without a result"));

		// A command that runs but never replies makes run give up after more than
		// RxStatusXML.TIMEOUT with "did not respond".
		System.setProperty("rx.axceph.command", "sleep 600");
		long start = System.currentTimeMillis();
		AxCephResultXML gone = m_Exchange.run(m_Image, new AxAction(AxAction.COMMAND_NEW, null));
		assertEquals(AxCephResultXML.AXCEPH_PROCESS_ENDED, gone.getResultStatus());
		assertTrue(gone.getResultMessage().contains("did not respond"));
		assertTrue(System.currentTimeMillis() - start > RxStatusXML.TIMEOUT);
		// this program's heartbeat was written while waiting
		RxStatusXML own = new Persister().read(RxStatusXML.class, new File(m_Tmp.getRoot(), RxStatusXML.STATUS_XML));
		assertTrue(own.getStatusValue() - start >= RxStatusXML.INTERVAL);
	}

	@Test
	public void stalePassphraseGivesThePatientDataError() throws Exception {
		// The passphrase is built from yesterday's date in ddMMyyyy form, so it is encrypted with
		// the right key but belongs to the wrong day.
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("ddMMyyyy")) + "VENDORPW";
		String stale = TxtEncrypter.encryptUsingAES("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8),
				yesterday.getBytes(StandardCharsets.UTF_8));
		int before = images().size();
		// Starts cephprogram.CephAnalysisProgram on this JVM and classpath, with the stale
		// passphrase as its first argument.
		System.setProperty("rx.axceph.command", Paths.get(System.getProperty("java.home"), "bin", "java") + " -cp "
				+ System.getProperty("java.class.path") + " cephprogram.CephAnalysisProgram " + stale + " {folder}");
		AxCephResultXML result = m_Exchange.run(m_Image, new AxAction(AxAction.COMMAND_NEW, null));
		assertEquals(AxCephResultXML.ERROR_PATIENT_DATA, result.getResultStatus());
		assertEquals("Wrong passphrase", result.getResultMessage());
		assertTrue(AxCephExchange.getStatusText(result.getResultStatus()).contains("passphrase"));
		// On this error no image is added for the patient.
		assertEquals(before, images().size());
	}

	@Test
	public void filesByTypeAndTheirSuffixes() {
		AxDocument doc = new AxDocument();
		// Each row gives a file name, a file type and the suffix expected from getFileTypeSuffix;
		// "p.emf" as preview and "r.txt" as export report expect "".
		String[][] files = { { "Ceph.Image.JPG", AxFile.FILE_TYPE_IMAGE, "jpg" }, { "scan", "IMAGE", "scan" },
				{ "a.acx", AxFile.FILE_TYPE_ANALYSIS, "acx" }, { "s.acxs", AxFile.FILE_TYPE_SUPERIMPOSITION, "acxs" },
				{ "p.emf", AxFile.FILE_TYPE_PREVIEW, "" }, { "Report.PDF", AxFile.FILE_TYPE_EXPORT_REPORT, "pdf" },
				{ "r.png", AxFile.FILE_TYPE_EXPORT_REPORT, "png" }, { "r.txt", AxFile.FILE_TYPE_EXPORT_REPORT, "" },
				{ "v.acxvto", AxFile.FILE_TYPE_VTO, "acxvto" }, { "v.png", AxFile.FILE_TYPE_VTO_PREDICTION, "png" } };
		for (String[] f : files)
			doc.addFile(new AxFile(f[0], f[1], "", ""));
		for (AxFile f : doc.getFiles()) {
			for (String[] e : files) {
				if (e[0].equals(f.getFileName()))
					assertEquals(e[0], e[2], f.getFileTypeSuffix());
			}
		}
		// Looking up "Image" returns both image rows, in the order they were added.
		assertEquals(List.of("Ceph.Image.JPG", "scan"), names(doc.getFilesByFileType("Image")));
		assertEquals(List.of("Report.PDF", "r.png", "r.txt"), names(doc.getFilesByFileType(AxFile.FILE_TYPE_EXPORT_REPORT)));
		assertEquals(List.of("v.png"), names(doc.getFilesByFileType(AxFile.FILE_TYPE_VTO_PREDICTION)));
		// A type that no file carries gives an empty list, not null.
		assertEquals(List.of(), names(doc.getFilesByFileType("other")));
	}

	/**
	 * Query by example: only the patient ID is set, so all of patient 2's images are returned.
	 */
	private LinkedList<CImage> images() throws Exception {
		ImageInfo example = new ImageInfo();
		example.setPatientID(2);
		return m_Imaging.selectImages(example);
	}

	private AxCephRomexisXML request() throws Exception {
		// strict false makes Persister skip elements the class does not map instead of failing.
		return new Persister().read(AxCephRomexisXML.class,
				new File(m_Tmp.getRoot(), AxCephRomexisXML.INTEGRATION_XML), false);
	}

	/**
	 * Scans a's bounds only and returns at the first differing pixel; b must be at least as large
	 * as a.
	 */
	private static boolean differs(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return true;
			}
		}
		return false;
	}

	private static List<String> names(List<AxFile> files) {
		List<String> names = new LinkedList<String>();
		for (AxFile f : files)
			names.add(f.getFileName());
		return names;
	}
}
