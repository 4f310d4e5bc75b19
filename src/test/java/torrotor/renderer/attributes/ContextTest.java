package torrotor.renderer.attributes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import org.junit.Test;

import torrotor.ui.Vec3;

public class ContextTest {

	@Test
	public void findsResetsAndSavesAttributes() throws Exception {
		Context ctx = new Context();
		DoubleAttr scale = new DoubleAttr("Opacity Scale", 1);
		IntAttr slices = new IntAttr("Slice Count", 64);
		StringAttr file = new StringAttr("Data File", "head.vox");
		ToggleAttr pseudo = new ToggleAttr("Pseudo", true);
		ChoiceAttr mode = new ChoiceAttr("Render Mode", new String[] { "Slice Planes", "Volume Texture" }, 0);
		CoordAttr ref = new CoordAttr("Ref Point", new Point3d(1, 2, 3));
		for (Attr a : new Attr[] { scale, slices, file, pseudo, mode, ref })
			ctx.addAttr(a);

		assertSame(scale, ctx.getAttr("Opacity Scale"));
		assertSame(mode, ctx.getAttr("Render_Mode"));

		// values as save writes them
		scale.set("2");
		slices.set("32");
		file.set("jaw.vox");
		mode.set("Volume_Texture");
		ref.set("Ref_Point (4, 5, 6)");
		ctx.setFalseColor(false);
		File out = File.createTempFile("attrs", ".txt");
		out.deleteOnExit();
		ctx.save(out.getPath(), "test");
		assertEquals(Arrays.asList("Java3D Volume Rendering Demo Attrs", "Description: test",
				"Opacity_Scale 2", "Slice_Count 32", "Data_File jaw.vox", "Pseudo false",
				"Render_Mode Volume_Texture", "Ref_Point (4, 5, 6)"), Files.readAllLines(out.toPath()));

		ctx.reset();
		assertEquals(1, scale.getValue(), 0);
		assertEquals(64, slices.getValue());
		assertEquals("head.vox", file.getValue());
		assertTrue(ctx.getFalseColor());
		assertEquals(0, mode.getValue());
		assertEquals(new Point3d(1, 2, 3), ref.getValue());

		// initialize makes the current values the ones reset returns to
		slices.set(16);
		ctx.initialize();
		slices.set(8);
		ctx.reset();
		assertEquals(16, slices.getValue());
	}

	@Test(expected = NullPointerException.class)
	public void missingAttributeThrows() {
		new Context().getAttr("Pseudo");
	}

	@Test
	public void shapeAttributesKeepPointsColoursAndPlanes() {
		Vec3 corner = new Vec3(1, 2, 3);
		PlanarShapeAttr plane = new PlanarShapeAttr("Plane", Color.RED, corner, new Vec3(0, 1, 2), new Vec3(1, 0, 3));
		// the unit vectors come in with z negated
		assertEquals(-2, plane.getUnitHeight().z, 0);
		assertEquals(-3, plane.getUnitWidth().z, 0);
		plane.set(new Vec3(9, 9, 9), new Vec3(0, 1, 0), new Vec3(1, 0, 0));
		plane.setColor(Color.BLUE);
		plane.reset();
		assertSame(corner, plane.getCorner());
		assertEquals(-2, plane.getUnitHeight().z, 0);
		assertEquals(Color.BLUE, plane.getColor());

		TexturePlaneAttr tex = new TexturePlaneAttr("Texture", Color.GREEN, corner, new Vec3(0, 1, 2), new Vec3(1, 0, 3));
		Vec3 voxels = new Vec3(10, 20, 30);
		tex.set(new Vec3(4, 5, 6), voxels);
		assertSame(voxels, tex.getCornerInVoxels());
		assertEquals(-3, tex.getUnitWidth().z, 0);
		assertEquals(Color.GREEN, tex.getColor());

		CrossSecShapeAttr cross = new CrossSecShapeAttr("Cross", Color.CYAN, null, 4, 0, 255, 0.2);
		assertEquals(3, cross.getSplinePoint().length);
		assertEquals(0, cross.getSplinePoint()[2].len(), 0);

		ArrayList<Vec3[]> pnts = new ArrayList<Vec3[]>();
		pnts.add(new Vec3[] { corner });
		PanoramicShapeAttr pano = new PanoramicShapeAttr("Pano", Color.YELLOW, pnts, 0, 255, 0.2);
		pano.set(null, 1, 100, 0.4);
		assertSame(pnts, pano.getSplinePoints());
		assertEquals(100, pano.getMax());
	}
}
