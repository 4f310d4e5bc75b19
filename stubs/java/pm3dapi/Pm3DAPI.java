/* Stand-in for the X-ray unit's 3D device API (pm3dapi), only its jaw-tracking camera stream. There is
 * no unit here: while jaw tracking is on, each pair asked for is the two camera frames of that moment,
 * grey, 240 rows of 376 bytes (the size the jaw tracking library takes): ten bright markers, the lower
 * five moving as the jaw opens and closes, seen a little apart by the two cameras. The system
 * property pm3dapi.frames (a count) stops the stream after that many pairs, as when the unit's
 * camera link drops. */
package pm3dapi;

import java.util.Arrays;

public class Pm3DAPI {

	private static final int ROWS = 240, COLS = 376;

	private boolean m_Tracking;
	private long m_Start;
	private int m_PairsLeft;

	/** Starts the camera stream. Returns 0 and sets status[0] to 0; a negative return would be a failure. */
	public int initJawTracking(int[] status) {
		m_Tracking = true;
		m_Start = System.nanoTime();
		m_PairsLeft = Integer.getInteger("pm3dapi.frames", Integer.MAX_VALUE);
		status[0] = 0;
		return 0;
	}

	/** The two camera frames of now, or null when the stream is off or has stopped. */
	public byte[][] getJawTrackingPair() {
		if (!m_Tracking || m_PairsLeft <= 0)
			return null;
		m_PairsLeft--;
		double t = (System.nanoTime() - m_Start) / 1e9;
		return new byte[][] { frame(t, -1), frame(t, 1) };
	}

	public void stopJawTracking() {
		m_Tracking = false;
	}

	/** No connection is kept here. */
	public void disconnect() {
	}

	private static byte[] frame(double t, int side) {
		byte[] f = new byte[ROWS * COLS];
		for (int r = 0; r < ROWS; r++)
			Arrays.fill(f, r * COLS, (r + 1) * COLS, (byte) (40 + r / 8));
		double open = 14 * (1 - Math.cos(2 * Math.PI * 0.8 * t));
		for (int i = 0; i < 10; i++) {
			int u = COLS / 2 + side * 8 + (i % 5 - 2) * 36;
			int v = (i < 5 ? ROWS / 2 + 30 + (int) open : ROWS / 2 - 40) + Math.abs(i % 5 - 2) * 10;
			for (int dv = -4; dv <= 4; dv++)
				for (int du = -4; du <= 4; du++)
					if (du * du + dv * dv <= 16 && v + dv >= 0 && v + dv < ROWS)
						f[(v + dv) * COLS + u + du] = (byte) 235;
		}
		return f;
	}
}
