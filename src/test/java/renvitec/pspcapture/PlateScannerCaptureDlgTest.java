package renvitec.pspcapture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belsatec.res.img.ResImg;
import romexis_lib_base.res.RxText;
import romexis_lib_base.types.RxSettings;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;
import sellemex.tools.ImageTools;
import sellemex.types.CImage;
import sellemex.types.CStudy;
import sellemex.types.CTemplateImage;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.PlanImage;
import vallanix.RxClient;

/**
 * Modules → PSP capture for Oskar Lind (patient 2, plan "Bitewings" of 4 plates) on the seed of
 * stubs/data, with the scanner stand-in writing into a scan folder under a fresh java.io.tmpdir.
 */
public class PlateScannerCaptureDlgTest {

	private static final long TIMEOUT_MS = 60000;

	@Rule
	public TemporaryFolder m_Tmp = new TemporaryFolder();

	private ImagingProxyImpl m_Imaging;
	private PlateScannerCaptureDlg m_Dlg;
	private PrintStream m_Err = System.err;

	@Before
	public void setUp() throws Exception {
		System.setProperty("java.io.tmpdir", m_Tmp.getRoot().getPath());
		m_Imaging = new ImagingProxyImpl(new File("stubs/data"));
	}

	@After
	public void close() throws Exception {
		System.setErr(m_Err);
		RxSettings.replaceGN(222, 1);
		RxSettings.replaceGN(226, 0);
		RxSettings.replaceGN(228, 0);
		SwingUtilities.invokeAndWait(() -> {
			if (m_Dlg != null && m_Dlg.m_PollTimer != null)
				m_Dlg.m_PollTimer.stop();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void aPlateIsSavedAsThePlansNextImageAndRegisteredInANewStudy() throws Exception {
		RxSettings.replaceGN(226, 2);
		RxSettings.replaceGN(228, 1);
		open();
		scan(1);

		CImage image = patientImages().getLast();
		assertEquals(35, image.getImageInfo().getPixelSize());
		// setting 222 = 1 (JPEG) converts nothing here: the row names the scanner's TIFF
		assertEquals("tif", image.getImageInfo().getImageFormat());
		assertEquals("226=2;228=1", image.getStringAttrib(ImageTools.ATTRIB_PREPROCESS_OPS));
		assertNotEquals(0, previewCentre() & 0xffffff);
		assertEquals(image.getImageID(), planImages().getFirst().getImageID());
		assertEquals(0, planImages().get(1).getImageID());
		CStudy study = study();
		assertTrue(study.getStudyID() > 0);
		assertTrue(study.getStudy().getStudyInstanceUID().startsWith("2.25."));
		CTemplateImage slot = study.getCTemplateImages().getFirst();
		assertEquals(image.getImageID(), slot.getCStudyImages().getFirst().getStudyImage().getImageID());
		assertTrue(m_Dlg.getTitle(), m_Dlg.getTitle().contains("Plan: Bitewings"));
	}

	@Test
	public void theRemainingPlatesCompleteThePlan() throws Exception {
		open();
		scan(1);
		SwingUtilities.invokeAndWait(() -> button(m_Dlg, RxText.L_DONE).doClick());
		assertFalse(m_Dlg.isShowing());

		open();
		for (int n = 2; n <= 4; n++)
			scan(n);
		assertEquals("All Images Scanned. Close App", onEdt(() -> m_Dlg.m_LabelStatus.getText()));
		CStudy study = study();
		for (int i = 0; i < 4; i++) {
			int imageID = planImages().get(i).getImageID();
			assertEquals(imageID, study.getCTemplateImages().get(i).getCStudyImages().getFirst().getStudyImage()
					.getImageID());
			assertEquals(study.getStudyID(), study.getCTemplateImages().get(i).getCStudyImages().getFirst()
					.getStudyImage().getStudyID());
		}
		SwingUtilities.invokeAndWait(() -> button(m_Dlg, RxText.L_DONE).doClick());
		assertFalse(m_Dlg.isShowing());
	}

	@Test
	public void withTheDicomFormatTheStoredImageIsTheDicomFileWithThePatientsName() throws Exception {
		open();
		RxSettings.replaceGN(222, 4);
		scan(1);

		CImage image = m_Imaging.readImage(patientImages().getLast().getImageID());
		assertEquals("dcm", image.getImageInfo().getImageFormat());
		byte[] data = image.getImageData();
		assertArrayEquals(Files.readAllBytes(new File(m_Tmp.getRoot(), "LastExp.dcm").toPath()), data);
		assertEquals("DICM", new String(data, 128, 4, StandardCharsets.US_ASCII));
		// (0010,0010) PN, length 10: the patient's name
		byte[] name = "\u0010\u0000\u0010\u0000PN\n\u0000Lind^Oskar".getBytes(StandardCharsets.US_ASCII);
		assertTrue(indexOf(data, name) > 0);
		// (0028,0030) DS, length 12: the pixel spacing in mm
		byte[] spacing = "\u0028\u0000\u0030\u0000DS\f\u00000.035\\0.035 ".getBytes(StandardCharsets.US_ASCII);
		assertTrue(indexOf(data, spacing) > 0);
		BufferedImage plate = ImageIO.read(new File("stubs/data/plate.png"));
		BufferedImage decoded = onEdt(() -> m_Dlg.m_SavedImage.getOrigImage());
		assertEquals(plate.getRGB(60, 70), decoded.getRGB(60, 70));
		assertEquals(plate.getRGB(200, 250), decoded.getRGB(200, 250));
		assertNotEquals(0, previewCentre() & 0xffffff);
	}

	@Test
	public void cancelWhileWaitingAsksNoKeepsTheDialogYesClosesIt() throws Exception {
		open();
		answerCancel(UIManager.getString("OptionPane.noButtonText"));
		assertTrue(m_Dlg.isShowing());
		answerCancel(UIManager.getString("OptionPane.yesButtonText"));
		waitFor(() -> !m_Dlg.isShowing(), "the dialog closed");
	}

	@Test
	public void aMissingImageFileInTheInfoLineIsLoggedAndNothingSaved() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		open();
		int before = patientImages().size();
		File info = new File(m_Dlg.m_scannedPathsInfoFile);
		Files.writeString(info.toPath(), info.getParent() + ";missing.tif\n");
		Files.writeString(new File(info.getPath() + ".flag").toPath(), "");

		waitFor(() -> log.toString().contains("File from scanner does not exist"), "the error logged");
		assertEquals(before, patientImages().size());
		assertEquals(0, planImages().getFirst().getImageID());
		assertEquals(0, study().getStudyID());
		assertTrue(onEdt(() -> m_Dlg.m_SavedImages.isEmpty()));
	}

	@Test
	public void anEmptyPlateFileIsReportedAndTheNextPlateIsSaved() throws Exception {
		open();
		int before = patientImages().size();
		File info = new File(m_Dlg.m_scannedPathsInfoFile);
		Files.writeString(new File(info.getParent(), "empty.tif").toPath(), "");
		Files.writeString(info.toPath(), info.getParent() + ";empty.tif\n");
		Files.writeString(new File(info.getPath() + ".flag").toPath(), "");

		AtomicReference<AbstractButton> ok = new AtomicReference<AbstractButton>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				for (Component c : all((Container) w, JOptionPane.class)) {
					if (w.isShowing() && ((JOptionPane) c).getMessage().toString().startsWith("Failed to save image to file"))
						ok.set(button((Container) w, UIManager.getString("OptionPane.okButtonText")));
				}
			}
			return ok.get() != null;
		}, "the error message");
		SwingUtilities.invokeAndWait(() -> ok.get().doClick());
		assertEquals(before, patientImages().size());
		assertEquals(0, planImages().getFirst().getImageID());
		assertEquals(0, study().getStudyID());

		scan(1);
		assertEquals(before + 1, patientImages().size());
		assertEquals(patientImages().getLast().getImageID(), planImages().getFirst().getImageID());
		assertEquals(1, study().getCTemplateImages().getFirst().getCStudyImages().size());
	}

	/*
	 * Starts the shell, chooses Oskar Lind, opens Modules → PSP capture and waits until the dialog
	 * waits for the scanner.
	 */
	private void open() throws Exception {
		File data = new File("stubs/data");
		RxClient client = new RxClient(new BaseProxyImpl(data), m_Imaging, new ResourceProxyImpl(data), 1, 1);
		AtomicReference<AbstractButton> item = new AtomicReference<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = client.createMainFrame();
			frame.setVisible(true);
			((JComboBox<?>) all(frame.getContentPane(), JComboBox.class).get(0)).setSelectedIndex(0);
			for (Component c : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
				if ("PSP capture".equals(((AbstractButton) c).getText()))
					item.set((AbstractButton) c);
			}
		});
		m_Dlg = null;
		SwingUtilities.invokeLater(() -> item.get().doClick()); // the dialog is modal
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof PlateScannerCaptureDlg && w.isShowing())
					m_Dlg = (PlateScannerCaptureDlg) w;
			}
			return m_Dlg != null && m_Dlg.m_LabelStatus.getText().startsWith("Waiting");
		}, "the dialog waiting for the scanner");
	}

	/*
	 * Clicks the scan button and waits until the plan counts n scanned images.
	 */
	private void scan(int n) throws Exception {
		SwingUtilities.invokeAndWait(() -> m_Dlg.m_ButtonScan.doClick());
		waitFor(() -> m_Dlg.getNtoNReady() == n && !m_Dlg.m_LabelStatus.getText().equals(ResImg.L_SAVING_IMAGE_TO_DATABASE),
				n + " images scanned");
	}

	/*
	 * Clicks Cancel and answers the confirmation with the button of the given text.
	 */
	private void answerCancel(String answer) throws Exception {
		String cancel = UIManager.getString("OptionPane.cancelButtonText");
		SwingUtilities.invokeLater(() -> button(m_Dlg, cancel).doClick()); // the confirmation is modal
		AtomicReference<AbstractButton> reply = new AtomicReference<AbstractButton>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && !all((Container) w, JOptionPane.class).isEmpty())
					reply.set(button((Container) w, answer));
			}
			return reply.get() != null;
		}, "the confirmation");
		SwingUtilities.invokeAndWait(() -> reply.get().doClick());
		waitFor(() -> !reply.get().isShowing(), "the confirmation closed");
	}

	private LinkedList<CImage> patientImages() throws Exception {
		ImageInfo example = new ImageInfo();
		example.setPatientID(2);
		return m_Imaging.selectImages(example);
	}

	private LinkedList<PlanImage> planImages() throws Exception {
		PlanImage example = new PlanImage();
		example.setPlanID(1);
		return m_Imaging.selectPlanImages(example);
	}

	private CStudy study() throws Exception {
		ImagingPlan example = new ImagingPlan();
		example.setPatientID(2);
		return m_Imaging.readStudy(m_Imaging.selectImagingPlans(example).getFirst().getPlan());
	}

	/* The colour at the centre of the preview as painted. */
	private int previewCentre() throws Exception {
		return onEdt(() -> {
			BufferedImage shot = new BufferedImage(m_Dlg.m_PreviewPanel.getWidth(), m_Dlg.m_PreviewPanel.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			m_Dlg.m_PreviewPanel.paint(shot.getGraphics());
			return shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2);
		});
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/* Polls the condition on the event thread until it holds. */
	private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (java.util.Arrays.equals(data, i, i + part.length, part, 0, part.length))
				return i;
		}
		return -1;
	}

	private static AbstractButton button(Container root, String text) {
		for (Component c : all(root, AbstractButton.class)) {
			if (text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
		}
		throw new AssertionError("no button " + text);
	}

	private static List<Component> all(Container root, Class<?> type) {
		List<Component> list = new ArrayList<Component>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				list.add(c);
			if (c instanceof Container)
				list.addAll(all((Container) c, type));
		}
		return list;
	}
}
