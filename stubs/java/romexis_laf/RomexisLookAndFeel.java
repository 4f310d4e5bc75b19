/* Stand-in: small replacement of the maker's romexis_laf look-and-feel library, written from its callers in this program. */
package romexis_laf;

import java.awt.Font;

import javax.swing.UIManager;

public class RomexisLookAndFeel {

	/** The default font of the look and feel. */
	public static Font getFont() {
		Font f = UIManager.getFont("Label.font");
		return f != null ? f : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	}
}
