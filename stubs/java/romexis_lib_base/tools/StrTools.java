/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

public class StrTools {

	/** Removes markup tags such as <html> or <b>. */
	public static String stripTags(String s) {
		return s == null ? null : s.replaceAll("<[^>]*>", "");
	}
}
