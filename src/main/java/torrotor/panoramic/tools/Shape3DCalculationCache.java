package torrotor.panoramic.tools;

import javax.vecmath.Point3f;

/**
 * What RxMathTools3D computes once for a mesh cut by many planes: the mesh's coordinates in voxels
 * and its box tables (z ranges, x ranges and the triangle index ranges of each box), with the
 * mesh's bounding ranges {xmin, xmax, ymin, ymax, zmin, zmax}. Valid for one shape in one pose.
 */
public class Shape3DCalculationCache
{
	private Point3f[] m_Coords;
	private float[] m_Zranges;
	private float[][] m_Xranges;
	private int[][] m_Xrangesi;
	private float[] m_BoundingRanges;

	public Point3f[] getCoords()
	{
		return m_Coords;
	}

	public void setCoords(Point3f[] coords)
	{
		m_Coords = coords;
	}

	public float[] getZranges()
	{
		return m_Zranges;
	}

	public void setZranges(float[] zranges)
	{
		m_Zranges = zranges;
	}

	public float[][] getXranges()
	{
		return m_Xranges;
	}

	public void setXranges(float[][] xranges)
	{
		m_Xranges = xranges;
	}

	public int[][] getXrangesi()
	{
		return m_Xrangesi;
	}

	public void setXrangesi(int[][] xrangesi)
	{
		m_Xrangesi = xrangesi;
	}

	public float[] getBoundingRanges()
	{
		return m_BoundingRanges;
	}

	public void setBoundingRanges(float[] boundingRanges)
	{
		m_BoundingRanges = boundingRanges;
	}
}
