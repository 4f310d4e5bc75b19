package belsatec.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Blocking stream copies with a per-read inactivity timeout. The copy methods report failure as
 * false instead of throwing.
 */
public class FileTransfer {

	/*
	 * Class members
	 */

	final static boolean DEBUGGING = false;
	/**
	 * 63 * 1024 = 64512 bytes.
	 */
	private static final int DEFAULT_BUFFSIZE = 63 * 1024;

	private static final int SLEEP_TIME = 100; // milli seconds

	final int buffSize;
	int connectTimeout = 50000;
	int readTimeout = 40000;

	/*
	 * Static class members
	 */

	/**
	 * Reads until the buffer is filled or the stream ends.
	 * 
	 * @throws IOException
	 *             if there is no new data to read in 'timeout' milliseconds.
	 *             Note, that this time is set individually for every non-zero
	 *             read. Therefore, this is not only the maximum time to wait.
	 */
	public static int readBytesBlocking(InputStream in, byte[] buf, int pos,
			int nbytes, int timeout) throws IOException {
		// Returns fewer than nbytes only at end of stream. An interrupted sleep is ignored and
		// polling continues.
		int totn = 0;
		long tlimit = System.currentTimeMillis() + timeout;
		while (totn < nbytes) {
			int n = in.read(buf, pos + totn, nbytes - totn);
			if (n < 0)
				break;
			if (n == 0) {
				// no new data
				try {
					if (System.currentTimeMillis() >= tlimit) {
						throw new IOException("timeout");
					}
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException ex) {
				}
				continue;
			}
			totn += n;
			/*
			 * Reset time limit now that we have read something. Don't allow an
			 * endless loop.
			 */
			tlimit = System.currentTimeMillis() + timeout;
		}
		return totn;
	}

	/**
	 * Reads all until the stream ends and returns charset-coded string.
	 * 
	 * @throws IOException
	 *             if there is no new data to read in 'timeout' milliseconds.
	 *             Note, that this time is set individually for every non-zero
	 *             read. Therefore, this is not only the maximum time to wait.
	 */
	public static String readStringBlocking(InputStream sin,
			int initialCapacity, long timeout, boolean gzip, String charset)
			throws IOException {
		// An initialCapacity of 0 becomes 10240, giving 4096-byte reads and an 11264-byte initial
		// output capacity.
		if (initialCapacity <= 0)
			initialCapacity = 10 * 1024;
		int bsize = Math.min(initialCapacity, 4096);
		byte[] buf = new byte[bsize];
		ByteArrayOutputStream bout = new ByteArrayOutputStream(initialCapacity
				+ 1024);
		InputStream in = null;
		// GZIPInputStream reads the gzip header in its constructor, before the timeout loop
		// starts.
		if (gzip)
			in = new GZIPInputStream(sin, 4096);
		else
			in = sin;
		long tlimit = System.currentTimeMillis() + timeout;
		while (true) {
			int n = in.read(buf, 0, bsize);
			if (n < 0)
				break;
			if (n == 0) {
				// no new data
				try {
					if (System.currentTimeMillis() >= tlimit) {
						throw new IOException("timeout");
					}
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException ex) {
				}
				continue;
			}
			bout.write(buf, 0, n);
			/*
			 * Reset time limit now that we have read something. Don't allow an
			 * endless loop.
			 */
			tlimit = System.currentTimeMillis() + timeout;
		}
		// Closing the wrapper also closes the caller's stream.
		in.close();
		bout.close();
		return new String(bout.toByteArray(), charset);
	}

	/*
	 * Constructors
	 */

	public FileTransfer() {
		this.buffSize = DEFAULT_BUFFSIZE;
	}

	public FileTransfer(int buffSize) {
		// Buffers smaller than 512 bytes are raised to 512.
		if (buffSize < 512)
			buffSize = 512;
		this.buffSize = buffSize;
	}

	/*
	 * Public methods
	 */

	public boolean append(File srcFile, File destFile) {
		if (srcFile == null)
			return false;
		if (destFile == null)
			return false;
		// An existing destination is appended to, and a non-writable one gives false. A missing
		// destination is created by a plain copy.
		if (destFile.exists()) {
			if (!destFile.canWrite())
				return false;
			try (InputStream in = new FileInputStream(srcFile)) {
				OutputStream out = new FileOutputStream(destFile, true);
				return copy(in, out, srcFile.length(), true);
			} catch (IOException ex) {
				return false;
			}
		}
		return copy(srcFile, destFile);
	}

	public boolean copy(File srcFile, OutputStream out, boolean closeOut) {
		if (srcFile == null)
			return false;
		if (out == null)
			return false;
		try {
			InputStream in = new FileInputStream(srcFile);
			return copy(in, out, srcFile.length(), closeOut);
		} catch (IOException ex) {
			return false;
		}
	}

	public boolean copy(InputStream in, OutputStream out, long len,
			boolean closeOut) {
		// A length of zero or less, such as -1 for an unknown content length, switches to copying
		// until end of stream.
		if (len <= 0)
			return copy(in, out, closeOut);
		if (in == null)
			return false;
		if (out == null)
			return false;
		// The input is always closed and the output when closeOut is set, on failure as well.
		try (InputStream input = in; OutputStream output = closeOut ? out : null) {
			// With len 150000 and a 64512-byte buffer there are 2 full blocks and a remainder of
			// 20976 bytes.
			int bufsize = (int) Math.min(this.buffSize, len);
			long nbb = len / bufsize;
			int nbo = (int) (len % bufsize);
			byte[] buf = new byte[bufsize];
			for (long i = 0; i < nbb; i++) {
				int n = readBytesBlocking(in, buf, 0, bufsize, readTimeout);
				// A short read means the stream ended before len bytes, which counts as failure.
				// Bytes already written are kept.
				if (n != bufsize)
					throw new IOException();
				out.write(buf);
			}
			if (nbo > 0) {
				int n = readBytesBlocking(in, buf, 0, nbo, readTimeout);
				if (n != nbo)
					throw new IOException();
				out.write(buf, 0, nbo);
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	public boolean copy(InputStream in, File destFile) {
		if (in == null)
			return false;
		if (destFile == null)
			return false;
		try {
			OutputStream out = new FileOutputStream(destFile);
			return copy(in, out, true);
		} catch (IOException ex) {
			return false;
		}
	}

	public boolean copy(InputStream in, OutputStream out, boolean closeOut) {
		if (in == null)
			return false;
		if (out == null)
			return false;
		// The input is always closed and the output when closeOut is set, on failure as well.
		try (InputStream input = in; OutputStream output = closeOut ? out : null) {
			byte[] buf = new byte[this.buffSize];
			int n;
			// A partial last block is written, and the next call returns 0 at end of stream, which
			// ends the loop.
			while ((n = readBytesBlocking(in, buf, 0, this.buffSize,
					readTimeout)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * @param zipFile
	 *            The zip file from which the entry is copied.
	 * @param relPath
	 *            The relative path of the entry.
	 * @param destFile
	 *            To this file the zipped entry is copied.
	 * @return True if all went ok.
	 */
	public boolean copy(ZipFile zipFile, String relPath, File destFile) {
		if (zipFile == null)
			return false;
		if (relPath == null)
			return false;
		if (destFile == null)
			return false;
		try {
			ZipEntry zipEntry = zipFile.getEntry(relPath);
			if (zipEntry == null)
				return false;
			InputStream in = zipFile.getInputStream(zipEntry);
			return in != null && copy(in, destFile);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Downloads a file from the given URL address and saves it to the given
	 * destination file.
	 * 
	 * @param url
	 *            URL for the file to download
	 * @param destFile
	 *            Destination file; must be given
	 * @return True if all went ok
	 */
	public boolean download(URL url, File destFile) {
		if (url == null)
			return false;
		if (destFile == null)
			return false;
		try {
			URLConnection uc = url.openConnection();
			if (uc == null)
				throw new IOException("Unable to make a connection.");
			uc.setAllowUserInteraction(false);
			uc.setDoInput(true);
			uc.setDoOutput(false);
			uc.setUseCaches(false);
			uc.setReadTimeout(readTimeout);
			uc.setConnectTimeout(connectTimeout);
			// Explicit ACCEPT header instead of the URLConnection default
			uc.setRequestProperty(
					"Accept",
					"text/html, image/png, image/jpeg, image/gif, "
							+ "application/x-java-serialized-object, text/x-java-source, text/xml, "
							+ "application/xml, text/css, application/x-java-jnlp-file, text/plain, "
							+ "application/zip, application/octet-stream, *; q=.2, */*; q=.2");
			uc.connect();
			// URLConnection reports -1 when the length is unknown or does not fit in an int, which
			// leads to the until-end copy.
			long contentLength = uc.getContentLength();
			InputStream in = uc.getInputStream();
			OutputStream out = new FileOutputStream(destFile);
			return copy(in, out, contentLength, true);
		} catch (IOException ex) {
			return false;
		}
	}

	/*
	 * Protected methods
	 */

	boolean copy(File srcFile, File destFile) {
		if (srcFile == null)
			return false;
		if (destFile == null)
			return false;
		try (InputStream in = new FileInputStream(srcFile)) {
			OutputStream out = new FileOutputStream(destFile);
			return copy(in, out, srcFile.length(), true);
		} catch (IOException ex) {
			return false;
		}
	}

	/*
	 * Getters and setters
	 */

	/**
	 * This sets the timeout to be used in establishing a connection. This has
	 * effect only in download method.
	 * 
	 * @param connectTimeout
	 *            The timeout in milliseconds.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * The same value limits URLConnection reads and the inactivity wait in readBytesBlocking.
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

}
