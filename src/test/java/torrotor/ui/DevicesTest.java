/*
 * Drives the jaw-tracking and hand-gesture controls of the planning window through button clicks
 * on the event thread, then checks the controller state, the status label and the records the
 * imaging server received. Each test opens a new module through PlanningModuleTest.openModule, on
 * a server whose insertRecord also appends to m_Stored, so stored recordings can be counted. After
 * each test the pm3dapi.frames property is cleared and every window is disposed. The recording
 * tests run in wall-clock time: they sleep, poll, or end with an empty invokeAndWait so queued UI
 * updates have run before the asserts read labels and buttons.
 */
package torrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import leapmotion.LeapMotionWindow;

import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.typesg.LocalSetting;

import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;

import sellemex.types.Record;

import torrotor.jawtracking.JawTrackingController;
import torrotor.module.ImageController;
import torrotor.module.Img3DModule;


/**
 * The devices of the 3D planning module (jaw tracker, hand-gesture device) through its toolbar, with
 * the stand-ins (libJT.so, Pm3DAPI, the Leap Motion window), on workstation 1 (tracker through the
 * X-ray unit).
 */
public class DevicesTest {

	/**
	 * Every Record the server was asked to insert, in call order; a test reads its size to tell
	 * whether, and how often, a recording was stored.
	 */
	private final List<Record> m_Stored = new ArrayList<Record>();
	private Img3DModule m_Module;
	private PlanningUI m_UI;

	@BeforeClass
	public static void loadMouseEvent() throws Exception {
		// Class.forName initializes the class here on the test thread, before any test shows a
		// window.
		Class.forName(MouseEvent.class.getName());
	}

	@Before
	public void openModuleFromMenu() throws Exception {
		File data = new File("stubs/data");
		// The override appends the argument before delegating, so the record still reaches the
		// server and m_Stored holds the same object the server got.
		ImagingProxyImpl server = new ImagingProxyImpl(data) {
			@Override
			public synchronized Record insertRecord(Record record) throws Exception {
				m_Stored.add(record);
				return super.insertRecord(record);
			}
		};
		// openModule returns null if no visible module frame appears, and the cast on the next
		// line then yields a null m_Module.
		m_Module = PlanningModuleTest.openModule(new BaseProxyImpl(data), server);
		m_UI = (PlanningUI) m_Module.m_CurrentUI;
	}

	@After
	public void close() {
		// Cleared here as well as inside the test, so an assertion that fails mid-test cannot
		// leave the property set for the next one.
		System.clearProperty("pm3dapi.frames");
		// Window.getWindows includes dialogs and the gesture window, so those are disposed too,
		// not only frames.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void recordingForTwoSecondsMovesThePreviewAndStoresThePoses() throws Exception {
		// The first click starts recording and shows the jaw preview; the second click stops it,
		// which should store exactly one record.
		click(m_UI.m_RecordButton);
		assertTrue(m_UI.m_JawPreview.isVisible());
		// The preview raster is copied after one second and compared after the next; equal bytes
		// would mean the preview did not move.
		Thread.sleep(1000);
		byte[] first = previewBytes();
		Thread.sleep(1000);
		assertFalse(Arrays.equals(first, previewBytes()));
		click(m_UI.m_RecordButton);

		assertFalse(m_Module.m_JawTrackingController.isRecording());
		assertEquals(1, m_Stored.size());
		Record rec = m_Stored.get(0);
		assertEquals(101, rec.getTarget3dId());
		int n = rec.getTimes().size();
		// The bound is loose because the pose count depends on how many frames arrive in about two
		// seconds of real time.
		assertTrue("poses " + n, n >= 2 && n <= 45);
		assertEquals(n, rec.getUpperPoses().size());
		// The first lower-jaw pose compared with the middle one within 1e-6 shows that the lower
		// jaw moved during the recording.
		assertFalse(rec.getLowerPoses().get(0).epsilonEquals(rec.getLowerPoses().get(n / 2), 1e-6));
		assertEquals("Recording 1 stored: " + n + " poses.", m_UI.m_JawStatus.getText());
	}

	/** The wrapper deinitializes itself when the camera stream stops, the controller then again (S94). */
	@Test
	public void lostCameraStreamEndsTheRecordingWithTheStatusShown() throws Exception {
		// With the property at 10 the camera stream ends early; the loop then waits up to 60 × 50
		// ms = 3 s for the controller to stop by itself.
		System.setProperty("pm3dapi.frames", "10");
		click(m_UI.m_RecordButton);
		for (int i = 0; i < 60 && m_Module.m_JawTrackingController.isRecording(); i++)
			Thread.sleep(50);
		// The empty task runs after any UI updates the controller queued, so the label and button
		// below show their final state.
		SwingUtilities.invokeAndWait(() -> { });

		assertFalse(m_Module.m_JawTrackingController.isRecording());
		assertEquals(1, m_Module.m_JawTrackingController.getRecordingStatus());
		assertEquals("Jaw tracking error 1: could not connect to the cameras", m_UI.m_JawStatus.getText());
		assertFalse(m_UI.m_RecordButton.isSelected());
		assertTrue(m_Stored.isEmpty());

		// With the property cleared the next start must succeed, proving the controller can record
		// again after the lost stream.
		System.clearProperty("pm3dapi.frames");
		click(m_UI.m_RecordButton);
		assertTrue(m_Module.m_JawTrackingController.isRecording());
		click(m_UI.m_RecordButton);
		assertEquals(1, m_Stored.size());
	}

	@Test
	public void closingTheModuleEndsTheRecordingSoTheReopenedModuleRecords() throws Exception {
		click(m_UI.m_RecordButton);
		// dispose runs on the event thread as a window close would; it must stop the running
		// recording, or the reopened module could not start its own.
		SwingUtilities.invokeAndWait(m_Module::dispose);
		assertFalse(m_Module.m_JawTrackingController.isRecording());
		// Calling the @Before method again replaces m_Module and m_UI; m_Stored is kept, so the
		// count below covers both modules.
		openModuleFromMenu();
		click(m_UI.m_RecordButton);
		assertTrue(m_UI.m_JawStatus.getText(), m_Module.m_JawTrackingController.isRecording());
		click(m_UI.m_RecordButton);
		assertEquals(1, m_Stored.size());
	}

	@Test
	public void missingCalibrationFileIsToldByItsStatus() throws Exception {
		LocalSetting calibration = new LocalSetting();
		calibration.setSKey(JawTrackingController.LS_JAW_TRACKING_CALIBRATION_FILE);
		calibration.setStringValue("stubs/data/missing.cal");
		// replaceSetting points the calibration key at a missing file; the finally block sets the
		// value back to null on the same object so later tests get no path.
		CLocalSettings.replaceSetting(calibration);
		try {
			click(m_UI.m_RecordButton);
		} finally {
			calibration.setStringValue(null);
		}
		assertFalse(m_Module.m_JawTrackingController.isRecording());
		assertEquals("Jaw tracking could not start: Jaw tracking error 3: could not open the calibration file",
				m_UI.m_JawStatus.getText());
	}

	@Test
	public void simulatedRecordingIsStoredWithAboutAHundredPoses() throws Exception {
		// The assertions follow directly on the click, so the simulated recording must be stored
		// before its click handler returns.
		click(m_UI.m_SimulatedButton);
		assertEquals(1, m_Stored.size());
		assertEquals(101, m_Stored.get(0).getTarget3dId());
		assertEquals(101, m_Stored.get(0).getLowerPoses().size());
		assertEquals("Recording 1 stored: 101 poses.", m_UI.m_JawStatus.getText());
	}

	@Test
	public void leapMotionSwipesStepThroughSavedViewsPalmUpResetsOpenHandTurns() throws Exception {
		click(m_UI.m_LeapMotionButton);
		// leap stays null if no gesture window is showing, and the first gesture call then throws.
		LeapMotionWindow leap = null;
		for (Window w : Window.getWindows())
			if (w instanceof LeapMotionWindow && w.isShowing())
				leap = (LeapMotionWindow) w;
		ImageController image = m_Module.m_ImageController;

		// Swipes step through the saved views and wrap: forward from the start gives Front (tilt
		// 0.35), then Left (rotation 1.5708); back returns to Front, and back again wraps to Right
		// (rotation -1.5708).
		gesture(leap, "Swipe forward");
		assertEquals(0.35, image.getRendTilt(), 1e-9); // Front
		gesture(leap, "Swipe forward");
		assertEquals(1.5708, image.getRendRotation(), 1e-9); // Left
		gesture(leap, "Swipe back");
		assertEquals(0, image.getRendRotation(), 1e-9);
		assertEquals(0.35, image.getRendTilt(), 1e-9);
		gesture(leap, "Swipe back");
		assertEquals(-1.5708, image.getRendRotation(), 1e-9); // wraps to Right

		// Palm up resets rotation and tilt to 0; each open-hand gesture then turns by 0.4, right
		// making the rotation negative and up making the tilt positive.
		gesture(leap, "Palm up");
		assertEquals(0, image.getRendRotation(), 1e-9);
		assertEquals(0, image.getRendTilt(), 1e-9);
		gesture(leap, "Open hand right");
		gesture(leap, "Open hand up");
		assertEquals(-0.4, image.getRendRotation(), 1e-6);
		assertEquals(0.4, image.getRendTilt(), 1e-6);
	}

	// ---------------------------------------

	private static void click(AbstractButton b) throws Exception {
		// invokeAndWait makes the caller wait until the button's listeners have run on the event
		// thread.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private static void gesture(LeapMotionWindow leap, String text) throws Exception {
		// Only direct children of the content pane are searched; every button with the text is
		// clicked.
		for (Component c : leap.getContentPane().getComponents())
			if (c instanceof JButton && ((JButton) c).getText().equals(text))
				click((JButton) c);
	}

	private byte[] previewBytes() throws Exception {
		// The one-element array carries the copy out of the lambda; clone takes a snapshot, so the
		// later comparison sees two states of the preview rather than one live array.
		byte[][] copy = new byte[1][];
		SwingUtilities.invokeAndWait(() -> copy[0] = ((DataBufferByte) m_Module.m_JawTrackingController
				.getPreviewImages()[0].getRaster().getDataBuffer()).getData().clone());
		return copy[0];
	}
}
