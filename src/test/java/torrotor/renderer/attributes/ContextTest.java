/*
 * Exercises Context as a registry of named attributes. Lookup accepts a name with spaces or
 * underscores. save writes a header line, a description line and one name-value line per
 * attribute. reset restores the values the attributes were created with, or those captured by
 * initialize. It also checks that a lookup table of a new length replaces the stored one, and that
 * Tetrahedron's geometry has four distinct faces.
 */
package torrotor.renderer.attributes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.GeometryArray;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import org.junit.Test;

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
		// The attribute was added as "Render Mode", yet "Render_Mode" finds it, so lookup matches
		// an underscore to a space.
		assertSame(mode, ctx.getAttr("Render_Mode"));

		// values as save writes them
		scale.set("2");
		slices.set("32");
		file.set("jaw.vox");
		mode.set("Volume_Texture");
		// A CoordAttr takes its value as the whole saved line, name prefix included.
		ref.set("Ref_Point (4, 5, 6)");
		// The saved line "Pseudo false" shows that setFalseColor reaches the Pseudo toggle. After
		// reset, getFalseColor is true again, as the toggle was created.
		ctx.setFalseColor(false);
		File out = File.createTempFile("attrs", ".txt");
		out.deleteOnExit();
		ctx.save(out.getPath(), "test");
		assertEquals(Arrays.asList("Java3D Volume Rendering Demo Attrs", "Description: test",
				"Opacity_Scale 2", "Slice_Count 32", "Data_File jaw.vox", "Pseudo false",
				"Render_Mode Volume_Texture", "Ref_Point (4, 5, 6)"), Files.readAllLines(out.toPath()));

		// Each attribute goes back to its constructor value: 1, 64, "head.vox", choice 0 and (1,
		// 2, 3).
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

	@Test
	public void aLookupTableOfAnotherLengthReplacesTheStoredOne() {
		Context ctx = new Context();
		// Short entries come back divided by 16, for example 160 / 16 = 10. The six-entry table
		// replaces the four-entry one whole instead of keeping its length.
		ctx.setLookupTable(new short[] { 160, 320, 480, 640 });
		ctx.setLookupTable(new short[] { 160, 320, 480, 640, 800, 960 });
		assertArrayEquals(new int[] { 10, 20, 30, 40, 50, 60 }, ctx.getLookupTable());
		ctx.setLookupTable(new short[] { 160, 320 });
		assertArrayEquals(new int[] { 10, 20 }, ctx.getLookupTable());
		// The int setter stores values as given, again at the new length.
		ctx.setLookupTable(new int[] { 10, 20, 30 });
		assertArrayEquals(new int[] { 10, 20, 30 }, ctx.getLookupTable());
		ctx.setLookupTable(new int[] { 10 });
		assertArrayEquals(new int[] { 10 }, ctx.getLookupTable());
	}

	@Test
	public void tetrahedronHasFourDifferentFaces() {
		GeometryArray triangles = (GeometryArray) new Tetrahedron().getGeometry();
		Set<Set<Point3f>> faces = new HashSet<Set<Point3f>>();
		for (int f = 0; f < 4; f++) {
			Point3f[] corners = { new Point3f(), new Point3f(), new Point3f() };
			// Triangle f starts at vertex f * 3.
			triangles.getCoordinates(f * 3, corners);
			// Each face is kept as a set of corners, so the same triangle in another vertex order
			// counts once.
			faces.add(new HashSet<Point3f>(Arrays.asList(corners)));
		}
		assertEquals(4, faces.size());
	}
}
