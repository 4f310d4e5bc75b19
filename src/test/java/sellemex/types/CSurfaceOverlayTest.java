package sellemex.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

import sellemex.typesg.AnnotationVertex;
import sellemex.typesg.SurfaceOverlay;

public class CSurfaceOverlayTest {

	@Test
	public void storedIdReachesLinkedAnnotationsAndVertices() throws Exception {
		CSurfaceOverlay overlay = new CSurfaceOverlay(new SurfaceOverlay());
		CAnnotation poi = new CAnnotation(4, CAnnotation.TYPE_SURFACE_DISTANCE);
		poi.addVertex(1, 2, 3);
		poi.addVertex(4, 5, 6);
		AnnotationVertex other = poi.getVertices().getLast();
		other.setSurfaceOverlayID(5);

		poi.getSurfaceReferenced(overlay);
		overlay.setId(12);
		assertEquals(12, overlay.getId());
		assertEquals(12, poi.getAnnotation().getSurfaceOverlayID());
		assertEquals(12, poi.getVertices().getFirst().getSurfaceOverlayID());
		assertEquals(5, other.getSurfaceOverlayID());
		assertTrue(poi.connectedToSurfaceOverlay(12));
	}

	@Test
	public void colourAndVisibilityRoundTrip() {
		CSurfaceOverlay overlay = new CSurfaceOverlay(new SurfaceOverlay());
		assertFalse(overlay.isDirty());
		overlay.setColor(new Color(10, 20, 30));
		overlay.setVisible(false);
		assertEquals(new Color(10, 20, 30), overlay.getColor());
		assertEquals(new Color(10, 20, 30), new Color(overlay.getSurfaceOverlay().getColor()));
		assertFalse(overlay.isVisible());
		overlay.setVisible(true);
		assertTrue(overlay.isVisible());
		assertTrue(overlay.isDirty());
	}
}
