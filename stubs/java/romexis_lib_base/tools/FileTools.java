/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileTools {

	public static byte[] readAsBytes(String fileName) throws IOException {
		return Files.readAllBytes(Paths.get(fileName));
	}
}
