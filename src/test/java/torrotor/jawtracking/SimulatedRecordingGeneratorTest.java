/*
 * Checks the simulated recording for target 7: one lower pose per time stamp, at least 100 of
 * them. At indices 0, 5 and 13 each lower pose must equal rotations about x, y and z multiplied in
 * that order, plus a z shift, and each upper pose must be the identity.
 */
package torrotor.jawtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import sellemex.types.Record;

public class SimulatedRecordingGeneratorTest {

	@Test
	public void lowerJawPosesCombineTheThreeRotationsAndTheZShift() {
		Record rec = SimulatedRecordingGenerator.getSimulatedRecording(7);
		assertEquals(7, rec.getTarget3dId());
		assertEquals(rec.getTimes().size(), rec.getLowerPoses().size());
		assertTrue(rec.getLowerPoses().size() >= 100);

		Matrix4d identity = new Matrix4d();
		identity.setIdentity();
		double al = Math.toRadians(5);
		for (int i : new int[] { 0, 5, 13 }) {
			// Each sine term vanishes at time 0. Pose 0 then turns 5° about each axis and shifts z
			// by -5.
			double t = Math.PI * rec.getTimes().get(i);
			Matrix4d expected = new Matrix4d();
			Matrix4d r = new Matrix4d();
			expected.rotX(al * (1 + 0.5 * Math.sin(t)));
			r.rotY(al * (1 + Math.sin(2 * t)));
			expected.mul(r);
			r.rotZ(al * (1 + 0.7 * Math.sin(0.5 * t)));
			expected.mul(r);
			expected.setTranslation(new Vector3d(0, 0, -5 - 5 * Math.sin(t)));
			assertTrue("pose " + i, expected.epsilonEquals(rec.getLowerPoses().get(i), 1e-12));
			assertEquals(identity, rec.getUpperPoses().get(i));
		}
	}
}
