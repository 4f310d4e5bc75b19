/*
 * Checks the annotation model: shapes scaled by the first argument of getShapes, text children
 * created for measurements, vertex hit-testing and moving in scaled coordinates, copying, deletion
 * and equality. clicked() imitates placing points one by one with setPoint1 and closing with
 * finishPolyline, and the tests use it to build multi-point annotations.
 */
package sellemex.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import org.junit.Test;

import sellemex.typesg.AnnotationVertex;

public class CAnnotationTest {

	/**
	 * Each pair of ints is one point; an odd count would read past the end of the array.
	 */
	private static CAnnotation clicked(int type, int... xy) {
		CAnnotation a = new CAnnotation(0, type);
		for (int i = 0; i < xy.length; i += 2) {
			a.setPoint1(xy[i], xy[i + 1]);
		}
		a.finishPolyline();
		return a;
	}

	private static LinkedList<String> texts(CAnnotation a) {
		LinkedList<String> texts = new LinkedList<String>();
		// Collects the string of each measurement text annotation, in the order they are returned.
		for (CAnnotation t : a.getMeasurementTextAnnotations(1.0, 0.1)) {
			texts.add(t.getText());
		}
		return texts;
	}

	@Test
	public void shapesAndTextsForScaleAndPixelSize() {
		CAnnotation line = new CAnnotation(0, CAnnotation.TYPE_LINE);
		line.setPoint1(10, 20);
		line.setPoint2(30, 40);
		// Scale 2.0 doubles both endpoints: (10, 20) becomes (20, 40) and (30, 40) becomes (60,
		// 80).
		Line2D l = (Line2D) line.getShapes(2.0, 0.1)[0];
		assertEquals(new Point2D.Double(20, 40), l.getP1());
		assertEquals(new Point2D.Double(60, 80), l.getP2());

		// Segments from (0,0) to (30,40) and from (30,40) to (30,100) are 50 and 60 pixels long.
		// At 0.1 they read 5.0 and 6.0 with a total of 11.00, and each segment gives one shape.
		CAnnotation length = clicked(CAnnotation.TYPE_MEASURE_LENGTH, 0, 0, 30, 40, 30, 100);
		assertEquals(2, length.getShapes(1.0, 0.1).length);
		assertEquals("[5.0, 6.0, =11.00]", texts(length).toString());
		assertEquals(11.0, length.getLength(), 1e-9);

		CAnnotation angle = clicked(CAnnotation.TYPE_MEASURE_ANGLE, 110, 100, 100, 100, 100, 90);
		assertEquals("[90.00\u00b0]", texts(angle).toString());
		// Both arms leave the vertex (100, 100), toward (110, 100) and (100, 90), at a right
		// angle. The angle text is placed at the vertex's x, 100.
		assertEquals(100, angle.getMeasurementTextAnnotations().getFirst().getX1(1.0));

		// 161.8 px at scale 0.5 -> 16 points per segment, through every control point
		Shape[] spline = clicked(CAnnotation.TYPE_SPLINE, 0, 0, 100, 0, 200, 100).getShapes(0.5, 0.1);
		// Two segments of 16 pieces each make 32. Piece 16 starts at control point (100,0) halved,
		// and the last piece ends at (200,100) halved.
		assertEquals(32, spline.length);
		assertEquals(new Point2D.Double(50, 0), ((Line2D) spline[16]).getP1());
		assertEquals(new Point2D.Double(100, 50), ((Line2D) spline[31]).getP2());
		// Piece 8, halfway through the first segment, starts at (21.875, −3.125), which is (43.75,
		// −6.25) before scaling, so the curve bows below the straight line between the first two
		// points.
		Point2D mid = ((Line2D) spline[8]).getP1();
		assertEquals(21.875, mid.getX(), 1e-9);
		assertEquals(-3.125, mid.getY(), 1e-9);

		CAnnotation ellipse = new CAnnotation(0, CAnnotation.TYPE_ELLIPSE);
		// The corners are given in reverse order. The ellipse is normalized to x 10..40 and y
		// 10..30, then scaled by 2 to (20,20) with size 60×40.
		ellipse.setPoint1(40, 30);
		ellipse.setPoint2(10, 10);
		assertEquals(new Ellipse2D.Double(20, 20, 60, 40), ellipse.getShapes(2.0, 0.1)[0]);
	}

	@Test
	public void vertexIsHitAndMoved() {
		// At scale 2 the vertices (10,10) and (30,40) lie at (20,20) and (60,80), and (61,81) is
		// one pixel off the last one. Shapes are computed and the annotation selected before
		// hit-testing.
		CAnnotation a = clicked(CAnnotation.TYPE_POLYLINE, 10, 10, 30, 40);
		a.getShapes(2.0, 1.0);
		a.setSelected(true);
		AnnotationVertex v = a.getVertexAt(61, 81);
		assertSame(a.getVertices().getLast(), v);

		// Only v moves, to (35,35), which is (70,70) at scale 2. The first vertex stays at
		// (10,10), and the annotation becomes dirty.
		a.move(5, -5, v);
		assertEquals(35, v.getX());
		assertEquals(35, v.getY());
		assertEquals(10, a.getVertices().getFirst().getX());
		assertSame(v, a.getVertexAt(70, 70));
		assertTrue(a.getShapes(2.0, 1.0)[0].intersects(40, 40, 10, 10));
		// getDistIfHit gives a non-negative distance near the segment and −1.0 far from it.
		assertTrue(a.getDistIfHit(45, 45) >= 0.0);
		assertEquals(-1.0, a.getDistIfHit(100, 10), 0.0);
		assertTrue(a.isDirty());
	}

	@Test
	public void removedVertexTakesItsHandleAlong() {
		// The third vertex (50,10) lies at (100,20) at scale 2. After it is removed and the handle
		// rectangles are refreshed, nothing is hit at (101,21), while the new last vertex is still
		// found at (61,81).
		CAnnotation a = clicked(CAnnotation.TYPE_POLYLINE, 10, 10, 30, 40, 50, 10);
		a.getShapes(2.0, 1.0);
		a.setSelected(true);
		a.removeLastVertex();
		a.getVertexRects();
		assertNull(a.getVertexAt(101, 21));
		assertSame(a.getVertices().getLast(), a.getVertexAt(61, 81));
	}

	@Test
	public void copyHasZeroIdsAndDeletionReachesChildren() {
		// The child's ID can only be set after getShapes, which creates the three text children.
		CAnnotation a = clicked(CAnnotation.TYPE_MEASURE_LENGTH, 0, 0, 30, 40, 30, 100);
		a.getAnnotation().setAnnotationID(7);
		a.getVertices().getFirst().setVertexID(3);
		a.getVertices().getFirst().setAnnotationID(7);
		a.setColor(Color.RED);
		a.getShapes(1.0, 0.1);
		a.getChildren().getFirst().getAnnotation().setAnnotationID(8);

		// The copy constructor resets the annotation and vertex IDs to 0, so its first vertex
		// equals a fresh AnnotationVertex. Its three children also get ID 0 but keep their texts,
		// and the colour is kept.
		CAnnotation copy = new CAnnotation(a);
		assertEquals(0, copy.getAnnotationID());
		assertEquals(Color.RED, copy.getColor());
		assertEquals(3, copy.getVertices().size());
		AnnotationVertex expected = new AnnotationVertex();
		assertTrue(expected.isEqual(copy.getVertices().getFirst()));
		assertEquals(3, copy.getChildren().size());
		assertEquals(0, copy.getChildren().getFirst().getAnnotationID());
		assertEquals("5.0", copy.getChildren().getFirst().getText());

		// setDeleted gives the original and each of its children status 3 but leaves the copy
		// active.
		a.setDeleted();
		assertFalse(a.isActive());
		for (CAnnotation child : a.getChildren()) {
			assertEquals(3, child.getStatus());
		}
		assertTrue(copy.isActive());
	}

	@Test
	public void isEqualComparesColourValues() {
		CAnnotation a = clicked(CAnnotation.TYPE_POLYLINE, 10, 10, 30, 40);
		a.getAnnotation().setAnnotationColor(Color.BLUE.getRGB());
		assertTrue(a.isEqual(a));
		CAnnotation b = a.cloneAnnotation();
		// The clone equals the original until only its colour changes.
		assertTrue(a.isEqual(b));

		b.setColor(Color.GREEN);
		assertFalse(a.isEqual(b));
	}
}
