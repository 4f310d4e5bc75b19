package belsatec.implant;

import java.util.ArrayList;

import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import sellemex.tools.IVoxelSource;
import sellemex.typesg.Abutment;

/**
 * A generated abutment, turned from its Abutment row's sizes (mm, read when asked for, so edits of
 * the row show): the platform diameter from the base up to the collar length, then the abutment
 * diameter narrowing to the occlusal diameter at the abutment length (a missing diameter takes the
 * one below it). The axis is the model's y, the base at 0. The shape's rings lie closer than the
 * rows of the box tables of the plane cuts (RxMathTools3D), so every axial slice finds its
 * triangles; its 16 segments keep the outline within half a voxel of the turned one up to 2.5 mm.
 * Voxel data: 0.1 mm voxels, [z][y][x], y along the axis.
 */
public class AbutmentData implements IVoxelSource
{
	private static final double VOXEL = 0.1;
	private static final int SEGMENTS = 16;

	private Abutment m_Abutment;

	public AbutmentData(Abutment abutment)
	{
		m_Abutment = abutment;
	}

	/**
	 * The profile {radius, height} pairs from the base centre up to the top centre.
	 */
	private double[][] getProfile()
	{
		double length = m_Abutment.getAbutmentLength();
		double platform = m_Abutment.getPlatformDiam() / 2;
		double body = m_Abutment.getAbutmentDiam() > 0 ? m_Abutment.getAbutmentDiam() / 2 : platform;
		double top = m_Abutment.getOcclusalDiam() > 0 ? m_Abutment.getOcclusalDiam() / 2 : body;
		double collar = Math.max(0, Math.min(m_Abutment.getCollarLength(), length));
		return new double[][] { { 0, 0 }, { platform, 0 }, { platform, collar }, { body, collar }, { top, length },
				{ 0, length } };
	}

	/**
	 * The radius at the height along the axis (the widest there), 0 outside.
	 */
	private double radiusAt(double y)
	{
		double[][] p = getProfile();
		double r = 0;
		for (int i = 1; i < p.length; i++) {
			double y0 = p[i - 1][1], y1 = p[i][1];
			if (y >= Math.min(y0, y1) && y <= Math.max(y0, y1))
				r = Math.max(r, y1 == y0 ? Math.max(p[i - 1][0], p[i][0])
						: p[i - 1][0] + (p[i][0] - p[i - 1][0]) * (y - y0) / (y1 - y0));
		}
		return r;
	}

	/**
	 * The turned shape in the row's colour.
	 */
	public Shape3D getAbutmentShape3d()
	{
		double[][] p = getProfile();
		double step = Math.max(p[p.length - 1][1], 0.1) / 60;
		// the profile in steps no longer than a 60th of the length
		ArrayList<double[]> profile = new ArrayList<double[]>();
		profile.add(p[0]);
		for (int i = 1; i < p.length; i++) {
			int n = Math.max(1, (int) Math.ceil(Math.hypot(p[i][0] - p[i - 1][0], p[i][1] - p[i - 1][1]) / step));
			for (int k = 1; k <= n; k++)
				profile.add(new double[] { p[i - 1][0] + (p[i][0] - p[i - 1][0]) * k / n,
						p[i - 1][1] + (p[i][1] - p[i - 1][1]) * k / n });
		}
		ArrayList<Point3f> vertices = new ArrayList<Point3f>();
		for (int i = 1; i < profile.size(); i++) {
			double[] a = profile.get(i - 1), b = profile.get(i);
			for (int s = 0; s < SEGMENTS; s++) {
				double t0 = 2 * Math.PI * s / SEGMENTS, t1 = 2 * Math.PI * (s + 1) / SEGMENTS;
				Point3f a0 = ring(a, t0), a1 = ring(a, t1), b0 = ring(b, t0), b1 = ring(b, t1);
				if (a[0] > 0)
					add(vertices, a0, b0, a1);
				if (b[0] > 0)
					add(vertices, a1, b0, b1);
			}
		}
		return STLObjectJ3D.createShape(vertices, new Color3f(new java.awt.Color(m_Abutment.getColor())));
	}

	private static Point3f ring(double[] profilePoint, double angle)
	{
		return new Point3f((float) (profilePoint[0] * Math.cos(angle)), (float) profilePoint[1],
				(float) (profilePoint[0] * Math.sin(angle)));
	}

	private static void add(ArrayList<Point3f> vertices, Point3f a, Point3f b, Point3f c)
	{
		vertices.add(a);
		vertices.add(b);
		vertices.add(c);
	}

	/**
	 * Voxels along the axis.
	 */
	public int getSizeY()
	{
		return (int) Math.ceil(m_Abutment.getAbutmentLength() / VOXEL) + 1;
	}

	/**
	 * The turned shape as voxels (1 inside, 0 outside); the file name is not used.
	 */
	public short[][][] load3DData(String fileName)
	{
		double radius = 0;
		for (double[] p : getProfile())
			radius = Math.max(radius, p[0]);
		int size = (int) Math.ceil(2 * radius / VOXEL) + 1;
		short[][][] data = new short[size][getSizeY()][size];
		double c = (size - 1) / 2.0;
		for (int y = 0; y < getSizeY(); y++) {
			double r = radiusAt(y * VOXEL) / VOXEL;
			for (int z = 0; z < size; z++)
				for (int x = 0; x < size; x++)
					if (Math.hypot(x - c, z - c) <= r)
						data[z][y][x] = 1;
		}
		return data;
	}

	/**
	 * The voxels are not scaled to the volume's voxels.
	 */
	public double getVoxelingScale()
	{
		return 1;
	}

	/**
	 * Edge of a voxel of the data (mm).
	 */
	public double getVoxelizingRes()
	{
		return VOXEL;
	}
}
