/*
 * Tests FileTransfer's copy, append and download operations on temporary files, in-memory streams,
 * a zip file and a local HTTP server. Each operation returns a boolean, which the tests assert
 * true for good input and false for a missing source, a stream shorter than the given length, an
 * absent zip entry or a failing write. Failed stream copies must also close both of their streams.
 */
package belsatec.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class FileTransferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copiesAndAppendsFiles() throws Exception {
		FileTransfer ft = new FileTransfer();
		File src = write("a.txt", "abc");
		File dest = new File(tmp.getRoot(), "new.txt");
		// The destination does not exist yet, so the first append creates it and the second adds
		// after it, which gives "abcabc".
		assertTrue(ft.append(src, dest));
		assertTrue(ft.append(src, dest));
		assertEquals("abcabc", read(dest));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ft.copy(src, out, true));
		assertEquals("abc", out.toString("UTF-8"));
		// A missing source file gives false.
		assertFalse(ft.copy(new File(tmp.getRoot(), "missing.txt"), new ByteArrayOutputStream(), true));
	}

	@Test
	public void copiesStreamsWithAndWithoutLength() throws Exception {
		byte[] data = new byte[150000];
		// Each byte is its index modulo 256, so any dropped, repeated or reordered bytes change
		// the array.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		FileTransfer ft = new FileTransfer(1000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ft.copy(new ByteArrayInputStream(data), out, data.length, true));
		assertArrayEquals(data, out.toByteArray());

		out = new ByteArrayOutputStream();
		// A length of -1 copies until the end of the stream and still yields all 150000 bytes.
		assertTrue(ft.copy(new ByteArrayInputStream(data), out, -1, true));
		assertArrayEquals(data, out.toByteArray());

		// Asking for one byte more than the stream holds gives false.
		assertFalse("stream shorter than the length", ft.copy(new ByteArrayInputStream(data), new ByteArrayOutputStream(), data.length + 1, true));
	}

	@Test
	public void failedCopiesCloseTheirStreams() throws Exception {
		// The two flags record whether close was called on the input and on the output stream.
		final boolean[] closed = new boolean[2];
		InputStream in = new ByteArrayInputStream(new byte[10]) {
			public void close() { closed[0] = true; }
		};
		OutputStream out = new ByteArrayOutputStream() {
			public void close() { closed[1] = true; }
		};
		// The 10-byte input cannot supply 11 bytes, so the copy fails, and both streams must still
		// be closed.
		assertFalse("stream shorter than the length", new FileTransfer(1000).copy(in, out, 11, true));
		assertArrayEquals(new boolean[] { true, true }, closed);

		closed[0] = closed[1] = false;
		in = new ByteArrayInputStream(new byte[10]) {
			public void close() { closed[0] = true; }
		};
		out = new OutputStream() {
			// OutputStream's array writes go through write(int), so every write fails here.
			public void write(int b) throws IOException { throw new IOException("disk full"); }
			public void close() { closed[1] = true; }
		};
		assertFalse("write error", new FileTransfer(1000).copy(in, out, true));
		assertArrayEquals(new boolean[] { true, true }, closed);
	}

	@Test
	public void copiesZipEntry() throws Exception {
		File zip = tmp.newFile("a.zip");
		// Closing the stream at the end of the try block finishes the zip before it is opened for
		// reading.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("dir/x.txt"));
			zos.write("zipped".getBytes(StandardCharsets.UTF_8));
		}
		File dest = new File(tmp.getRoot(), "x.txt");
		try (ZipFile zf = new ZipFile(zip)) {
			// The entry is found by its full path, including its directory.
			assertTrue(new FileTransfer().copy(zf, "dir/x.txt", dest));
			assertFalse(new FileTransfer().copy(zf, "dir/none.txt", new File(tmp.getRoot(), "none.txt")));
		}
		assertEquals("zipped", read(dest));
	}

	@Test
	public void downloadsFileAndHttpUrls() throws Exception {
		FileTransfer ft = new FileTransfer();
		File dest = new File(tmp.getRoot(), "d1.txt");
		assertTrue(ft.download(write("s.txt", "local").toURI().toURL(), dest));
		assertEquals("local", read(dest));
		// A file URL for a missing file gives false, and no exception is thrown.
		assertFalse(ft.download(new File(tmp.getRoot(), "missing.txt").toURI().toURL(), new File(tmp.getRoot(), "d2.txt")));

		// Port 0 lets the system choose a free port, which is read back through getAddress for the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/f", ex -> {
			byte[] body = "served".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			File d3 = new File(tmp.getRoot(), "d3.txt");
			assertTrue(ft.download(new URL("http://localhost:" + server.getAddress().getPort() + "/f"), d3));
			assertEquals("served", read(d3));
		} finally {
			// Stopping in finally releases the server even when an assertion fails.
			server.stop(0);
		}
	}
}
