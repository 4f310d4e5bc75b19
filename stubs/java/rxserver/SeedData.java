/* Stand-in for the application server's database: reads the seed tables of stubs/data. */
package rxserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads a seed table: one row a line, fields split by ';', lines starting with '#' skipped.
 */
class SeedData {

	static List<String[]> read(File dir, String table) throws IOException {
		List<String[]> rows = new LinkedList<String[]>();
		File f = new File(dir, table + ".txt");
		if (!f.exists())
			return rows;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			rows.add(line.split(";", -1));
		}
		return rows;
	}
}
