package torrotor.panoramic.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TriangleArray;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.junit.Test;

import torrotor.ui.Vec3;

/**
 * The geometry of RxMathTools3D on shapes whose cuts and overlaps are known.
 */
public class RxMathTools3DTest {

	private static final Vec3 X = new Vec3(1, 0, 0), Y = new Vec3(0, 1, 0), Z = new Vec3(0, 0, 1);

	@Test
	public void planeCutsACylinderInACircleAlongItsAxisInARectangleAndKeepsRowsOfTheOffsetArea() {
		Point3d top = new Point3d(10, 10, 0), bottom = new Point3d(10, 10, 20);
		for (Point2d p : RxMathTools3D.intersectionOfPlaneAndCylinder(new Vec3(0, 0, 10), X, Y, 30, 0, 30, top, bottom, 5, false))
			assertEquals(5, p.distance(new Point2d(10, 10)), 0.3);
		Vector<Point2d> side = RxMathTools3D.intersectionOfPlaneAndCylinder(new Vec3(0, 10, 0), X, Z, 30, 0, 30, top, bottom, 5, false);
		assertFalse(side.isEmpty());
		for (Point2d p : side)
			assertTrue(p.toString(), Math.abs(p.x - 10) <= 5.01 && p.y >= -0.01 && p.y <= 20.01);
		// rows counted from yStart: the outline (rows 40-60) lies in the area of rows 40 to 70
		assertFalse(RxMathTools3D.intersectionOfPlaneAndCylinder(new Vec3(0, 10, 0), X, Z, 30, 40, 70, top, bottom, 5, false).isEmpty());
		assertTrue(RxMathTools3D.intersectionOfPlaneAndCylinder(new Vec3(0, 10, 0), X, Z, 30, 40, 70,
				new Point3d(50, 10, 0), new Point3d(50, 10, 20), 5, false).isEmpty());
	}

	@Test
	public void planeCutsACubeInItsSquare() {
		// corners as the cube's triangles take them: bottom 0-1-2-3, top 5, 4, 7, 6 above 0, 1, 2, 3
		Point3d[] cube = { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0),
				new Point3d(1, 0, 1), new Point3d(0, 0, 1), new Point3d(0, 1, 1), new Point3d(1, 1, 1) };
		Vector<Point3d> polygon = RxMathTools3D.intersectionOfPlaneAndCube(new Point3d(0, 0, 0.5), new Vector3d(0, 0, 1), cube);
		int corners = 0;
		for (Point3d p : polygon) {
			assertEquals(0.5, p.z, 1e-9);
			assertTrue(p.toString(), p.x == 0 || p.x == 1 || p.y == 0 || p.y == 1);
			corners += (p.x == 0 || p.x == 1) && (p.y == 0 || p.y == 1) ? 1 : 0;
		}
		assertTrue(corners >= 4);
		assertEquals(null, RxMathTools3D.intersectionOfPlaneAndCube(new Point3d(0, 0, 2), new Vector3d(0, 0, 1), cube));
	}

	/** S106: a box of one triangle (its min and max index) is scanned. */
	@Test
	public void planeCutsAShapeOfOneTriangle() {
		TriangleArray triangle = new TriangleArray(3, GeometryArray.COORDINATES);
		triangle.setCoordinates(0, new Point3f[] { new Point3f(0, 0, 0), new Point3f(10, 0, 10), new Point3f(0, 10, 10) });
		// z turned in a volume of 21 slices: the corner (0, 10, 10) lies in the first box; the cut runs
		// from (0, 5, 15) to (5, 5, 10)
		GeneralPath cut = RxMathTools3D.calculateIntersectionPathOfPlaneAndShape(null, new Shape3D(triangle),
				new Transform3D(), 1, X, Z, Y, new Vec3(0, 5, 10), 5, 5, 21);
		assertEquals(new Rectangle(0, 0, 5, 5), cut.getBounds());
	}

	@Test
	public void lineHitsATriangleOnlyInsideIt() {
		Point3f a = new Point3f(0, 0, 0), b = new Point3f(10, 0, 0), c = new Point3f(0, 10, 0), hit = new Point3f();
		Vector3f down = new Vector3f(0, 0, -1);
		assertTrue(RxMathTools3D.IntersectionOfLineAndTriangle(new Point3f(2, 3, 5), down, a, b, c, hit));
		// inside the parallelogram of the two edges, beyond the third edge
		assertFalse(RxMathTools3D.IntersectionOfLineAndTriangle(new Point3f(7, 8, 5), down, a, b, c, hit));
	}

	@Test
	public void cylindersCollideOnlyWhereTheyOverlap() {
		assertTrue(RxMathTools3D.testCylinderToCylinderCollision(new Point3d(0, 0, 0), new Point3d(0, 0, 10), 2,
				new Point3d(3, 0, 0), new Point3d(3, 0, 10), 2, 0));
		assertFalse(RxMathTools3D.testCylinderToCylinderCollision(new Point3d(0, 0, 0), new Point3d(0, 0, 10), 2,
				new Point3d(10, 0, 0), new Point3d(10, 0, 10), 2, 0));
		// oblique pairs whose head plates decide: the first overlaps a little, the second does not
		assertTrue(RxMathTools3D.testCylinderToCylinderCollision(new Point3d(10, 5, 0), new Point3d(6, 5, 0), 1,
				new Point3d(5, 4, 0), new Point3d(3, 0, 5), 3, 0));
		assertFalse(RxMathTools3D.testCylinderToCylinderCollision(new Point3d(10, 4, 0), new Point3d(7, 7, 0), 3,
				new Point3d(0, 10, 0), new Point3d(5, 6, 0), 2, 0));
	}

	@Test
	public void pointsCollideWithACylinderWithinTheRadiiAndBeyondItsEnd() {
		Point3d start = new Point3d(0, 0, 0), end = new Point3d(0, 0, 10);
		assertTrue(RxMathTools3D.testCylinderToObjectCollision(start, end, 2, 1.5, line(3, 5), 0));
		assertFalse(RxMathTools3D.testCylinderToObjectCollision(start, end, 2, 1.5, line(4, 5), 0));
		assertTrue(RxMathTools3D.testCylinderToObjectCollision(start, end, 2, 1.5, line(0, 11), 0));
		assertFalse(RxMathTools3D.testCylinderToObjectCollision(start, end, 2, 1.5, line(0, 14), 0));
	}

	/** Points along y at x, z, 0.25 apart. */
	private static Point3d[] line(double x, double z) {
		Point3d[] points = new Point3d[81];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point3d(x, -10 + 0.25 * i, z);
		return points;
	}
}
