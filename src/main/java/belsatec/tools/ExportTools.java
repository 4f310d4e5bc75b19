package belsatec.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import romexis_lib_base.iserver.IBaseProxy;

/**
 * Copies files between the server and this workstation.
 */
public class ExportTools {

	private ExportTools() {
	}

	/**
	 * Copies the server file relPath of the folder serverDir to localPath.
	 * 
	 * @throws FileNotFoundException
	 *             if the server has no such file
	 */
	public static void downloadFile(IBaseProxy proxy, String serverDir, String relPath, String localPath)
			throws Exception {
		byte[] data = proxy.readFile(serverDir, relPath);
		if (data == null)
			throw new FileNotFoundException(serverDir + relPath);
		File local = new File(localPath);
		if (local.getParentFile() != null)
			local.getParentFile().mkdirs();
		Files.write(local.toPath(), data);
	}
}
