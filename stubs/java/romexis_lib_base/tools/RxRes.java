/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

import java.util.ResourceBundle;

/**
 * Base of the text classes: looks up their bundles. A missing key throws MissingResourceException.
 */
public class RxRes {

	protected static ResourceBundle getResBundle(String baseName) {
		return ResourceBundle.getBundle(baseName);
	}

	protected static String getResString(ResourceBundle bundle, String key) {
		return bundle.getString(key);
	}
}
