/*
 * Tests drive the 3D module's user-settings and data-range dialogs through their Swing components,
 * then check the controller, the rendered views and the local settings stored on the stub server.
 * Each test opens the module afresh against the shared base proxy, and the @After method disposes
 * every window so later tests start without leftover dialogs. Helpers find rows, buttons and popup
 * cells by label text or layout position. stored() reads a setting back through
 * selectLocalSettings for workstation 1, and -1 means none. The restart test calls close() and
 * openModule() itself to reopen the module against the same server.
 */
package torrotor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belsatec.res.ResBase;
import belsatec.ui.GridSelectionDlg;

import romexis_lib_base.typesg.LocalSetting;

import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;

import torrotor.module.Img3DModule;
import torrotor.panoramic.ActionController;
import torrotor.panoramic.CubeDividerDlg;
import torrotor.panoramic.UserSettingsDlg;
import torrotor.res.ResImg3D;


/**
 * The 3D module's user settings and data range, opened from its toolbar as Modules → 3D planning
 * shows it. One server for the class: the local settings cache is static.
 */
public class UserSettingsTest {

	private static final File DATA = new File("stubs/data");
	private static final String KEY = Img3DModule.UI_KEY;
	private static BaseProxyImpl s_Base;
	private PlanningUI m_UI;
	private ActionController m_Controller;

	@BeforeClass
	public static void startServer() throws Exception {
		Class.forName(MouseEvent.class.getName());
		s_Base = new BaseProxyImpl(DATA);
	}

	@Before
	public void openModule() throws Exception {
		// Each test gets a new imaging proxy but the shared base proxy, so a reopened module reads
		// back the settings stored before it.
		m_UI = (PlanningUI) PlanningModuleTest.openModule(s_Base, new ImagingProxyImpl(DATA)).m_CurrentUI;
		m_Controller = m_UI.m_Controller;
	}

	@After
	public void close() {
		// Popups and dialogs count as windows too, so none is left for the window searches of
		// openGrid and openDataRange in the next test.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void overlayRowsSwitchTheControllerAndTheMaskIsKeptAfterARestart() throws Exception {
		UserSettingsDlg dlg = openUserSettings();
		// The assertions compare against the state after the click, whatever the row's state was
		// at the start.
		boolean rulers = click(dlg, ResImg3D.L_RULERS);
		assertEquals(rulers, m_Controller.isOverlayShown(KEY, ActionController.OVERLAY_SCALE));
		boolean mirror = click(dlg, ResImg3D.L_MIRROR_CROSS_SECTIONS);
		assertEquals(mirror, m_Controller.isOverlayShown("CC", ActionController.OVERLAY_MIRROR));
		boolean extension = click(dlg, ResImg3D.L_SHOW_IMPLANT_EXTENSION);
		assertEquals(extension, m_Controller.isOverlayShown(KEY, ActionController.OVERLAY_IMPLANT_EXTENSION));
		button(dlg, ResBase.L_OK).doClick();
		assertFalse(dlg.isVisible());
		// Mask 0x20401 keeps bits 0, 10 and 17 of setting 520: bit 0 is rulers, bit 10 is mirror,
		// and bit 17 is set when the extension is hidden. For example, rulers on, mirror off and
		// extension shown expect 1.
		assertEquals((rulers ? 1 : 0) | (mirror ? 1 << 10 : 0) | (extension ? 0 : 1 << 17), stored(520) & 0x20401);

		// A restart: all windows go, and the module reopens on the same server, so the overlay
		// state must come from setting 520.
		close();
		openModule();
		assertEquals(rulers, m_Controller.isOverlayShown(KEY, ActionController.OVERLAY_SCALE));
		assertEquals(mirror, m_Controller.isOverlayShown("CC", ActionController.OVERLAY_MIRROR));
		assertEquals(extension, m_Controller.isOverlayShown(KEY, ActionController.OVERLAY_IMPLANT_EXTENSION));
		// The reopened module's dialog shows the stored extension state as well.
		assertEquals(extension, box(openUserSettings(), ResImg3D.L_SHOW_IMPLANT_EXTENSION).isSelected());
	}

	@Test
	public void overlayRowsChangeWhatTheirViewsDraw() throws Exception {
		UserSettingsDlg dlg = openUserSettings();
		// CA and CP get two cells each before any row is clicked.
		m_Controller.setGridSize(2, 1, "CA");
		m_Controller.setGridSize(2, 1, "CP");
		// Each row is a label and the view it should change. A third element marks a row that is
		// turned back on after its check.
		String[][] rows = { { ResImg3D.L_RULERS, "CA", "on" }, { ResImg3D.L_RULER_IN_MILLIMETERS, "CA" }, { ResImg3D.L_VALUES, "CA" },
				{ ResImg3D.L_AXIAL_LINE, "CP" }, { ResImg3D.L_SECONDARY_AXIAL_LINES, "CC" }, { ResImg3D.L_PANORAMIC_LINE, "CA" },
				{ ResImg3D.L_SECONDARY_PANORAMIC_LINES, "CA" }, { ResImg3D.L_PANORAMIC_CONTOUR, "CA" },
				{ ResImg3D.L_CROSS_SECTION_LINES, "CA", "on" }, { ResImg3D.L_SHOW_EVERY_FIFTH_SECTION, "CP" },
				{ ResImg3D.L_CROSS_SECTION_LABELS, "CA" }, { ResImg3D.L_MIRROR_CROSS_SECTIONS, "CC" } };
		for (String[] row : rows) {
			BufferedImage before = PlanningModuleTest.image(m_UI.getView(row[1]));
			click(dlg, row[0]);
			// Any pixel that differs counts as a change. The row label is the failure message.
			assertFalse(row[0], Arrays.equals(pixels(before), pixels(PlanningModuleTest.image(m_UI.getView(row[1])))));
			// the rows after it draw on the rulers and the cross-section lines
			if (row.length > 2 && !box(dlg, row[0]).isSelected())
				click(dlg, row[0]);
		}
	}

	@Test
	public void gridPopupsSetTheLabelTheControllerAndTheDefault() throws Exception {
		UserSettingsDlg dlg = openUserSettings();
		String[] keys = { "CA", "CP", "CC" };
		// The grid buttons come in CA, CP, CC order, and settings 521 to 523 follow that order.
		for (int i = 0; i < 3; i++) {
			JButton grid = gridButtons(dlg).get(i);
			grid.doClick();
			assertTrue(dlg.getGlassPane().isVisible());
			// Column 3, row 2 gives the label "2 x 3" (rows x columns), the controller size {3, 2}
			// and the stored value 3 * 100 + 2 = 302.
			press(cell(openGrid(), 3, 2));
			assertEquals("2 x 3", grid.getText());
			assertArrayEquals(new int[] { 3, 2 }, m_Controller.getGridSize(keys[i]));
			assertEquals(302, stored(521 + i));
			assertNull(openGrid());
			assertFalse(dlg.getGlassPane().isVisible());
		}
	}

	@Test
	public void cancelledGridPickChangesNothing() throws Exception {
		UserSettingsDlg dlg = openUserSettings();
		JButton grid = gridButtons(dlg).get(0);
		String label = grid.getText();
		int[] size = m_Controller.getGridSize("CA");
		grid.doClick();
		GridSelectionDlg popup = openGrid();
		// The press goes to the cells container itself, which cell() searches, and not to any
		// cell, so nothing is chosen and the popup stays open.
		press((Container) ((Container) popup.getContentPane().getComponent(0)).getComponent(1));
		assertEquals(label, grid.getText());
		assertArrayEquals(size, m_Controller.getGridSize("CA"));
		assertTrue(popup.isVisible());
		assertTrue(dlg.getGlassPane().isVisible());
	}

	@Test
	public void gridButtonClosingThePanoramicOrCrossSectionPopupHidesTheGlassPane() throws Exception {
		UserSettingsDlg dlg = openUserSettings();
		// These are the CP and CC buttons. A second click on the same button closes its popup.
		for (JButton grid : gridButtons(dlg).subList(1, 3)) {
			grid.doClick();
			assertTrue(dlg.getGlassPane().isVisible());
			grid.doClick();
			assertNull(openGrid());
			assertFalse(dlg.getGlassPane().isVisible());
		}
	}

	@Test
	public void sliceSlidersAdjustTheControllerAndStoreTheDefaultOnRelease() throws Exception {
		List<IconSlider> sliders = PlanningModuleTest.find(openUserSettings(), IconSlider.class);
		// Index i of keys, settings and values describes slider i, the seven slice sliders in
		// dialog order.
		String[] keys = { "CA", "CA", "CP", "CP", "CC", "CC", "CC" };
		int[] settings = { 524, 527, 525, 528, 526, 529, 530 };
		List<ToDoubleFunction<String>> values = List.of(m_Controller::getDistance, m_Controller::getThickness,
				m_Controller::getDistance, m_Controller::getPanoramaThickness, m_Controller::getDistance,
				m_Controller::getThickness, m_Controller::getSectionWidth);
		for (int i = 0; i < 7; i++) {
			JSlider slider = sliders.get(i).m_Slider;
			int before = stored(settings[i]);
			// The new value always differs from the current one, so the slider fires a change. For
			// example, minimum 1 and value 6 gives 7; any other value gives 6.
			int value = slider.getMinimum() + (slider.getValue() == slider.getMinimum() + 5 ? 6 : 5);
			slider.setValueIsAdjusting(true);
			slider.setValue(value);
			// The controller holds the slider value divided by 10, so 15 becomes 1.5, while the
			// stored setting stays unchanged during the drag.
			assertEquals(value / 10.0, values.get(i).applyAsDouble(keys[i]), 1e-9);
			assertEquals(before, stored(settings[i]));
			// The setting is written only when the drag ends.
			slider.setValueIsAdjusting(false);
			assertEquals(value, stored(settings[i]));
		}
	}

	@Test
	public void crossSectionWidthChangesThe3DViewsSectionWhileTheSliderMoves() throws Exception {
		JSlider width = PlanningModuleTest.find(openUserSettings(), IconSlider.class).get(6).m_Slider;
		// Cyan pixels of the 3D view as it is drawn now, before the width changes.
		int section = PlanningModuleTest.count(PlanningModuleTest.shot3D(m_UI, shot -> true), 0x00ffff);
		SwingUtilities.invokeAndWait(() -> {
			width.setValueIsAdjusting(true);
			// The slider jumps to the end farther from its value, which gives the largest change.
			// For example, min 0, max 100 and value 70 gives 0. It is never released, so the view
			// must follow during the drag.
			width.setValue(width.getValue() > (width.getMinimum() + width.getMaximum()) / 2 ? width.getMinimum() : width.getMaximum());
		});
		// The count must differ by more than 20 pixels in some later shot.
		assertNotNull(PlanningModuleTest.shot3D(m_UI, shot -> Math.abs(PlanningModuleTest.count(shot, 0x00ffff) - section) > 20));
	}

	@Test
	public void implantSlidersStoreLocalSettings507To510AndReachTheController() throws Exception {
		List<IconSlider> sliders = PlanningModuleTest.find(openUserSettings(), IconSlider.class);
		// Sliders 7 to 10 follow the seven slice sliders. Without a drag flag, each value is
		// stored at once and reaches the controller divided by 10, so 45 becomes 4.5.
		sliders.get(7).m_Slider.setValue(45);
		sliders.get(8).m_Slider.setValue(25);
		sliders.get(9).m_Slider.setValue(310);
		sliders.get(10).m_Slider.setValue(55);
		assertEquals(45, stored(507));
		assertEquals(25, stored(508));
		assertEquals(310, stored(509));
		assertEquals(55, stored(510));
		assertEquals(4.5, m_Controller.getSafetyDistanceImpToImp(), 1e-9);
		assertEquals(2.5, m_Controller.getSafetyDistanceImpToNerve(), 1e-9);
		assertEquals(31.0, m_Controller.getExtensionLength(), 1e-9);
		assertEquals(5.5, m_Controller.getExtensionDiameter(), 1e-9);
	}

	@Test
	public void dataRangeOkHandsTheDraggedRangeOnAndCancelLeavesIt() throws Exception {
		dataRangeByOk(50, 200);
		assertArrayEquals(new int[] { 50, 200 }, m_Controller.getDataRange(KEY));

		// The reopened dialog starts from the range set by OK, so the lower slider shows 50.
		CubeDividerDlg again = openDataRange();
		SwingUtilities.invokeAndWait(() -> {
			List<JSlider> sliders = PlanningModuleTest.find(again, JSlider.class);
			assertEquals(50, sliders.get(0).getValue());
			sliders.get(0).setValue(120);
			// A window-closing event closes the dialog without OK, the same path as the title-bar
			// close.
			again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(again.isVisible());
		// The drag to 120 is discarded.
		assertArrayEquals(new int[] { 50, 200 }, m_Controller.getDataRange(KEY));
	}

	@Test
	public void axialViewAndThe3DBoxKeepToTheDataRange() throws Exception {
		AbstractSlicePanel axial = m_UI.getView("CA");
		// Index 260 lies above the range set next, so it shows the clamping.
		SwingUtilities.invokeAndWait(() -> axial.setIndex(260));
		int whole = boxRows(PlanningModuleTest.shot3D(m_UI, shot -> true));
		dataRangeByOk(60, 240);
		SwingUtilities.invokeAndWait(() -> {
			// The index set before is pulled down to the new maximum, and a later one below the
			// range is raised to the minimum.
			assertEquals(240, axial.getIndex());
			axial.setIndex(10);
			assertEquals(60, axial.getIndex());
		});
		// Some later shot must draw the box on fewer rows than the full-range shot.
		assertNotNull(PlanningModuleTest.shot3D(m_UI, shot -> boxRows(shot) < whole));
	}

	/** The rows of the 3D view that show its box (grey). */
	private static int boxRows(BufferedImage shot) {
		// A row counts once, at its first grey pixel, because of the break. The mask drops alpha
		// before the compare.
		int rows = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if ((shot.getRGB(x, y) & 0xffffff) == 0x808080) {
					rows++;
					break;
				}
		return rows;
	}

	@Test
	public void everyPanoramicCellReadsItsOffsetAxialCellsTheirNumber() {
		m_Controller.setGridSize(2, 1, "CP");
		m_Controller.setGridSize(2, 1, "CA");
		AbstractSlicePanel cp = m_UI.getView("CP"), ca = m_UI.getView("CA");
		// the second cell as the first: "Panoramic <offset> mm"
		assertEquals(cp.getLabel(cp.getCellIndices()[1]), cp.getCellLabel(1, cp.getCellIndices()[1]));
		// Axial cells are numbered from 1, so cell index 41 reads "42".
		assertEquals(String.valueOf(ca.getCellIndices()[1] + 1), ca.getCellLabel(1, ca.getCellIndices()[1]));
	}

	@Test
	public void dataRangeOfThreeSlicesOrFewerDisablesOk() throws Exception {
		CubeDividerDlg dlg = openDataRange();
		SwingUtilities.invokeAndWait(() -> {
			List<JSlider> sliders = PlanningModuleTest.find(dlg, JSlider.class);
			JButton ok = button(dlg, ResBase.L_OK);
			sliders.get(0).setValue(100);
			// The upper slider holds 299 minus the top slice, so this sets a range of 100 to 104,
			// a difference of 4, and OK stays enabled.
			sliders.get(1).setValue(299 - 104);
			assertTrue(ok.isEnabled());
			// A top slice of 103 makes the difference 3, which disables OK.
			sliders.get(1).setValue(299 - 103);
			assertFalse(ok.isEnabled());
			dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
		});
		// Closing without OK leaves the controller with no data range.
		assertNull(m_Controller.getDataRange(KEY));
	}

	// ---------------------------------------

	private UserSettingsDlg openUserSettings() {
		// The toolbar button must show the same dialog object that the UI holds.
		button(m_UI.getBasePanel(), ResImg3D.L_USER_SETTINGS).doClick();
		assertTrue(m_UI.m_UserSettingsDlg.isShowing());
		return m_UI.m_UserSettingsDlg;
	}

	/** Data range: the sliders dragged to the slices from the top, then OK. */
	private void dataRangeByOk(int min, int max) throws Exception {
		CubeDividerDlg dlg = openDataRange();
		SwingUtilities.invokeAndWait(() -> {
			List<JSlider> sliders = PlanningModuleTest.find(dlg, JSlider.class);
			sliders.get(0).setValue(min);
			// The second slider counts from the top, so max 200 becomes 299 - 200 = 99.
			sliders.get(1).setValue(299 - max);
			button(dlg, ResBase.L_OK).doClick();
		});
	}

	private CubeDividerDlg openDataRange() throws InterruptedException {
		// The click is queued on the event thread, so this thread goes on to poll for the dialog.
		SwingUtilities.invokeLater(() -> button(m_UI.getBasePanel(), ResImg3D.L_DATA_RANGE).doClick());
		// The loop polls 100 times, 50 ms apart, about five seconds in all. isShowing skips
		// disposed dialogs left from earlier tests.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof CubeDividerDlg && w.isShowing())
					return (CubeDividerDlg) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no data-range dialog");
	}

	/** The check box of the overlay row clicked; its new state. */
	private static boolean click(Container root, String row) {
		JCheckBox box = box(root, row);
		// doClick toggles the box and fires its listeners, as a user click does.
		box.doClick();
		return box.isSelected();
	}

	private static JCheckBox box(Container root, String row) {
		// The row's check box is the first one in the label's parent. A missing label fails with
		// the row text.
		for (JLabel label : PlanningModuleTest.find(root, JLabel.class))
			if (row.equals(label.getText()))
				return PlanningModuleTest.find(label.getParent(), JCheckBox.class).get(0);
		throw new AssertionError(row);
	}

	private static JButton button(Container root, String text) {
		for (JButton b : PlanningModuleTest.find(root, JButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError(text);
	}

	/** The grid buttons of CA, CP and CC. */
	private static List<JButton> gridButtons(Container root) {
		List<JButton> buttons = new ArrayList<JButton>();
		// Grid buttons are known by labels such as "2 x 3", and they keep the order of find().
		for (JButton b : PlanningModuleTest.find(root, JButton.class))
			if (b.getText().matches("\\d+ x \\d+"))
				buttons.add(b);
		return buttons;
	}

	private static GridSelectionDlg openGrid() {
		for (Window w : Window.getWindows())
			if (w instanceof GridSelectionDlg && w.isVisible())
				return (GridSelectionDlg) w;
		return null;
	}

	/** The popup's cell of the column and row (from 1). */
	private static Component cell(GridSelectionDlg popup, int col, int row) {
		// The second child of the popup's first content component holds the cells, laid out by
		// GridBagLayout.
		Container cells = (Container) ((Container) popup.getContentPane().getComponent(0)).getComponent(1);
		GridBagLayout layout = (GridBagLayout) cells.getLayout();
		for (Component c : cells.getComponents())
			if (layout.getConstraints(c).gridx == col - 1 && layout.getConstraints(c).gridy == row - 1)
				return c;
		throw new AssertionError(col + "," + row);
	}

	private static void press(Component c) {
		// A press at (2, 2) with click count 1 goes straight to the component, past the event
		// queue.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
	}

	private static int[] pixels(BufferedImage image) {
		// The array holds every pixel row by row, with scan size equal to the width, for
		// Arrays.equals.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** The value of this workstation's local setting on the server, -1 if none. */
	private static int stored(int key) throws Exception {
		// Query by example, keyed by workstation 1 and the setting key. Only the first match is
		// read.
		LocalSetting example = new LocalSetting();
		example.setClientWsID(1);
		example.setSKey(key);
		LinkedList<LocalSetting> found = s_Base.selectLocalSettings(example);
		return found.isEmpty() ? -1 : found.getFirst().getIntValue();
	}
}
