/* Stand-in for the image-plate scanner and its own software, which the capture dialog starts for
 * each plate. It "reads" a plate by taking the sample plate image of the data folder (rx.data,
 * default stubs/data: plate.png) and hands it over as the scanner software does: the image as
 * TIFF in the scan folder, its "<image>.txt" parameters, the info file line "dir;name" and the
 * info file's ".flag", and a status file (status.txt) with the scanner's state. */
package platescanner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import romexis_lib_base.tools.RxLogWriter;

public class PlateScanner {

	/** Name of the status file in the scan folder. */
	public static final String STATUS_FILE = "status.txt";

	private static final String PART_NUMBER = "10042117", SERIAL = "PS21-0457";
	/** Plate size 2, high resolution (35 µm pixels). */
	private static final String SIZE = "2", RES = "1";

	/** Plates read since the start, numbering the plate ids. */
	private static int m_Plates = 0;

	/**
	 * Starts reading the next plate: the status says "Scanning" at once; about a second later the
	 * plate's files are in the scan folder, the status says "Ready" and the flag is set.
	 * 
	 * @param scanDir the scan folder
	 * @param infoFile name of the info file in it
	 */
	public static synchronized void scan(File scanDir, String infoFile) {
		String plateID = String.format("E00401%06X", ++m_Plates);
		new Thread(() -> {
			try {
				writeStatus(scanDir, "Scanning", plateID);
				Thread.sleep(1000);
				String name = "IMG_" + System.currentTimeMillis() + ".tif";
				File sample = new File(System.getProperty("rx.data", "stubs/data"), "plate.png");
				ImageIO.write(ImageIO.read(sample), "tif", new File(scanDir, name));
				write(new File(scanDir, name + ".txt"), "PN=" + PART_NUMBER + "\nSIZE=" + SIZE + "\nRFID=" + plateID
						+ "\nRES=" + RES + "\n");
				write(new File(scanDir, infoFile), scanDir.getPath() + ";" + name + "\n");
				writeStatus(scanDir, "Ready", plateID);
				write(new File(scanDir, infoFile + ".flag"), "");
			} catch (Exception e) {
				RxLogWriter.writeLogMsg("Plate scanner: failed to read the plate", e);
			}
		}, "PlateScanner").start();
	}

	private static void writeStatus(File scanDir, String status, String plateID) throws IOException {
		File tmp = new File(scanDir, STATUS_FILE + ".tmp");
		write(tmp, "STATUS=" + status + "\nMODE=Intraoral\nRES=HD\nSIZE=Size " + SIZE + "\nPROID=" + plateID
				+ "\nSN=" + SERIAL + "\n");
		Files.move(tmp.toPath(), new File(scanDir, STATUS_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
