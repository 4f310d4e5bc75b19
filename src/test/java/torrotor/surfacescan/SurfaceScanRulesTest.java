package torrotor.surfacescan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.junit.Test;

import sellemex.types.CAnnotation;
import sellemex.types.ProFaceImage;

/**
 * What the surface-scan jobs rest on: the rasterizer, the deviation, the face-scan file, the
 * measurement rules of the surface models and the selection of a face scan.
 */
public class SurfaceScanRulesTest {

	@Test
	public void rasterizerMarksTheCoveredPixelsInsideTheRegionOrTheBrush() {
		TriangleRasterizer r = new TriangleRasterizer(20, 20);
		int[] owner = new int[400];
		Arrays.fill(owner, -1);
		// x, y >= 0 and x + y <= 10, edges included
		assertTrue(r.markTriangle(owner, 7, 0, 0, 10, 0, 0, 10, new Rectangle(0, 0, 20, 20), true));
		assertEquals(66, count(owner, 7));
		// the other winding, only the region's 5 x 5 corner; a later triangle takes the pixels over
		assertTrue(r.markTriangle(owner, 3, 0, 0, 0, 10, 10, 0, new Rectangle(0, 0, 5, 5), false));
		assertEquals(25, count(owner, 3));
		assertEquals(41, count(owner, 7));
		// flat, or off the buffer: nothing
		assertFalse(r.markTriangle(owner, 4, 0, 0, 5, 5, 10, 10, new Rectangle(0, 0, 20, 20), true));
		assertFalse(r.markTriangle(owner, 4, 30, 30, 40, 30, 30, 40, new Rectangle(0, 0, 100, 100), true));

		// a brush circle of diameter 6 inside a triangle that covers the buffer; one far away
		LinkedList<Ellipse2D> brush = new LinkedList<Ellipse2D>();
		brush.add(new Ellipse2D.Double(10, 10, 6, 6));
		Arrays.fill(owner, -1);
		assertTrue(r.markTriangle(owner, 5, 0, 0, 40, 0, 0, 40, brush));
		assertEquals(25, count(owner, 5));
		assertEquals(5, owner[13 * 20 + 13]);
		assertFalse(r.markTriangle(owner, 6, 0, 0, 4, 0, 0, 4, brush));
	}

	@Test
	public void deviationIsTheDistanceFromTheSecondMeshToTheClosestPointOfTheMovedFirst() {
		// the first mesh: a 10 x 10 square of two triangles, placed 5 up
		Point3d[] square = { new Point3d(0, 0, 0), new Point3d(10, 0, 0), new Point3d(10, 10, 0), new Point3d(0, 10, 0) };
		int[] triangles = { 0, 1, 2, 0, 2, 3 };
		TransformGroup pose = new TransformGroup();
		Transform3D t = new Transform3D();
		t.setTranslation(new Vector3d(0, 0, 5));
		pose.setTransform(t);
		SurfaceDeviationCalculator sdc = new SurfaceDeviationCalculator(square, triangles, pose);
		// the second mesh: over the face, under it, beyond an edge, beyond a corner
		Point3d[] second = { new Point3d(3, 7, 7), new Point3d(5, 5, -1), new Point3d(13, 6, 9), new Point3d(-1, -1, 5) };
		double[] expected = { 2, 6, 5, Math.sqrt(2) };
		for (int i = 0; i < second.length; i++)
			assertEquals(second[i].toString(), expected[i], sdc.findClosestDistance(second[i]), 1e-9);

		// the pose is read at each query; a float mesh gives the same
		t.setTranslation(new Vector3d(0, 0, 7));
		pose.setTransform(t);
		Point3f[] squareF = new Point3f[4];
		for (int i = 0; i < 4; i++)
			squareF[i] = new Point3f(square[i]);
		assertEquals(0, sdc.findClosestDistance(second[0]), 1e-9);
		assertEquals(8, new SurfaceDeviationCalculatorF(squareF, triangles, pose).findClosestDistance(second[1]), 1e-6);
	}

	@Test
	public void faceScanFileNeedsAPointForEachGridPlace() throws Exception {
		String scan = "# a scan\ngrid 2 2\nserial FS-1\ndate 20240312 101500\n0 0 0\n1 0 0\n-\n1 0 1\n";
		ProFaceImage face = SurfaceScanModule.readFaceScan(scan.getBytes(StandardCharsets.UTF_8), texture());
		assertEquals(2, face.getGridWidth());
		assertNull(face.getMesh()[2]);
		try {
			SurfaceScanModule.readFaceScan("grid 2 2\n0 0 0\n-\n".getBytes(StandardCharsets.UTF_8), texture());
			fail();
		} catch (IOException e) {
			assertEquals("Face scan: 2 points for a grid of 2 x 2", e.getMessage());
		}
	}

	@Test
	public void measurementsEndWithTwoPointsAnglesWithThreeAndLabelsGoBeforeTheOneBeingEdited() throws Exception {
		ProFaceImage face = square();
		face.addMeasurementPoint(new Point3d(1, 2, 3));
		face.finishMeasurement(CAnnotation.TYPE_MEASURE_LENGTH);
		CAnnotation open = face.getCurrentMeasurement();
		assertEquals(1, open.getVertices().size());
		face.addMeasurementPoint(new Point3d(1, 2, 3.5));
		face.finishMeasurement(CAnnotation.TYPE_MEASURE_LENGTH);
		// ended; an empty one is edited now, after it
		assertEquals(Arrays.asList(1000, 3500), Arrays.asList(open.getVertices().get(0).getX(), open.getVertices().get(1).getZ()));
		assertSame(face.getCurrentMeasurement(), face.getMeasurements().getLast());
		assertNull(face.getCurrentMeasurement().getVertices());

		face.addDistanceMeasurement(202, new Point3d(0.5, 0, 0), "2.000 mm");
		CAnnotation label = face.getMeasurements().get(1);
		assertEquals(CAnnotation.TYPE_DISTANCE, label.getType());
		assertEquals(500, label.getVertices().getFirst().getX());
		assertSame(face.getCurrentMeasurement(), face.getMeasurements().getLast());

		// an angle replaces the empty length measurement and ends at its third point
		for (int i = 0; i < 3; i++)
			face.addAngleMeasurementPoint(new Point3d(i, 0, 0));
		assertNull(face.getCurrentMeasurement());
		assertEquals(3, face.getMeasurements().size());
		assertEquals(CAnnotation.TYPE_MEASURE_ANGLE, face.getMeasurements().getLast().getType());
	}

	/** Slip S76: a repeated index to remove is counted once. */
	@Test
	public void repeatedIndexLeavesTheSelectionOnce() throws Exception {
		ProFaceImage face = square();
		face.setPointsInSelection(new int[] { 0, 1, 3 }, false);
		face.setPointsInSelection(new int[] { 1, 1 }, true);
		assertArrayEquals(new int[] { 0, 3 }, face.getIndicesInSelection());
	}

	private static ProFaceImage square() throws IOException {
		return SurfaceScanModule.readFaceScan("grid 2 2\n0 0 0\n1 0 0\n0 0 1\n1 0 1\n".getBytes(StandardCharsets.UTF_8),
				texture());
	}

	private static BufferedImage texture() {
		return new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
	}

	private static int count(int[] owner, int triIdx) {
		int n = 0;
		for (int o : owner)
			if (o == triIdx)
				n++;
		return n;
	}
}
