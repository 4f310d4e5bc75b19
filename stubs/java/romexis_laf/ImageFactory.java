/* Stand-in: small replacement of the maker's romexis_laf look-and-feel library, written from its callers in this program. */
package romexis_laf;

import java.net.URL;

import javax.swing.ImageIcon;

public class ImageFactory {

	/** The icon at the URL, or null when the URL is null. */
	public static ImageIcon loadIcon(URL url) {
		return url == null ? null : new ImageIcon(url);
	}

	/** The look and feel has one colour scheme here, so the alternative colour gives the same icon. */
	public static ImageIcon loadIcon(URL url, boolean altColor) {
		return loadIcon(url);
	}
}
