package torrotor.renderer;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * Matrix helpers.
 */
public class MatrixOp
{
	/**
	 * The rotation of the matrix as Euler angles in radians, for R = Rz(z) * Ry(y) * Rx(x): x about
	 * X is applied first. At y = +-90 degrees x is 0 and z takes the whole turn about the vertical.
	 */
	public static void getEulerAngles(Matrix4d m, Vector3d out)
	{
		double sy = Math.max(-1, Math.min(1, -m.m20));
		out.y = Math.asin(sy);
		if (Math.abs(sy) < 0.999999)
		{
			out.x = Math.atan2(m.m21, m.m22);
			out.z = Math.atan2(m.m10, m.m00);
		}
		else
		{
			out.x = 0;
			out.z = Math.atan2(-m.m01, m.m11);
		}
	}
}
