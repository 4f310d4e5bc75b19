/*
 * Opens the 3D planning module through the Modules menu of a client shell built on proxies that
 * read stubs/data, then checks the nerve and jaw browser rows, the abutments in the slice views,
 * the overlay switches and the rendered 3D view against what the imaging server has stored. Each
 * test gets a new module from openModuleFromMenu, and all frames are disposed afterwards. Tests
 * that touch the slice views or the plan run inside onEdt; 3D checks go through shot3D, which
 * polls an off-screen render until it holds still and matches. The lookup helpers query m_Server
 * with example objects; the tests expect status 3 after a delete and 1 before it.
 */
package torrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Screen3D;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.j3d.utils.universe.SimpleUniverse;

import belsatec.implant.ImplantActionController;
import belsatec.res.ResBase;

import facescanner.OffScreenCanvas3D;

import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;

import sellemex.types.CAbutmentLib;
import sellemex.types.CAnnotation;
import sellemex.typesg.Abutment;
import sellemex.typesg.Annotation;
import sellemex.typesg.SurfaceOverlay;

import torrotor.implant.AbutmentModel;
import torrotor.implant.NervePropertiesDlg;
import torrotor.implant.PlanController;
import torrotor.module.Img3DModule;
import torrotor.panoramic.ActionController;
import torrotor.res.ResImg3D;

import vallanix.RxClient;

/**
 * The 3D planning module as Modules → 3D planning opens it, against the server stand-in's proxies.
 */
public class PlanningModuleTest {

	/**
	 * Kept so the lookup helpers query the same server the module writes to.
	 */
	private ImagingProxyImpl m_Server;
	private Img3DModule m_Module;
	private PlanningUI m_UI;

	/** Loaded before any window shows, else this thread and the X event thread can deadlock over it. */
	@BeforeClass
	public static void loadMouseEvent() throws Exception {
		Class.forName(MouseEvent.class.getName());
	}

	@Before
	public void openModuleFromMenu() throws Exception {
		File data = new File("stubs/data");
		m_Server = new ImagingProxyImpl(data);
		m_Module = openModule(new BaseProxyImpl(data), m_Server);
		m_UI = (PlanningUI) m_Module.m_CurrentUI;
	}

	/** Modules → 3D planning in a shell on the given server objects; the module that opens. */
	static Img3DModule openModule(BaseProxyImpl base, ImagingProxyImpl server) throws Exception {
		// createMainFrame builds the shell's window; its menu 0 is searched for the 3D planning
		// item.
		RxClient client = new RxClient(base, server, new ResourceProxyImpl(new File("stubs/data")), 1, 1);
		JMenu modules = client.createMainFrame().getJMenuBar().getMenu(0);
		// Each item with the 3D planning label is clicked; the module is then looked up among all
		// visible frames, so null means no module opened.
		for (int i = 0; i < modules.getItemCount(); i++)
			if (modules.getItem(i).getText().equals(ResImg3D.L_PLANNING_3D))
				modules.getItem(i).doClick();
		for (Frame f : Frame.getFrames())
			if (f instanceof Img3DModule && f.isVisible())
				return (Img3DModule) f;
		return null;
	}

	@After
	public void close() {
		// Frames only, since disposing a window also disposes the windows it owns.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void opensPatientsImageWithNervesAndJawObjects() throws Exception {
		// texts sorts the labels, so the expected strings are in alphabetical order, not row
		// order.
		assertEquals(101, m_Module.m_ImageController.getImage().getImageID());
		assertEquals("[02.50 mm - Left mandibular canal, 03.00 mm - Right mandibular canal]",
				texts(m_UI.m_NerveBrowser));
		assertEquals(new Color(0xffd700), row(m_UI.m_NerveBrowser, 1).m_Color);
		assertEquals(new Color(0xff8c00), row(m_UI.m_NerveBrowser, 2).m_Color);
		assertEquals("[Lower jaw, Lower jaw markers, Upper jaw, Upper jaw markers]", texts(m_UI.m_JawBrowser));
		assertEquals(new Color(0xe6d2aa), row(m_UI.m_JawBrowser, 1).m_Color);
		assertEquals(new Color(0x00c000), row(m_UI.m_JawBrowser, 3).m_Color);
	}

	@Test
	public void nervesActivateEditRecolourHideAndDelete() throws Exception {
		NerveObjectBrowserGroup nerves = m_UI.m_NerveBrowser;
		// elementSelected makes row 1 the active nerve; its label turns bold and row 2's does not.
		nerves.elementSelected(1);
		assertTrue(row(nerves, 1).m_Label.getFont().isBold());
		assertFalse(row(nerves, 2).m_Label.getFont().isBold());

		// Queued without waiting, so this thread stays free to find the dialog and press OK while
		// it is showing.
		SwingUtilities.invokeLater(() -> nerves.onElementProperties(2));
		NervePropertiesDlg dlg = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			find(dlg, JTextField.class).get(0).setText("Right canal");
			// 3.5 mm is stored as annotation size 350 and shown as "03.50 mm" in the label.
			find(dlg, JSpinner.class).get(0).setValue(3.5);
			dlg.setColor(Color.RED);
			for (JButton b : find(dlg, JButton.class))
				if (ResBase.L_OK.equals(b.getText()))
					b.doClick();
		});
		assertEquals("03.50 mm - Right canal", row(nerves, 2).m_Label.getText());
		assertTrue(row(nerves, 2).m_Label.getFont().isBold());
		// Looked up with status 1; after a delete the same id is found with status 3.
		Annotation stored = nerve(2, 1);
		assertEquals("Right canal", stored.getAnnotationText());
		assertEquals(350, stored.getAnnotationSize());
		assertEquals(Color.RED.getRGB(), stored.getAnnotationColor());

		// allSelected(true) selects every row, so the colour reaches both rows and both stored
		// annotations.
		nerves.allSelected(true);
		nerves.colorOfSelectedChanged(Color.GREEN);
		assertEquals(Color.GREEN, row(nerves, 1).m_Color);
		assertEquals(Color.GREEN.getRGB(), nerve(1, 1).getAnnotationColor());
		assertEquals(Color.GREEN.getRGB(), nerve(2, 1).getAnnotationColor());

		// The tool row's eye hides every nerve; the stored visibility then reads 1, and 2 once
		// shown again.
		nerves.eyeSelected(false);
		assertFalse(nerves.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(1, nerve(1, 1).getVisibility());
		nerves.eyeSelected(true);
		assertTrue(nerves.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(2, nerve(2, 1).getVisibility());

		// The row goes, but the stored annotation stays with status 3.
		nerves.deleteElement(1);
		assertEquals("[03.50 mm - Right canal]", texts(nerves));
		assertEquals(3, nerve(1, 3).getStatus());
		row(nerves, 2).setSelected(true);
		nerves.deleteSelected();
		assertEquals("[]", texts(nerves));
		assertEquals(3, nerve(2, 3).getStatus());
	}

	@Test
	public void jawObjectsRecolourHideShowAndDeleteAll() throws Exception {
		JawObjectBrowserGroup jaws = m_UI.m_JawBrowser;
		// Rows 1 and 2 are surface overlays and row 3 the upper-jaw markers; each colour change
		// lands in its own server table.
		jaws.elementColorChanged(1, Color.RED);
		jaws.elementColorChanged(3, Color.BLUE);
		assertEquals(Color.RED, row(jaws, 1).m_Color);
		assertEquals(Color.BLUE, row(jaws, 3).m_Color);
		assertEquals(Color.RED, new Color(overlay(1, 1).getColor()));
		assertEquals(Color.BLUE.getRGB(), marker(CAnnotation.TYPE_JAW_TRACKING_UPPER_MARKERS, 1).getAnnotationColor());

		// Hiding one row leaves the tool row's eye on; only the tool row's eye switches every row.
		jaws.eyeSelected(2, false);
		assertFalse(row(jaws, 2).m_EyeButton.isSelected());
		assertTrue(jaws.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(1, overlay(2, 1).getVisibility());
		jaws.eyeSelected(false);
		assertFalse(jaws.m_ToolElement.m_EyeButton.isSelected());
		assertEquals(1, marker(CAnnotation.TYPE_JAW_TRACKING_LOWER_MARKERS, 1).getVisibility());
		jaws.eyeSelected(true);
		for (ObjectSelectionElement e : rows(jaws))
			assertTrue(e.m_EyeButton.isSelected());
		assertEquals(2, overlay(1, 1).getVisibility());

		// Every row goes; each stored overlay and marker annotation gets status 3.
		jaws.deleteSelected();
		assertEquals("[]", texts(jaws));
		assertEquals(3, overlay(1, 3).getStatus());
		assertEquals(3, overlay(2, 3).getStatus());
		assertEquals(3, marker(CAnnotation.TYPE_JAW_TRACKING_UPPER_MARKERS, 3).getStatus());
		assertEquals(3, marker(CAnnotation.TYPE_JAW_TRACKING_LOWER_MARKERS, 3).getStatus());
	}

	@Test
	public void toolRowDoubleClickCollapsesAndExpandsEachColumn() {
		for (ObjectSelectionGroup g : new ObjectSelectionGroup[] { m_UI.m_NerveBrowser, m_UI.m_JawBrowser }) {
			// The first double click collapses the group to the tool row plus 2 and hides the
			// element panel; the second restores the earlier height.
			int open = g.getHeight();
			doubleClick(g.m_ToolElement.getBasePanel());
			assertEquals(g.m_ToolElement.getHeight() + 2, g.getHeight());
			assertFalse(g.getElementPanel().isVisible());
			doubleClick(g.m_ToolElement.getBasePanel());
			assertEquals(open, g.getHeight());
			assertTrue(g.getElementPanel().isVisible());
		}
	}

	@Test
	public void toolRowDoubleClickBeforeFirstUpdateCollapsesToTheToolRow() {
		// A group built directly and never updated must still collapse to its tool row.
		NerveObjectBrowserGroup g = new NerveObjectBrowserGroup(m_UI.m_Controller, m_UI, "OTHER", 200);
		doubleClick(g.m_ToolElement.getBasePanel());
		assertEquals(g.m_ToolElement.getHeight() + 2, g.getHeight());
	}

	@Test
	public void nerveBrowserFollowsOnlyInMode31AndJawBrowserNotInMode85() {
		Vector<Integer> first = new Vector<Integer>();
		first.add(1);
		// In mode 31 off the nerve row ignores the colour change and in mode 31 on it follows; the
		// jaw row is the reverse with mode 85, ignoring it when on.
		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 31, false);
		m_UI.m_Controller.setNervesColor(first, Color.CYAN);
		assertEquals(new Color(0xffd700), row(m_UI.m_NerveBrowser, 1).m_Color);
		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 31, true);
		m_UI.m_Controller.setNervesColor(first, Color.CYAN);
		assertEquals(Color.CYAN, row(m_UI.m_NerveBrowser, 1).m_Color);

		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 85, true);
		m_UI.m_Controller.setJawSegmentationColor(1, Color.CYAN);
		assertEquals(new Color(0xe6d2aa), row(m_UI.m_JawBrowser, 1).m_Color);
		m_UI.m_Controller.setActionMode(Img3DModule.UI_KEY, 85, false);
		m_UI.m_Controller.setJawSegmentationColor(1, Color.CYAN);
		assertEquals(Color.CYAN, row(m_UI.m_JawBrowser, 1).m_Color);
	}


	// --------------------------------------- abutments

	@Test
	public void storedAbutmentsShowInTheSliceViewsAndOnTheTexturePlane() throws Exception {
		onEdt(() -> {
			PlanController plan = m_UI.m_Controller.getPlanController();
			assertEquals(2, plan.getAbutments().size());
			// Index 0 is a stored library abutment, index 1 a generated one.
			AbutmentModel stored = plan.getAbutments().get(0), generated = plan.getAbutments().get(1);
			assertTrue(stored.isRealistic() && generated.isGenerated());
			assertTrue(stored.get3DShape() != null && generated.get3DShape() != null);
			// Every view must project the stored abutment in its first cell; the generated one is
			// checked in the CA and CP views at their current index.
			for (AbstractSlicePanel v : m_UI.m_Views)
				assertNotNull(v.getViewKey(), v.getProjection(stored, v.getCellIndices()[0]).getBounds());
			for (String key : new String[] { "CA", "CP" })
				assertNotNull(key, m_UI.getView(key).getProjection(generated, m_UI.getView(key).getIndex()).getBounds());
			// the axial cut of the library model near its top (3 mm square, 15 voxels), not of the 4 mm cylinder
			BufferedImage axial = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			m_UI.getView("CA").getProjection(stored, 161).paint(axial.createGraphics(), 1, false);
			// row is the slice y of the first control point at slice 161; min and max become the
			// first and last non-black x on that row.
			int row = (int) m_UI.getView("CA").toSlice(stored.getCtrlPoints().get(0), 161).getY(), min = 400, max = -1;
			for (int x = 0; x < 400; x++)
				if ((axial.getRGB(x, row) & 0xffffff) != 0) {
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			// The tolerance of 1.5 allows about a pixel of rounding at each edge.
			assertEquals(15, max - min, 1.5);
			// the texture plane's painting of the axial slice
			BufferedImage texture = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			// Painted with the unit axes and the CA index as the first origin coordinate; the
			// colours 0xc0c0c0 and 0xe0c080 must both show.
			AbstractSlicePanel.paintOverlays(texture.createGraphics(), 0, 0, null, 1, 0.2, new Vec3(1, 0, 0),
					new Vec3(0, 1, 0), new Vec3(0, 0, 1), new Vec3(m_UI.getView("CA").getIndex(), 0, 0), 400, 400, 300, null,
					m_UI.m_CubeRenderer, true);
			assertTrue(contains(texture, 0xc0c0c0) && contains(texture, 0xe0c080));
		});
	}

	@Test
	public void libraryAbutmentClickedInTheCrossSectionIsPlacedThereAndStored() throws Exception {
		onEdt(() -> {
			ImplantActionController actions = m_Module.getApplication().getImplantActionController();
			// The second model of the straight library group.
			CAbutmentLib lib = actions.getDatabaseController().getLibraryAbutments().get("Nordent|Straight").get(1);
			assertEquals("Straight 4.5", lib.getAbutmentLib().getModel());
			actions.setAbutmentAdding(lib);
			assertTrue(m_UI.isAddingAbutment());
			AbstractSlicePanel cc = m_UI.getView("CC");
			int idx = cc.getCellIndices()[2];
			// at is the volume point under slice point (60, 120) in cell 2; screen converts it to
			// the panel point the press needs.
			Point3d at = cc.toVolume(new Point2D.Double(60, 120), idx, 0);
			cc.press(screen(cc, 2, new Point2D.Double(60, 120)));

			PlanController plan = m_UI.m_Controller.getPlanController();
			AbutmentModel added = plan.getCurrentOverlay();
			// The press adds a third abutment at the click and ends adding mode.
			assertEquals(3, plan.getAbutments().size());
			assertTrue(added.getCtrlPoints().get(0).distance(at) < 1e-6);
			assertFalse(m_UI.isAddingAbutment());
			assertNotNull(cc.getProjection(added, idx).getBounds());
			assertNotNull(m_UI.getView("CA").getProjection(added, (int) at.z + 10).getBounds());
			Abutment row = abutment(added.getId());
			assertEquals("Straight 4.5", row.getModel());
			// The occlusal end lies at the click and the apical end 30 further along z.
			assertEquals(at.z, row.getOcclusalZ(), 1e-6);
			assertEquals(at.z + 30, row.getApicalZ(), 1e-6);
		});
	}

	@Test
	public void editsOfTheCurrentAbutmentFollowInTheViewsAndOnTheServer() throws Exception {
		onEdt(() -> {
			PlanController plan = m_UI.m_Controller.getPlanController();
			AbutmentModel a = plan.getAbutments().get(0);
			// The drag below acts on the current abutment.
			plan.setCurrentOverlay(a);
			Point3d apical = new Point3d(a.getCtrlPoints().get(1));
			AbstractSlicePanel cp = m_UI.getView("CP");
			Point2D occlusal = cp.toSlice(a.getCtrlPoints().get(0), cp.getIndex());
			// Dragging the occlusal end 12 panel pixels to the right pivots it about the apical
			// end: the apical point and the length of 30 stay, and the server row gets the new x.
			cp.press(screen(cp, 0, occlusal));
			cp.drag(screen(cp, 0, new Point2D.Double(occlusal.getX() + 12, occlusal.getY())));
			cp.release();
			assertEquals(apical, a.getCtrlPoints().get(1));
			assertEquals(30, a.getCtrlPoints().get(0).distance(apical), 1e-6);
			assertTrue(cp.toSlice(a.getCtrlPoints().get(0), cp.getIndex()).getX() > occlusal.getX() + 5);
			assertEquals(a.getCtrlPoints().get(0).x, abutment(a.getId()).getOcclusalX(), 1e-6);

			AbstractSlicePanel ca = m_UI.getView("CA");
			int slice = (int) a.getCtrlPoints().get(1).z - 10;
			double width = ca.getProjection(a, slice).getBounds().getWidth();
			// Button 0 rotates by π/12, which widens the axial cut 10 slices short of the apical
			// end.
			m_UI.m_AbutmentButtons[0].doClick();
			assertEquals(Math.PI / 12, abutment(a.getId()).getRotation(), 1e-9);
			assertTrue(ca.getProjection(a, slice).getBounds().getWidth() > width + 1);

			CAbutmentLib angled = m_Module.getApplication().getImplantActionController().getDatabaseController()
					.getLibraryAbutments().get("Lumadent|Angled").get(0);
			// The new model's length, 25, replaces the old 30.
			plan.matchAbutment(a, angled);
			assertEquals("Angled 15 3.5", abutment(a.getId()).getModel());
			assertEquals(25, a.getCtrlPoints().get(0).distance(a.getCtrlPoints().get(1)), 1e-6);

			// The colour must reach the server row, the 2D projection and the 3D material.
			plan.setAbutmentColor(a, Color.RED);
			assertEquals(Color.RED.getRGB(), abutment(a.getId()).getColor());
			BufferedImage slicePaint = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			ca.getProjection(a, slice).paint(slicePaint.createGraphics(), 1, true);
			assertTrue(contains(slicePaint, 0xff0000));
			Color3f diffuse = new Color3f();
			a.get3DShape().getAppearance().getMaterial().getDiffuseColor(diffuse);
			assertEquals(new Color3f(Color.RED), diffuse);
		});
	}

	@Test
	public void abutmentMovedOntoANerveAlertsItsRowAndMovedAwayClearsIt() throws Exception {
		onEdt(() -> {
			PlanController plan = m_UI.m_Controller.getPlanController();
			AbutmentModel a = plan.getAbutments().get(0);
			assertFalse(row(m_UI.m_NerveBrowser, 2).m_Label.getForeground().equals(Color.RED));
			AbstractSlicePanel cp = m_UI.getView("CP");
			Point3d middle = new Point3d();
			middle.interpolate(a.getCtrlPoints().get(0), a.getCtrlPoints().get(1), 0.5);
			Point2D from = cp.toSlice(middle, cp.getIndex());
			// The abutment's midpoint is dragged onto the middle point of nerve 2 in CP and back;
			// the collision flag and the red label follow both moves.
			Point3d[] nerve = plan.getNervePoints(plan.getNerves().get(2));
			Point2D onNerve = cp.toSlice(nerve[nerve.length / 2], cp.getIndex());
			drag(cp, from, onNerve);
			assertTrue(plan.getNerves().get(2).isCollisionDetected());
			assertEquals(Color.RED, row(m_UI.m_NerveBrowser, 2).m_Label.getForeground());
			drag(cp, onNerve, from);
			assertFalse(plan.getNerves().get(2).isCollisionDetected());
			assertFalse(row(m_UI.m_NerveBrowser, 2).m_Label.getForeground().equals(Color.RED));
		});
	}

	@Test
	public void overlaySwitchesChangeWhatTheViewsDraw() throws Exception {
		onEdt(() -> {
			ActionController c = m_UI.m_Controller;
			String key = Img3DModule.UI_KEY;
			// Each switch is turned off, the CP view's lit pixels are counted, then it is turned
			// on: more lit pixels show that the switch draws something.
			c.showImplantExtension(key, false);
			int plain = lit(m_UI.getView("CP"));
			c.showImplantExtension(key, true);
			assertTrue(c.getPlanController().getAbutments().get(0).extensionVisible());
			assertTrue(lit(m_UI.getView("CP")) > plain);
			c.showImplantSafetyArea(key, false);
			plain = lit(m_UI.getView("CP"));
			c.showImplantSafetyArea(key, true);
			assertTrue(lit(m_UI.getView("CP")) > plain);
			c.showSections(key, false);
			plain = lit(m_UI.getView("CP"));
			c.showSections(key, true);
			assertTrue(lit(m_UI.getView("CP")) > plain);
		});
	}

	@Test
	public void abutmentsWithinTheImplantImplantDistanceAreFramedRed() throws Exception {
		onEdt(() -> {
			ActionController c = m_UI.m_Controller;
			// At a distance of 1 no red appears in CA; at 8 the first abutment counts as colliding
			// and a 0xff0000 frame is painted.
			c.setSafetyDistanceImpToImp(1, false);
			assertFalse(contains(image(m_UI.getView("CA")), 0xff0000));
			c.setSafetyDistanceImpToImp(8, false);
			assertTrue(c.getPlanController().isCollisionDetected(c.getPlanController().getAbutments().get(0)));
			assertTrue(contains(image(m_UI.getView("CA")), 0xff0000));
		});
	}

	@Test
	public void axialThicknessIsTheSlabOfTheAxialNerves() throws Exception {
		onEdt(() -> {
			AbstractSlicePanel ca = m_UI.getView("CA");
			// At slice 221 a slab of 0.2 lights fewer pixels than one of 8.
			ca.setIndex(221);
			m_UI.m_Controller.adjustThickness(0.2, false, "CA");
			int thin = lit(ca);
			m_UI.m_Controller.adjustThickness(8, false, "CA");
			assertTrue(lit(ca) > thin);
		});
	}

	@Test
	public void visibleJawMarkersShowInTheirColourInThe3DView() throws Exception {
		ActionController c = m_UI.m_Controller;
		// The upper-jaw markers start in 0x00c000; after recolouring only magenta shows, and after
		// hiding neither.
		assertNotNull(shot3D(m_UI, shot -> count(shot, 0x00c000) > 0));
		c.setJawMarkerColor(3, Color.MAGENTA);
		assertNotNull(shot3D(m_UI, shot -> count(shot, 0xff00ff) > 0 && count(shot, 0x00c000) == 0));
		c.setJawMarkerVisibility(3, false);
		assertNotNull(shot3D(m_UI, shot -> count(shot, 0xff00ff) == 0));
	}

	@Test
	public void the3DViewShowsTheLeftCanalRightOfTheRightOneAndTheSideViewLevel() throws Exception {
		// Index 260 places the black axial plane; from the front the left canal's first column
		// must lie right of the right canal's last column.
		SwingUtilities.invokeAndWait(() -> m_UI.getView("CA").setIndex(260));
		assertNotNull(shot3D(m_UI, front -> column(front, 0xffd700, true) > column(front, 0xff8c00, false)));
		// Turned by π/2 the view looks from the side; the plane must be level, the black middles
		// of its end columns within 3 rows.
		m_Module.m_ImageController.setRendRotation(Math.PI / 2);
		// the axial plane (black) seen from the side: its leftmost and rightmost columns at one height
		assertNotNull(shot3D(m_UI, side -> showsLeftSide(side) && Math.abs(middleRow(side, column(side, 0x000000, true))
				- middleRow(side, column(side, 0x000000, false))) <= 3));
	}

	@Test
	public void theSavedViewLeftShowsThePatientsLeftSide() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			m_UI.getView("CA").setIndex(260);
			// Selecting "Left" in the first combo box picks that saved view.
			find(m_UI.getBasePanel(), JComboBox.class).get(0).setSelectedItem("Left");
		});
		assertNotNull(shot3D(m_UI, left -> showsLeftSide(left)));
	}

	/**
	 * The jaw's front (upper markers) to the viewer's left of the canals' middle, and the left canal nearer than the
	 * right one: lower, as the view looks from above.
	 */
	private static boolean showsLeftSide(BufferedImage shot) {
		// The jaw front lies more than 20 pixels left of the canals' mean column, and the left
		// canal's mean row more than 20 below the right's.
		return middle(shot, 0x00c000, true) < (middle(shot, 0xffd700, true) + middle(shot, 0xff8c00, true)) / 2 - 20
				&& middle(shot, 0xffd700, false) > middle(shot, 0xff8c00, false) + 20;
	}

	/**
	 * The 3D view once it has stayed the same for a second and shows what is asked, or null if it does not within
	 * 30 s; rendered through its own view at its size, so wherever its window is and whatever covers it.
	 */
	static BufferedImage shot3D(PlanningUI ui, Predicate<BufferedImage> asked) throws Exception {
		Canvas3D canvas = (Canvas3D) ui.m_CubeRenderer.getComponent(0);
		// Copying the size and physical width and height gives the off-screen canvas the same
		// projection as the on-screen one.
		OffScreenCanvas3D off = new OffScreenCanvas3D(SimpleUniverse.getPreferredConfiguration(), true);
		Screen3D screen = canvas.getScreen3D();
		off.getScreen3D().setSize(screen.getSize());
		off.getScreen3D().setPhysicalScreenWidth(screen.getPhysicalScreenWidth());
		off.getScreen3D().setPhysicalScreenHeight(screen.getPhysicalScreenHeight());
		int w = canvas.getWidth(), h = canvas.getHeight();
		canvas.getView().addCanvas3D(off);
		try {
			int[] last = null;
			long unchangedSince = System.currentTimeMillis();
			// Renders every 100 ms for up to 30 s; any pixel change restarts the one-second clock,
			// and the predicate runs only on a frame equal to the previous one. A frame that last
			// changed at 2.3 s can be returned at 3.3 s at the earliest.
			for (long end = unchangedSince + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
				BufferedImage shot = off.doRender(w, h);
				int[] pixels = shot.getRGB(0, 0, w, h, null, 0, w);
				if (!Arrays.equals(pixels, last))
					unchangedSince = System.currentTimeMillis();
				else if (System.currentTimeMillis() - unchangedSince >= 1000 && asked.test(shot))
					return shot;
				last = pixels;
			}
			return null;
		} finally {
			// Removed in finally so the view stops rendering to the off-screen canvas even when
			// the loop throws.
			canvas.getView().removeCanvas3D(off);
		}
	}

	static int count(BufferedImage image, int rgb) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				n += (image.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
		return n;
	}

	/** The first (or last) column holding the colour. */
	private static int column(BufferedImage image, int rgb, boolean first) {
		for (int i = 0; i < image.getWidth(); i++) {
			int x = first ? i : image.getWidth() - 1 - i;
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == rgb)
					return x;
		}
		// -1 when the colour is absent.
		return -1;
	}

	/** The middle column (or row) of the colour. */
	private static double middle(BufferedImage image, int rgb, boolean column) {
		double sum = 0;
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xffffff) == rgb) {
					sum += column ? x : y;
					n++;
				}
		// NaN (0 / 0) when the colour is absent, which makes the comparisons in showsLeftSide
		// false.
		return sum / n;
	}

	/** The middle of the black rows of the column. */
	private static double middleRow(BufferedImage image, int x) {
		int sum = 0, n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			if ((image.getRGB(x, y) & 0xffffff) == 0) {
				sum += y;
				n++;
			}
		// NaN when the column has no black pixel, so the level check fails.
		return (double) sum / n;
	}

	private interface Body {
		void run() throws Exception;
	}

	/** Runs on the event thread, as the views and the plan are used. */
	private static void onEdt(Body body) throws Exception {
		// Exceptions from the body are caught on the event thread and rethrown here; errors such
		// as failed assertions arrive as InvocationTargetException and are rethrown as the Error
		// they wrap.
		Exception[] failure = new Exception[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					body.run();
				} catch (Exception e) {
					failure[0] = e;
				}
			});
		} catch (InvocationTargetException e) {
			throw (Error) e.getCause();
		}
		if (failure[0] != null)
			throw failure[0];
	}

	/** Drags the body of the abutment under the first slice point to the second, in the first cell as painted now. */
	private static void drag(AbstractSlicePanel v, Point2D from, Point2D to) {
		// Painting first sets m_CellTransforms to the current layout, so screen maps the points
		// with it.
		lit(v);
		v.press(screen(v, 0, from));
		v.drag(screen(v, 0, to));
		v.release();
	}

	/** The panel point of a slice point of the cell. */
	private static Point2D screen(AbstractSlicePanel v, int cell, Point2D slicePoint) {
		// Until the view has been painted it has no cell transforms.
		if (v.m_CellTransforms.length == 0)
			lit(v);
		return v.m_CellTransforms[cell].transform(slicePoint, null);
	}

	/** The view painted. */
	static BufferedImage image(AbstractSlicePanel v) {
		BufferedImage image = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painted at the panel's current size.
		v.paint(image.createGraphics());
		return image;
	}

	/** Paints the view; the pixels that are not black. */
	private static int lit(AbstractSlicePanel v) {
		BufferedImage image = image(v);
		int lit = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				lit += (image.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
		return lit;
	}

	private static boolean contains(BufferedImage image, int rgb) {
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xffffff) == rgb)
					return true;
		return false;
	}

	/** The stored abutment row of the id. */
	private Abutment abutment(int id) throws Exception {
		Abutment example = new Abutment();
		example.setAbutmentID(id);
		return m_Server.selectAbutments(example).getFirst();
	}

	// ---------------------------------------

	private static List<ObjectSelectionElement> rows(ObjectSelectionGroup g) {
		List<ObjectSelectionElement> rows = new ArrayList<ObjectSelectionElement>();
		// The rows of every element group, flattened in the map's order.
		for (Vector<ObjectSelectionElement> group : g.m_ElementGroups.values())
			rows.addAll(group);
		return rows;
	}

	private static ObjectSelectionElement row(ObjectSelectionGroup g, int id) {
		for (ObjectSelectionElement e : rows(g))
			if (e.getId() == id)
				return e;
		return null;
	}

	private static String texts(ObjectSelectionGroup g) {
		List<String> texts = new ArrayList<String>();
		for (ObjectSelectionElement e : rows(g))
			texts.add(e.m_Label.getText());
		// Sorted so the result does not depend on group order.
		texts.sort(null);
		return texts.toString();
	}

	private static void doubleClick(JPanel panel) {
		// A MOUSE_CLICKED event at (5, 5) with click count 2 goes straight to the panel on the
		// calling thread.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
	}

	/** The stored nerve annotation of the id with the status. */
	private Annotation nerve(int id, int status) throws Exception {
		Annotation example = new Annotation();
		example.setAnnotationType(CAnnotation.TYPE_NERVE);
		example.setStatus(status);
		// Matched by id among nerve annotations with the status; null if none.
		for (CAnnotation a : m_Server.selectAnnotations(example))
			if (a.getAnnotationID() == id)
				return a.getAnnotation();
		return null;
	}

	private Annotation marker(int type, int status) throws Exception {
		Annotation example = new Annotation();
		example.setAnnotationType(type);
		example.setStatus(status);
		LinkedList<CAnnotation> list = m_Server.selectAnnotations(example);
		// Only the first match is returned, or null if there is none.
		return list.isEmpty() ? null : list.getFirst().getAnnotation();
	}

	private SurfaceOverlay overlay(int id, int status) throws Exception {
		SurfaceOverlay example = new SurfaceOverlay();
		example.setStatus(status);
		// Matched by id among the overlays with the status; null if none.
		for (SurfaceOverlay o : m_Server.selectSurfaceOverlays(example))
			if (o.getSurfaceOverlayID() == id)
				return o;
		return null;
	}

	private static NervePropertiesDlg waitForDialog() throws InterruptedException {
		// Polls 100 times, 50 ms apart, about 5 s in all.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof NervePropertiesDlg && w.isShowing())
					return (NervePropertiesDlg) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no nerve properties dialog");
	}

	/**
	 * Depth-first over the whole tree in child order; a matching container's children are searched
	 * too.
	 */
	static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}
