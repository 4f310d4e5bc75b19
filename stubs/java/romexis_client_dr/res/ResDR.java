/* Stand-in: small replacement of the maker's romexis_client_dr module resources, written from its callers in this program. */
package romexis_client_dr.res;

import javax.swing.Icon;

import romexis_laf.ImageFactory;

import romexis_lib_base.tools.RxRes;

/**
 * Resources of the DR module; icons are resolved next to this class (blank placeholders here). No
 * texts of it are used.
 */
public class ResDR extends RxRes {

	public static Icon loadIcon(String iconFile) {
		return ImageFactory.loadIcon(ResDR.class.getResource(iconFile));
	}
}
