/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

/**
 * Platform checks from the system properties.
 */
public class RxTools {

	public static boolean isMacOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public static boolean isWindowsOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static boolean is64bitProcess() {
		String model = System.getProperty("sun.arch.data.model");
		return model != null ? model.equals("64") : System.getProperty("os.arch", "").contains("64");
	}
}
