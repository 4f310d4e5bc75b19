package torrotor.surfacescan;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Distance from world points to a reference surface: its triangles (mesh and vertex index
 * triples) in the frame of the TransformGroup that places it, whose current pose is read at each
 * query.
 */
public class SurfaceDeviationCalculator
{
	private final Point3d[] m_Mesh;
	private final int[] m_Indices;
	private final TransformGroup m_Pose;
	private final Transform3D m_Tfx = new Transform3D();

	public SurfaceDeviationCalculator(Point3d[] mesh, int[] indices, TransformGroup pose)
	{
		m_Mesh = mesh;
		m_Indices = indices;
		m_Pose = pose;
	}

	/**
	 * The distance (mm) from the world point to the closest point of the reference surface;
	 * Double.MAX_VALUE without triangles.
	 */
	public synchronized double findClosestDistance(Point3d world)
	{
		Point3d p = new Point3d(world);
		m_Pose.getTransform(m_Tfx);
		m_Tfx.invert();
		m_Tfx.transform(p);
		double min = Double.MAX_VALUE;
		Point3d c = new Point3d();
		for (int i = 0; i + 2 < m_Indices.length; i += 3)
		{
			closestPointOnTriangle(p, m_Mesh[m_Indices[i]], m_Mesh[m_Indices[i + 1]], m_Mesh[m_Indices[i + 2]], c);
			min = Math.min(min, p.distanceSquared(c));
		}
		return Math.sqrt(min);
	}

	/*
	 * The point of triangle abc closest to p: the projection onto the plane if it falls inside,
	 * else the closest point of an edge or a corner (region tests on barycentric coordinates).
	 */
	static void closestPointOnTriangle(Point3d p, Point3d a, Point3d b, Point3d c, Point3d out)
	{
		Vector3d ab = new Vector3d(), ac = new Vector3d(), ap = new Vector3d();
		ab.sub(b, a);
		ac.sub(c, a);
		ap.sub(p, a);
		double d1 = ab.dot(ap), d2 = ac.dot(ap);
		if (d1 <= 0 && d2 <= 0)
		{
			out.set(a);
			return;
		}
		Vector3d bp = new Vector3d();
		bp.sub(p, b);
		double d3 = ab.dot(bp), d4 = ac.dot(bp);
		if (d3 >= 0 && d4 <= d3)
		{
			out.set(b);
			return;
		}
		double vc = d1 * d4 - d3 * d2;
		if (vc <= 0 && d1 >= 0 && d3 <= 0)
		{
			out.scaleAdd(d1 / (d1 - d3), ab, a);
			return;
		}
		Vector3d cp = new Vector3d();
		cp.sub(p, c);
		double d5 = ab.dot(cp), d6 = ac.dot(cp);
		if (d6 >= 0 && d5 <= d6)
		{
			out.set(c);
			return;
		}
		double vb = d5 * d2 - d1 * d6;
		if (vb <= 0 && d2 >= 0 && d6 <= 0)
		{
			out.scaleAdd(d2 / (d2 - d6), ac, a);
			return;
		}
		double va = d3 * d6 - d5 * d4;
		if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
		{
			Vector3d bc = new Vector3d();
			bc.sub(c, b);
			out.scaleAdd((d4 - d3) / ((d4 - d3) + (d5 - d6)), bc, b);
			return;
		}
		double denom = 1 / (va + vb + vc);
		out.set(a);
		out.scaleAdd(vb * denom, ab, out);
		out.scaleAdd(vc * denom, ac, out);
	}
}
