package torrotor.renderer.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.vecmath.Point3d;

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
}
