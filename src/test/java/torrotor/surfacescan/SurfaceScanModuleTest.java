/*
 * Drives the surface-scan module end to end through Swing and Java 3D. Each test opens it from the
 * client's Modules menu, waits until a right click on the first scan recentres the view, then
 * sends mouse events to the canvas and presses buttons found by their text. Mesh points are mapped
 * to canvas pixels through the canvas's world-to-image-plate transform, and screen colours are
 * read with a Robot, so the window must really be shown. The tests check the module's surfaces,
 * the camera, the scan's SurfaceModel and the annotations and images that m_Server stores. After
 * each test every frame is disposed.
 */
package torrotor.surfacescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.media.j3d.Background;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.PickInfo;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.j3d.utils.universe.SimpleUniverse;

import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;

import sellemex.types.CAnnotation;
import sellemex.types.CImage;
import sellemex.types.SurfaceModel;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;
import sellemex.typesg.ImageInfo;

import vallanix.RxClient;

/**
 * The surface-scan module as Modules → Surface scans opens it against the server stand-in's
 * proxies; mouse events are sent to the canvas once Java 3D shows the scans.
 */
public class SurfaceScanModuleTest {

	/**
	 * Created once per test from stubs/data and reused when open() runs again. A reopened module
	 * therefore sees what the first one stored.
	 */
	private ImagingProxyImpl m_Server;
	/**
	 * open() sets this field and the three after it. m_Current is the module's first surface shape
	 * and m_Face is that shape's SurfaceModel user data.
	 */
	private SurfaceScanModule m_Module;
	private PMCanvas3D m_Canvas;
	private ControllableShape3D m_Current;
	private SurfaceModel m_Face;

	/** Loaded before any window shows, else this thread and the X event thread can deadlock over it. */
	@BeforeClass
	public static void loadMouseEvent() throws Exception {
		Class.forName(MouseEvent.class.getName());
	}

	@Before
	public void openModuleFromMenu() throws Exception {
		m_Server = new ImagingProxyImpl(new File("stubs/data"));
		open();
	}

	/** Opens the module from a new client's menu on m_Server, as the user does. */
	private void open() throws Exception {
		File data = new File("stubs/data");
		RxClient client = new RxClient(new BaseProxyImpl(data), m_Server, new ResourceProxyImpl(data), 1, 1);
		// Builds the main frame and clicks the menu item on the event thread. The frame scan below
		// relies on the module being visible once invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			JMenu modules = client.createMainFrame().getJMenuBar().getMenu(0);
			for (int i = 0; i < modules.getItemCount(); i++)
				if ("Surface scans".equals(modules.getItem(i).getText()))
					modules.getItem(i).doClick();
		});
		// Frames disposed by an earlier open are no longer visible, so only the newly opened
		// module matches.
		for (Frame f : Frame.getFrames())
			if (f instanceof SurfaceScanModule && f.isVisible())
				m_Module = (SurfaceScanModule) f;
		m_Canvas = m_Module.m_Canvas;
		m_Current = m_Module.m_Surfaces.getFirst();
		m_Face = (SurfaceModel) m_Current.getUserData();
		// shown and picking: a right click on the face centres the view on it
		Point3d p = meshPoint(12, 9);
		// The click is repeated because picking misses until Java 3D has drawn the scans. The wait
		// ends once the overlay image exists and the centre of interest is within 3 units of the
		// picked point.
		waitFor("the scans on screen", () -> {
			click(pixel(p), MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
			return m_Canvas.m_BIOverlay != null && new Point3d(m_Canvas.getCOI_X(), m_Canvas.getCOI_Y(), m_Canvas.getCOI_Z()).distance(p) < 3;
		});
		// Recentring can leave the camera still moving, and pixel() would then map points to stale
		// positions.
		steadyView(p);
	}

	/** Waits until the view has followed: the point stays on the same pixel. */
	private void steadyView(Point3d p) throws InterruptedException {
		waitFor("a steady view", () -> {
			// Samples the pixel, waits 400 ms and samples again. An interrupt counts as not yet
			// steady, and waitFor keeps polling.
			Point now = pixel(p);
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				return false;
			}
			return now.equals(pixel(p));
		});
	}

	@After
	public void close() throws Exception {
		// Disposes every frame, the client's main frame included, so the next test opens the
		// module in a fresh client.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				f.dispose();
		});
	}

	@Test
	public void showsBothTexturedScansAndOrbitsPansZoomsInBothProjections() throws Exception {
		assertEquals(2, m_Module.m_Surfaces.size());
		// The second surface holds the scan of image 202; image 201 is the one measurements are
		// later stored against.
		assertEquals(202, ((SurfaceModel) m_Module.m_Surfaces.get(1).getUserData()).m_ImageID);
		// the skin of the texture where the face is (the background there is blue-grey)
		waitFor("the textured face", () -> {
			Color c = screen(meshPoint(8, 9));
			// Red more than 30 above blue separates skin from the blue-grey background.
			return c.getRed() > c.getBlue() + 30;
		});

		Point c = pixel(meshPoint(12, 9));
		double pan = m_Canvas.getCamPan(), x = m_Canvas.getCOI_X(), dist = m_Canvas.getCamDist();
		// A 40-pixel drag with the left button is expected to lower the pan by about 30, within 3.
		drag(c, new Point(c.x + 40, c.y), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(pan - 30, m_Canvas.getCamPan(), 3);
		// With both buttons held the drag pans instead of orbiting, moving the centre of interest
		// more than 5 units in x.
		drag(c, new Point(c.x + 50, c.y), InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(Math.abs(m_Canvas.getCOI_X() - x) > 5);
		// AWT sends no click after the pan: the first right click sets the centre
		Point3d q = meshPoint(8, 9);
		// q's pixel is read only once the view has stopped moving after the pan, so the click
		// lands on q.
		steadyView(q);
		click(pixel(q), MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
		assertEquals(0, q.distance(new Point3d(m_Canvas.getCOI_X(), m_Canvas.getCOI_Y(), m_Canvas.getCOI_Z())), 3);
		// Scroll amount 1 with wheel rotation 3 is expected to add exactly 15 to the camera
		// distance.
		SwingUtilities.invokeAndWait(() -> m_Canvas.dispatchEvent(new MouseWheelEvent(m_Canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, c.x, c.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3)));
		assertEquals(dist + 15, m_Canvas.getCamDist(), 1e-9);

		// The same button toggles the projection: the first press gives parallel and the second
		// restores perspective.
		button("Parallel projection").doClick();
		assertEquals(View.PARALLEL_PROJECTION, m_Canvas.getView().getProjectionPolicy());
		button("Parallel projection").doClick();
		assertEquals(View.PERSPECTIVE_PROJECTION, m_Canvas.getView().getProjectionPolicy());
	}

	@Test
	public void moveShiftsAlongAnAxisAndTurnsOnAnArcKeepingThePose() throws Exception {
		button("Move").doClick();
		// In Move mode a left click on the mesh selects the scan.
		click(pixel(meshPoint(14, 5)), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertTrue(m_Current.isSelected());

		Point3d o = centre();
		// Drags from 10 to 30 units right of the mesh centre. The scan should shift 20 in x while
		// z stays at 0.
		drag(pixel(offset(o, 10, 0, 0)), pixel(offset(o, 30, 0, 0)), InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(m_Current.isSelected());
		assertEquals(20, m_Face.getSurfaceParams().getX(), 1);
		assertEquals(0, m_Face.getSurfaceParams().getZ(), 1e-9);

		// the circle about y, from 45 to 15 degrees above the x axis
		o = offset(o, m_Face.getSurfaceParams().getX(), 0, 0);
		double r = radius();
		// Both ends lie on the circle in the x-z plane, at 45° and at 15°. That is a 30° turn
		// about y, checked within 3°.
		drag(pixel(offset(o, r * Math.cos(Math.PI / 4), 0, r * Math.sin(Math.PI / 4))),
				pixel(offset(o, r * Math.cos(Math.PI / 12), 0, r * Math.sin(Math.PI / 12))), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(30, Math.toDegrees(m_Face.getSurfaceParams().getRotY()), 3);

		// reopened, the scan is where it was left
		Transform3D moved = new Transform3D(), loaded = new Transform3D();
		// The transform is taken before dispose and compared to 1e-6 after reopening, so the pose
		// must be stored and reloaded.
		m_Current.getTransform(moved);
		m_Module.dispose();
		open();
		m_Current.getTransform(loaded);
		assertTrue(loaded.toString(), moved.epsilonEquals(loaded, 1e-6));
	}

	@Test
	public void orbitingFromBesideTheScansKeepsTheSelectionAClickThereClearsIt() throws Exception {
		click(pixel(meshPoint(12, 9)), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertTrue(m_Current.isSelected());
		// Dragging from the corner, where no scan is, orbits without touching the selection. A
		// plain click at the same place then clears it.
		drag(new Point(5, 5), new Point(45, 5), InputEvent.BUTTON1_DOWN_MASK);
		assertTrue(m_Current.isSelected());
		click(new Point(5, 5), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertFalse(m_Current.isSelected());
	}

	@Test
	public void measuresLengthsAnglesBetweenScansSelectsAndStores() throws Exception {
		Point3d a = meshPoint(8, 6), b = meshPoint(12, 9), c = meshPoint(8, 13), d = meshPoint(16, 9);
		// In Measure mode clicks at a, b, c and d add points. The double click at d ends the
		// polyline with 4 points.
		button("Measure").doClick();
		for (Point3d p : new Point3d[] { a, b, c })
			click(pixel(p), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		click(pixel(d), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		click(pixel(d), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 2);
		// one point of a next length, left unfinished for the angle: not stored
		click(pixel(b), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		// measurement() returns only annotations with a nonzero ID, so a match here is one already
		// stored.
		CAnnotation length = measurement(CAnnotation.TYPE_MEASURE_LENGTH, 4);
		// Distances are compared within 0.5 after vertex() divides the stored thousandths back to
		// units.
		assertEquals(a.distance(b), vertex(length, 0).distance(vertex(length, 1)), 0.5);
		assertEquals(b.distance(c), vertex(length, 1).distance(vertex(length, 2)), 0.5);

		button("Angle").doClick();
		for (Point3d p : new Point3d[] { a, b, c })
			click(pixel(p), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		// The angle at b between the clicked points and the angle at the stored middle vertex must
		// agree within 2°.
		CAnnotation angle = measurement(CAnnotation.TYPE_MEASURE_ANGLE, 3);
		Vector3d ba = new Vector3d(), bc = new Vector3d(), va = new Vector3d(), vc = new Vector3d();
		ba.sub(a, b);
		bc.sub(c, b);
		va.sub(vertex(angle, 0), vertex(angle, 1));
		vc.sub(vertex(angle, 2), vertex(angle, 1));
		assertEquals(Math.toDegrees(ba.angle(bc)), Math.toDegrees(va.angle(vc)), 2);

		// the first click hides the scan in front, the second meets the reference behind it
		button("Measure 2 scans").doClick();
		// Component 2 of the scan's attached panel is taken as its visibility check box.
		JCheckBox visible = (JCheckBox) ((JPanel) m_Current.getAttachedObject()).getComponent(2);
		Point p = pixel(meshPoint(6, 9));
		click(p, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertFalse(visible.isSelected());
		// The second click is sent only once picking at p returns the second scan.
		waitFor("the reference in front", () -> {
			m_Canvas.m_PickCanvas.setShapeLocation(p.x, p.y);
			PickInfo hit = m_Canvas.m_PickCanvas.pickClosest();
			return hit != null && hit.getNode().getUserData() == m_Module.m_Surfaces.get(1);
		});
		click(p, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertTrue(visible.isSelected());
		CAnnotation between = measurement(CAnnotation.TYPE_MEASURE_LENGTH, 2);
		// The stored length across the two scans is expected within 0.2 of 2.0.
		assertEquals(2.0, vertex(between, 0).distance(vertex(between, 1)), 0.2);

		button("Select measurement").doClick();
		// getShapes stays null until the measurements are drawn, and before that a click could not
		// select one.
		waitFor("the drawn measurements", () -> length.getShapes() != null);
		Point pa = pixel(c), pb = pixel(d);
		// Clicks near the midpoint of segment c–d, which belongs only to the length polyline, so
		// the angle stays unselected.
		click(new Point((pa.x + pb.x) / 2 - 2, (pa.y + pb.y) / 2 - 2), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		assertTrue(length.isSelected());
		assertFalse(angle.isSelected());

		// Three annotations are stored against image 201: the polyline, the angle and the length
		// across scans. The unfinished single point is not among them.
		int stored = 0;
		for (CAnnotation ca : m_Server.selectAnnotations(example(201)))
			if (ca.getType() == CAnnotation.TYPE_MEASURE_LENGTH || ca.getType() == CAnnotation.TYPE_MEASURE_ANGLE)
				stored++;
		assertEquals(3, stored);

		// reopened, the stored ones come before the one being edited, so the polyline shows its total
		m_Module.dispose();
		open();
		// After reopening, the 4-point length is found among the stored ones. The last measurement
		// is the current one and has no vertices yet.
		assertEquals(4, measurement(CAnnotation.TYPE_MEASURE_LENGTH, 4).getVertices().size());
		assertEquals(m_Face.getCurrentMeasurement(), m_Face.getMeasurements().getLast());
		assertEquals(null, m_Face.getCurrentMeasurement().getVertices());
	}

	@Test
	public void regionsSelectTrianglesThatReduceAndTrimCutAway() throws Exception {
		int all = m_Face.getIndices().length;
		button("Region").doClick();
		// no region, then a rectangle beside the face: nothing to reduce to
		button("Reduce to region").doClick();
		button("Rectangle").doClick();
		drag(new Point(5, 5), new Point(40, 40), InputEvent.BUTTON1_DOWN_MASK);
		button("Reduce to region").doClick();
		assertEquals(all, m_Face.getIndices().length);
		// A rectangle over mesh rows 6–16 and columns 5–14 must keep fewer than half of the
		// indices.
		drag(pixel(meshPoint(6, 5)), pixel(meshPoint(16, 14)), InputEvent.BUTTON1_DOWN_MASK);
		button("Reduce to region").doClick();
		int reduced = m_Face.getIndices().length;
		assertTrue(reduced > 0 && reduced < all / 2);
		button("Reset cut").doClick();
		assertEquals(all, m_Face.getIndices().length);

		button("Outline").doClick();
		// Two left clicks and a closing right click give a three-point outline. Trim must remove
		// part of the face but keep more than half of it.
		for (Point3d p : new Point3d[] { meshPoint(6, 5), meshPoint(6, 14) })
			click(pixel(p), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		click(pixel(meshPoint(16, 9)), MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
		button("Trim").doClick();
		int trimmed = m_Face.getIndices().length;
		assertTrue(trimmed > all / 2 && trimmed < all);
		button("Reset cut").doClick();

		// the brush is painted as frames are drawn; the release keeps what it painted
		button("Paintbrush").doClick();
		Point from = pixel(meshPoint(10, 4)), to = pixel(meshPoint(10, 15));
		mouse(MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
		// Each drag step is resent until the brush records another point, because painting happens
		// only as frames are drawn.
		for (int i = 1; i <= 5; i++) {
			Point p = new Point(from.x + (to.x - from.x) * i / 5, from.y);
			int painted = m_Canvas.m_PBPoints.size();
			waitFor("painting", () -> {
				mouse(MouseEvent.MOUSE_DRAGGED, p, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, 0);
				return m_Canvas.m_PBPoints.size() > painted;
			});
		}
		mouse(MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1, 1);
		int band = m_Face.getIndices().length;
		// The band painted along one mesh row must keep less than a third of the indices.
		assertTrue(band > 0 && band < all / 3);
	}

	@Test
	public void deviationToTheReferenceIsTheSeededOffsetAndRightClickStoresIt() throws Exception {
		button("Deviation").doClick();
		// the colour map of the 2 mm to the reference: yellow between green (none) and red
		waitFor("the colour map", () -> {
			Color c = screen(meshPoint(8, 9));
			// High red and green with low blue is the yellow the comment above describes.
			return c.getRed() > 150 && c.getGreen() > 150 && c.getBlue() < 60;
		});
		// A right click in Deviation mode stores a distance label.
		click(pixel(meshPoint(6, 9)), MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
		CAnnotation label = measurement(CAnnotation.TYPE_DISTANCE, 1);
		// The label has one digit, three decimals and " mm", and its value is within 0.1 of 2.0.
		assertTrue(label.getText(), label.getText().matches("\\d\\.\\d{3} mm"));
		assertEquals(2.0, Double.parseDouble(label.getText().split(" ")[0]), 0.1);
		// That label is the only annotation stored for image 201 in this test.
		assertEquals(1, m_Server.selectAnnotations(example(201)).size());
		button("View").doClick();
		// Blue above 90 rules out the yellow of the colour map, so the View button has brought the
		// texture back.
		waitFor("the texture again", () -> screen(meshPoint(8, 9)).getBlue() > 90);
	}

	@Test
	public void snapshotIconStoresTheViewAsAnImageOfThePatient() throws Exception {
		ImageInfo patient = new ImageInfo();
		patient.setPatientID(2);
		int before = m_Server.selectImages(patient).size();
		// Clicks 18 pixels from the canvas's right edge and 24 from its top.
		click(new Point(m_Canvas.getWidth() - 18, 24), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 1);
		LinkedList<CImage> images = m_Server.selectImages(patient);
		// The snapshot is stored as one more image of patient 2.
		assertEquals(before + 1, images.size());
		BufferedImage shot = ImageIO.read(new ByteArrayInputStream(m_Server.readImage(images.getLast().getImageID()).getImageData()));
		// trimmed to the faces, skin in the middle
		assertTrue(shot.getWidth() < m_Canvas.getWidth() && shot.getHeight() < m_Canvas.getHeight());
		// Samples a third of the way down the image, on the centre column.
		Color mid = new Color(shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 3));
		assertTrue(mid.toString(), mid.getRed() > mid.getBlue() + 30);
	}

	/** Slips S119, S125: the canvas with its own universe keeps its projection and listens once. */
	@Test
	public void canvasWithItsOwnUniverseIsParallelAndListensOnce() throws Exception {
		// The constructor is given its own branch group, light and background, and its universe is
		// cleaned up afterwards.
		PMCanvas3D own = new PMCanvas3D(SimpleUniverse.getPreferredConfiguration(), false, new BranchGroup(),
				new DirectionalLight(), new Background(), true);
		assertEquals(PMCanvas3D.ProjectionMode.PARALLEL, own.getProjectionMode());
		assertEquals(1, own.getComponentListeners().length);
		own.getSimpleUniverse().cleanup();
	}

	/* helpers */

	private Point3d meshPoint(int row, int col) {
		// The mesh is a row-major grid getGridWidth wide, so point (12, 9) is at index 12 × width
		// + 9. A copy is returned so callers can move it freely.
		return new Point3d(m_Face.getMesh()[row * m_Face.getGridWidth() + col]);
	}

	private Point3d centre() {
		Point3d c = new Point3d();
		int n = 0;
		// Null grid cells are skipped in the sum and the count, giving the mean of the points that
		// exist.
		for (Point3d p : m_Face.getMesh())
			if (p != null) {
				c.add(p);
				n++;
			}
		c.scale(1.0 / n);
		return c;
	}

	/** The radius of the turning circles: 0.4 of half the surface's diagonal. */
	private double radius() {
		Point3d lo = new Point3d(1e9, 1e9, 1e9), hi = new Point3d(-1e9, -1e9, -1e9);
		for (Point3d p : m_Face.getMesh())
			if (p != null) {
				lo.set(Math.min(lo.x, p.x), Math.min(lo.y, p.y), Math.min(lo.z, p.z));
				hi.set(Math.max(hi.x, p.x), Math.max(hi.y, p.y), Math.max(hi.z, p.z));
			}
		// For example, a box diagonal of 50 gives 0.4 × 50 / 2 = 10.
		return 0.4 * hi.distance(lo) / 2;
	}

	private static Point3d offset(Point3d p, double dx, double dy, double dz) {
		return new Point3d(p.x + dx, p.y + dy, p.z + dz);
	}

	private Point pixel(Point3d world) {
		Transform3D t = new Transform3D();
		// Maps the world point to the image plate and then to a canvas pixel, rounded to whole
		// pixels. The result is valid only for the current view.
		m_Canvas.getVworldToImagePlate(t);
		Point3d p = new Point3d(world);
		t.transform(p);
		Point2d p2 = new Point2d();
		m_Canvas.getPixelLocationFromImagePlate(p, p2);
		return new Point((int) Math.round(p2.x), (int) Math.round(p2.y));
	}

	/** The colour on screen where the point is. */
	private Color screen(Point3d world) {
		Point s = pixel(world);
		// Robot reads screen coordinates, so the canvas pixel is first converted to a screen
		// position.
		SwingUtilities.convertPointToScreen(s, m_Canvas);
		return new Color(robot().getPixelColor(s.x, s.y).getRGB());
	}

	private static Point3d vertex(CAnnotation ca, int i) {
		AnnotationVertex v = ca.getVertices().get(i);
		// Vertices are stored in thousandths, so 2000 becomes 2.0.
		return new Point3d(v.getX() / 1000.0, v.getY() / 1000.0, v.getZ() / 1000.0);
	}

	private CAnnotation measurement(int type, int vertices) {
		// Holds the list's monitor while iterating, so code that locks the same list cannot change
		// it during the scan.
		synchronized (m_Face.getMeasurements()) {
			for (CAnnotation ca : m_Face.getMeasurements())
				if (ca.getType() == type && ca.getVertices() != null && ca.getVertices().size() == vertices
						&& ca.getAnnotationID() != 0)
					return ca;
		}
		// fail throws, so the return after it is reached only to satisfy the compiler.
		fail("no stored measurement of type " + type + " with " + vertices + " points in " + m_Face.getMeasurements().size());
		return null;
	}

	private static Annotation example(int imageID) {
		// An Annotation with only the image ID set, used as the query for selectAnnotations.
		Annotation a = new Annotation();
		a.setImageID(imageID);
		return a;
	}

	private AbstractButton button(String text) {
		AbstractButton b = find(m_Module.getContentPane(), text);
		assertNotNull(text, b);
		return b;
	}

	private static AbstractButton find(Container c, String text) {
		// Searches depth first and returns the first button whose text matches exactly, or null.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && find((Container) child, text) != null)
				return find((Container) child, text);
		}
		return null;
	}

	private void mouse(int id, Point p, int modifiers, int button, int clicks) {
		try {
			// Dispatches on the event thread and waits until the event is handled. Checked
			// exceptions are wrapped so the lambdas passed to waitFor can call this.
			SwingUtilities.invokeAndWait(() -> m_Canvas.dispatchEvent(new MouseEvent(m_Canvas, id,
					System.currentTimeMillis(), modifiers, p.x, p.y, clicks, false, button)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void click(Point p, int button, int mask, int clicks) {
		// Only the press carries the button mask; the release and click carry no modifiers, as AWT
		// sends them.
		mouse(MouseEvent.MOUSE_PRESSED, p, mask, button, clicks);
		mouse(MouseEvent.MOUSE_RELEASED, p, 0, button, clicks);
		mouse(MouseEvent.MOUSE_CLICKED, p, 0, button, clicks);
	}

	private void drag(Point from, Point to, int mask) {
		// Any mask that holds button 1 presses button 1, so the two-button pan is reported as a
		// button-1 press.
		int button = (mask & InputEvent.BUTTON1_DOWN_MASK) != 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3;
		mouse(MouseEvent.MOUSE_PRESSED, from, mask, button, 1);
		// Four even steps with integer division: a drag from x 0 to 40 passes 10, 20, 30 and 40.
		for (int i = 1; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, new Point(from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4),
					mask, MouseEvent.NOBUTTON, 0);
		mouse(MouseEvent.MOUSE_RELEASED, to, 0, button, 1);
	}

	private static Robot robot() {
		try {
			return new Robot();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Polls every 100 ms, for up to 60 s on a loaded machine. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Checks the condition, then sleeps 100 ms, until 60 s have passed.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (condition.getAsBoolean())
				return;
		fail("timed out waiting for " + what);
	}
}
