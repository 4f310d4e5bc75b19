package torrotor.ui;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import sellemex.spline.SplineFactory;
import sellemex.typesg.Image3d;

/**
 * The geometry of a 3D image in voxels: x left to right, y front to back, z the slices from the top
 * (mm coordinates, as nerves and the panoramic curve are stored, count z from the bottom).
 * Directions of slices: DIR_X the axial slices (across x and y, stacked along z), DIR_Y the coronal
 * ones (x and z, along y), DIR_Z the sagittal ones (y and z, along x). The views map onto them: CA
 * axial, CP panoramic (seen like a coronal slice), CC cross-sections (like sagittal ones).
 * The panoramic curve runs through the image's curve points, sampled every voxel along its length;
 * at each sample a cross-section plane stands across the curve: its width along the curve's normal
 * in the axial plane (outwards), its height down along z.
 */
public class CubeOrientation
{
	public static final int DIR_X = 0;
	public static final int DIR_Y = 1;
	public static final int DIR_Z = 2;

	private static final Vec3[] AXES = { new Vec3(0, 0, 1), new Vec3(0, 1, 0), new Vec3(1, 0, 0) };

	private int[] m_Sizes;
	private double m_VoxelSize;
	private ArrayList<Vec3> m_CurvePoints = new ArrayList<Vec3>();
	private ArrayList<Vec3> m_CurveNormals = new ArrayList<Vec3>();
	private RotationMatrix m_RotationMatrix = new RotationMatrix();

	/**
	 * @param curve points of the panoramic curve in mm (x, y); fewer than two: no curve
	 */
	public CubeOrientation(Image3d image, List<Point3d> curve)
	{
		m_Sizes = new int[] { image.getSizeZ(), image.getSizeY(), image.getSizeX() };
		m_VoxelSize = image.getVoxelSize();
		if (curve == null || curve.size() < 2)
			return;
		double[] xyz = new double[curve.size() * 3];
		for (int i = 0; i < curve.size(); i++) {
			xyz[3 * i] = curve.get(i).x / m_VoxelSize;
			xyz[3 * i + 1] = curve.get(i).y / m_VoxelSize;
		}
		double[] fine = SplineFactory.createCatmullRom(xyz, 50);
		// one sample a voxel along the curve: next is the length of the next sample, run that of point a
		double next = 0, run = 0;
		for (int i = 3; i < fine.length; i += 3) {
			Vec3 a = new Vec3(fine[i - 3], fine[i - 2], 0), b = new Vec3(fine[i], fine[i + 1], 0);
			double d = b.sub(a).len();
			for (; d > 0 && next <= run + d; next++)
				m_CurvePoints.add(a.add(b.sub(a).scale((next - run) / d)));
			run += d;
		}
		for (int i = 0; i < m_CurvePoints.size(); i++) {
			Vec3 t = m_CurvePoints.get(Math.min(i + 1, m_CurvePoints.size() - 1))
					.sub(m_CurvePoints.get(Math.max(i - 1, 0))).normalize();
			m_CurveNormals.add(new Vec3(t.y, -t.x, 0));
		}
	}

	public double getVoxelSize()
	{
		return m_VoxelSize;
	}

	/** Slices of the direction (voxels along its base vector). */
	public int getSize(int dir)
	{
		return m_Sizes[dir];
	}

	public int getWidthDir(int dir)
	{
		return dir == DIR_Z ? DIR_Y : DIR_Z;
	}

	public int getHeightDir(int dir)
	{
		return dir == DIR_X ? DIR_Y : DIR_X;
	}

	/** Width of the direction's slices in voxels. */
	public int getWidth(int dir)
	{
		return getSize(getWidthDir(dir));
	}

	public int getHeight(int dir)
	{
		return getSize(getHeightDir(dir));
	}

	/** Unit vector along which the direction's slices are stacked. */
	public Vector3d getBaseVec(int dir)
	{
		return new Vector3d(AXES[dir].x, AXES[dir].y, AXES[dir].z);
	}

	public Vector3d getWidthVec(int dir)
	{
		return getBaseVec(getWidthDir(dir));
	}

	public Vector3d getHeightVec(int dir)
	{
		return getBaseVec(getHeightDir(dir));
	}

	public static int moduleToDir(String moduleId)
	{
		return "CP".equals(moduleId) ? DIR_Y : "CC".equals(moduleId) ? DIR_Z : DIR_X;
	}

	/**
	 * The slice plane {point, width unit vector, height unit vector} of the view at the index: for
	 * CA the corner of the axial slice; for the curve views (CP, CC) the curve sample's plane, its
	 * point on the curve at the top.
	 */
	public Vec3[] getPlane(String moduleId, int idx)
	{
		if ("CP".equals(moduleId) || "CC".equals(moduleId)) {
			int i = Math.max(0, Math.min(idx, m_CurvePoints.size() - 1));
			return new Vec3[] { m_CurvePoints.get(i), m_CurveNormals.get(i), new Vec3(0, 0, 1) };
		}
		int dir = moduleToDir(moduleId);
		Vector3d w = getWidthVec(dir), h = getHeightVec(dir);
		return new Vec3[] { AXES[dir].scale(idx), new Vec3(w.x, w.y, w.z), new Vec3(h.x, h.y, h.z) };
	}

	/**
	 * The planes of all curve samples, width voxels wide, their middle offset voxels outwards from
	 * the curve: {corner at the top, width unit vector, height unit vector}.
	 */
	public ArrayList<Vec3[]> getCurvePlanes(double width, double offset)
	{
		ArrayList<Vec3[]> planes = new ArrayList<Vec3[]>();
		for (int i = 0; i < m_CurvePoints.size(); i++) {
			Vec3 n = m_CurveNormals.get(i);
			planes.add(new Vec3[] { m_CurvePoints.get(i).add(n.scale(offset - width / 2)), n, new Vec3(0, 0, 1) });
		}
		return planes;
	}

	/** Number of curve samples (0 without a curve). */
	public int getCurveLength()
	{
		return m_CurvePoints.size();
	}

	/** The curve sample nearest to the point in the axial plane. */
	public int nearestCurveIndex(Point3d p)
	{
		int best = 0;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < m_CurvePoints.size(); i++) {
			Vec3 c = m_CurvePoints.get(i);
			double d = (c.x - p.x) * (c.x - p.x) + (c.y - p.y) * (c.y - p.y);
			if (d < min) {
				min = d;
				best = i;
			}
		}
		return best;
	}

	/** A point in mm (z from the bottom) in voxels. */
	public Point3d toVoxels(Point3d mm)
	{
		return new Point3d(mm.x / m_VoxelSize, mm.y / m_VoxelSize, m_Sizes[DIR_X] - 1 - mm.z / m_VoxelSize);
	}

	/** The volume is not turned here: no rotation is set. */
	public boolean rotationSet()
	{
		return false;
	}

	public RotationMatrix getRotationMatrix()
	{
		return m_RotationMatrix;
	}

	/**
	 * Turns of an overlay's end about its other end, in the volume as shown (not turned).
	 */
	public static class RotationMatrix
	{
		/**
		 * The offset from the pivot of the end turned toward the target: the direction to the target
		 * at the end's distance from the pivot (the same for the occlusal and the apical end); null
		 * when the target is the pivot.
		 */
		public Point3d rotateImplantPoint(Point3d pivot, Point3d end, Point3d target, boolean occlusal)
		{
			Vector3d dir = new Vector3d();
			dir.sub(target, pivot);
			if (dir.length() < 1e-9)
				return null;
			dir.scale(pivot.distance(end) / dir.length());
			return new Point3d(dir);
		}

		/** Copies of the points in the unturned volume. */
		public LinkedList<Point3d> unrotatePoints(LinkedList<Point3d> points)
		{
			LinkedList<Point3d> copies = new LinkedList<Point3d>();
			for (Point3d p : points)
				copies.add(new Point3d(p));
			return copies;
		}
	}
}
