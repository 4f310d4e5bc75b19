/*
 * Checks the native codec wrapper twice: in this JVM with its library loadable, and in a child JVM
 * without it.
 */
package tordeDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TordeDexTest {

	@Test
	public void codecOnTheLibraryPathCopiesUncompressedData() throws Exception {
		TordeDex codec = new TordeDex();
		// Requires the native library to be loadable from this JVM's library path.
		assertTrue(codec.isLoaded());
		byte[] raw = { 1, 2, 3, 4 };
		byte[] out = new byte[4];
		// On uncompressed data, decodeJ copies the four bytes and returns the count. encode
		// returns 4 for the first transfer syntax string and a negative value for the second, and
		// a truncated four-byte input also makes decodeLS return a negative value.
		assertEquals(4, codec.decodeJ(raw, raw.length, out, out.length));
		assertArrayEquals(raw, out);
		assertEquals(4, codec.encode(raw, raw.length, "1.2.840.10008.1.2.1"));
		assertTrue(codec.encode(raw, raw.length, "1.2.840.10008.1.2.4.50") < 0);
		assertTrue(codec.decodeLS(new byte[] { (byte) 0xFF, (byte) 0xD8, 0, 0 }, 4, out, 4) < 0);
	}

	/** Started in a JVM without the library path: the load failure is logged and isLoaded is false. */
	public static void main(String[] args) {
		System.out.println("loaded=" + new TordeDex().isLoaded());
	}

	@Test
	public void withoutTheLibraryIsLoadedIsFalse() throws Exception {
		// Runs main() in a new JVM whose library path is the temporary directory, with stderr
		// merged into stdout so the load-failure message is captured.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.library.path=" + System.getProperty("java.io.tmpdir"), "-cp", System.getProperty("java.class.path"),
				TordeDexTest.class.getName()).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// All output is read before waitFor, so a full pipe cannot stall the child.
		p.waitFor();
		assertTrue(output, output.contains("Failed to load library DcmCodecJ"));
		assertTrue(output, output.contains("loaded=false"));
	}
}
