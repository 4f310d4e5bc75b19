/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.types;

import java.util.Hashtable;

/**
 * Cache of the global settings by key, filled from the server at start.
 */
public class RxSettings {

	private static final Hashtable<Integer, Integer> m_IntValues = new Hashtable<Integer, Integer>();
	private static final Hashtable<Integer, String> m_StringValues = new Hashtable<Integer, String>();

	public static int getGN(int key, int def) {
		Integer value = m_IntValues.get(key);
		return value == null ? def : value;
	}

	public static void replaceGN(int key, int value) {
		m_IntValues.put(key, value);
	}

	public static void replaceGS(int key, String value) {
		m_StringValues.put(key, value);
	}
}
