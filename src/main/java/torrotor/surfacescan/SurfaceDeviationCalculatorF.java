/*
 * Converts a float mesh to double points once, when the calculator is built, so every distance
 * query runs on this copy with the unchanged index triples and pose.
 */
package torrotor.surfacescan;

import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * SurfaceDeviationCalculator of a surface whose mesh is held in floats.
 */
public class SurfaceDeviationCalculatorF extends SurfaceDeviationCalculator
{
	public SurfaceDeviationCalculatorF(Point3f[] mesh, int[] indices, TransformGroup pose)
	{
		super(toDouble(mesh), indices, pose);
	}

	private static Point3d[] toDouble(Point3f[] mesh)
	{
		Point3d[] d = new Point3d[mesh.length];
		for (int i = 0; i < mesh.length; i++)
		{
			// A missing point stays null, so each index still refers to the same position.
			d[i] = mesh[i] == null ? null : new Point3d(mesh[i]);
		}
		return d;
	}
}
