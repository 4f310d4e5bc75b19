/* Stand-in: small replacement of the maker's romexis_laf look-and-feel library, written from its callers in this program. */
package romexis_laf;

import java.awt.Color;

public class LAFConstants {
	public static final Color DARK_BLUE = new Color(0, 51, 102);
}
