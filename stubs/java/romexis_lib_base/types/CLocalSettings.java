/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.types;

import java.util.Hashtable;

import romexis_lib_base.typesg.LocalSetting;

/**
 * Cache of this workstation's local settings by key, filled from the server at start.
 */
public class CLocalSettings {

	private static final Hashtable<Integer, LocalSetting> m_Settings = new Hashtable<Integer, LocalSetting>();

	public static LocalSetting getSetting(int key) {
		return m_Settings.get(key);
	}

	public static void replaceSetting(LocalSetting setting) {
		m_Settings.put(setting.getSKey(), setting);
	}

	public static int getIntVal(int key) {
		return getIntVal(key, 0);
	}

	public static int getIntVal(int key, int def) {
		LocalSetting ls = m_Settings.get(key);
		return ls == null ? def : ls.getIntValue();
	}

	/** The string value of the setting, or null if there is none. */
	public static String getStringVal(int key) {
		LocalSetting ls = m_Settings.get(key);
		return ls == null ? null : ls.getStringValue();
	}

	/** The DICOM AE title of the workstation's client: RXWS and the workstation id. */
	public String getDefaultClientAeTitle(int clientWsID) {
		return "RXWS" + clientWsID;
	}
}
