/*
 * Checks the static array helpers of MemoryCleaner on short and int arrays, clearing, growing and
 * copying into a target, on arrays past ten mebi-elements and while another thread keeps calling
 * clear on the shared instance.
 */
package torrotor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class MemoryCleanerTest {

	/**
	 * 10 × 1024 × 1024 = 10,485,760 elements plus 1000, so the last element to be cleared lies
	 * beyond that boundary.
	 */
	private static final int PAST_MAX = 10 * 1024 * 1024 + 1000;

	@Test
	public void clearsReallocatesAndCopiesShortArrays() {
		short[] a = new short[PAST_MAX];
		Arrays.fill(a, (short) 7);
		MemoryCleaner.clearArray(a);
		assertEquals(0, a[0]);
		assertEquals(0, a[PAST_MAX - 1]);

		short[] b = { 1, 2, 3 };
		// A requested length no greater than the current one returns the same array; 5 returns a
		// new array of length 5.
		assertSame(b, MemoryCleaner.reallocArray(b, 2));
		assertEquals(5, MemoryCleaner.reallocArray(b, 5).length);
		short[] cleared = MemoryCleaner.clearArray(b, 3);
		assertEquals(0, cleared[2]);

		short[] out = { 9, 9, 9, 9, 9 };
		// The rest of out is zeroed, not left at the old 9s.
		assertArrayEquals(new short[] { 1, 2, 0, 0, 0 }, MemoryCleaner.copyArray(new short[] { 1, 2 }, out));
	}

	@Test
	public void clearsReallocatesAndCopiesIntArrays() {
		int[] a = new int[PAST_MAX];
		Arrays.fill(a, 7);
		MemoryCleaner.clearArray(a);
		assertEquals(0, a[10 * 1024 * 1024]);
		assertEquals(0, a[PAST_MAX - 1]);

		// A length larger than the array gives a new array of that length.
		int[] big = MemoryCleaner.clearArray(new int[4], PAST_MAX);
		assertEquals(PAST_MAX, big.length);

		int[] out = { 9, 9, 9, 9 };
		assertArrayEquals(new int[] { 5, 0, 0, 0 }, MemoryCleaner.copyArray(new int[] { 5 }, out));
		// With a null target the copy comes back in a new array of the source length.
		assertEquals(3, MemoryCleaner.copyArray(new int[] { 1, 2, 3 }, null).length);
	}

	@Test
	public void intCopiesWhileTheBuffersAreReleased() throws Exception {
		// This thread clears the shared instance in a loop until interrupted, while the test
		// thread copies for 500 ms; every copy must still zero the tail, index 63.
		Thread timer = new Thread(() -> {
			while (!Thread.interrupted())
				MemoryCleaner.getInstance().clear();
		});
		timer.start();
		try {
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
				assertEquals(0, MemoryCleaner.copyArray(new int[] { 5 }, new int[64])[63]);
		} finally {
			timer.interrupt();
			timer.join();
		}
	}
}
