/*
 * Builds an abutment model from a database row on a 100-voxel cube of 0.2 mm voxels and checks two
 * behaviours. An axial slice must paint the cut of the generated cone, not the platform cylinder.
 * updateVoxelFile must rebuild the voxel array after match changes the row, and keep the same
 * array when nothing has changed. Both tests get the volume from volume() and the model from
 * generated(), which calls setPlan with a null plan once the model is constructed.
 */
package torrotor.implant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.junit.Test;

import sellemex.typesg.Abutment;
import sellemex.typesg.Image3d;

import torrotor.ui.CubeOrientation;

/**
 * A generated abutment: its 3D shape cut by a slice, and the reload of its voxels.
 */
public class AbutmentModelTest {

	/** A generated abutment, occlusal end at voxel (50, 50, 50), 6 mm down; a cone from 4 mm above a 1 mm collar to 2 mm. */
	private static AbutmentModel generated(CubeOrientation orientation) {
		// The occlusal point is at z 50 and the apical point at z 80, so the axis runs 30 voxels
		// along z. At 0.2 mm per voxel that is 6 mm, the abutment length.
		Abutment row = new Abutment();
		row.setColor(Color.WHITE.getRGB());
		row.setAbutmentLength(6);
		row.setCollarLength(1);
		row.setPlatformDiam(4);
		row.setAbutmentDiam(4);
		row.setOcclusalDiam(2);
		row.setOcclusalX(50);
		row.setOcclusalY(50);
		row.setOcclusalZ(50);
		row.setApicalX(50);
		row.setApicalY(50);
		row.setApicalZ(80);
		// The voxel size passed here, 0.2, matches the one volume() gives the image.
		AbutmentModel abutment = new AbutmentModel(row, 0.2, orientation, true);
		abutment.setPlan(null, orientation);
		return abutment;
	}

	private static CubeOrientation volume() {
		Image3d image = new Image3d();
		image.setSizeX(100);
		image.setSizeY(100);
		image.setSizeZ(100);
		image.setVoxelSize(0.2);
		return new CubeOrientation(image, null);
	}

	@Test
	public void axialSliceShowsTheCutOfTheGeneratedShapeNotTheCylinder() {
		CubeOrientation orientation = volume();
		// 5.2 mm above the base the cone is 2.32 mm wide (11.6 voxels); the platform cylinder is 20
		BufferedImage slice = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = slice.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Slice 54 lies 26 voxels from the apical end at z 80, which is 26 × 0.2 = 5.2 mm.
		generated(orientation).get2DPlaneProjection("CA", orientation, 54).paint(g, 1, false);
		g.dispose();
		// min starts above every column and max below it, so a row with no painted pixel gives max
		// - min = -101 and fails.
		int min = 100, max = -1;
		for (int x = 0; x < 100; x++) {
			if ((slice.getRGB(x, 50) & 0xffffff) != 0) {
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
		}
		// The 2-pixel tolerance allows for antialiased edges.
		assertEquals(11.6, max - min, 2);
		assertEquals(50, (max + min) / 2.0, 1);
	}

	@Test
	public void voxelsOfAMatchedGeneratedAbutmentAreReloadedOnce() {
		CubeOrientation orientation = volume();
		AbutmentModel abutment = generated(orientation);
		// The first call fills m_VoxelData for the 6 mm row.
		abutment.updateVoxelFile();
		short[][][] first = abutment.m_VoxelData;
		// A copy of the current row that differs only in length, 8 mm instead of 6.
		Abutment other = new Abutment(abutment.getAbutment());
		other.setAbutmentLength(8);
		abutment.match(other, orientation);
		abutment.updateVoxelFile();
		short[][][] matched = abutment.m_VoxelData;
		assertNotSame(first, matched);
		assertEquals(81, matched[0].length);
		abutment.updateVoxelFile();
		// A third call with no change between keeps the very same array, so the reload happens
		// only once per match.
		assertSame(matched, abutment.m_VoxelData);
	}
}
