/*
 * Builds a synthetic motion Record for testing without cameras. The upper jaw stays at identity,
 * while the lower jaw rotates and drops along z following sine waves of time. Poses are sampled
 * every 0.1 s up to the given duration.
 */
package torrotor.jawtracking;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import sellemex.types.Record;

class SimulatedRecordingGenerator
{
	private static Matrix4d getLowerTransformation(double t, double angle, double offset)
	{
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		
		final double deg2Rad = 2 * Math.PI / 360;
		final double f = 0.5;
		
		// Turns seconds into a phase at 0.5 cycles per second, e.g. t = 1 s gives π.
		t = f*Math.PI*2*t;
		
		final double al = angle * deg2Rad;
		final double wf = 0.5;
		final double ws = 1.0;
		final double wt = 0.7;
		
		final double cf = Math.sin(t);
		final double cs = Math.sin(t*2);
		final double ct = Math.sin(t*0.5);
				
		// The rotation combines all three: Rx * Ry * Rz.
		Matrix4d r = new Matrix4d();
		// Each axis swings around the base angle by its weight: with angle 5°, X spans 2.5° to
		// 7.5°, Y spans 0° to 10° and Z spans 1.5° to 8.5°.
		m.rotX( al*(1 + wf*cf));
		r.rotY( al*(1 + ws*cs)); m.mul(r);
		r.rotZ( al*(1 + wt*ct)); m.mul(r);
		
		// z = -offset·(1 + sin), so with offset 5 the jaw moves between -10 and 0.
		m.setTranslation(new Vector3d(0,0,-offset-offset*cf));
		
		return m;
	}
	
	
	public static Record getSimulatedRecording(int target3dId, double duration, double angle, double offset)
	{
		Record rec = new Record( target3dId );
		
		rec.setComment("Simulated Recording");
		// t accumulates 0.1 in floating point, so the last sample can land just below duration.
		for (double t = 0; t < duration; t += 0.1)
		{
			Matrix4d upper = new Matrix4d();
			upper.setIdentity();
			Matrix4d lower = getLowerTransformation(t, angle, offset);
			rec.addPose(upper, lower, t);
		}
		return rec;
	}
	
	public static Record getSimulatedRecording(int target3dId)
	{
		// Defaults
		return getSimulatedRecording(target3dId, 10.0, 5.0, 5.0);
	}
}
