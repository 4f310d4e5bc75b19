/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.res;

import java.util.ResourceBundle;

import romexis_lib_base.tools.RxRes;

public class RxText extends RxRes {

	private static final ResourceBundle RES_BUNDLE = getResBundle("romexis_lib_base.res.RxText");

	public static final String E_UPDATE_GLOBAL_SETTINGS_FAILED = getResString(RES_BUNDLE, "E_UPDATE_GLOBAL_SETTINGS_FAILED");
	public static final String E_UPDATE_LOCAL_SETTINGS_FAILED = getResString(RES_BUNDLE, "E_UPDATE_LOCAL_SETTINGS_FAILED");
	public static final String L_CITY = getResString(RES_BUNDLE, "L_CITY");
	public static final String L_COMPANY = getResString(RES_BUNDLE, "L_COMPANY");
	public static final String L_DELETE = getResString(RES_BUNDLE, "L_DELETE");
	public static final String L_DONE = getResString(RES_BUNDLE, "L_DONE");
	public static final String L_EMAIL = getResString(RES_BUNDLE, "L_EMAIL");
	public static final String L_FIRST_NAME = getResString(RES_BUNDLE, "L_FIRST_NAME");
	public static final String L_INACTIVATE = getResString(RES_BUNDLE, "L_INACTIVATE");
	public static final String L_LAST_NAME = getResString(RES_BUNDLE, "L_LAST_NAME");
	public static final String L_NAME = getResString(RES_BUNDLE, "L_NAME");
	public static final String L_SEARCH = getResString(RES_BUNDLE, "L_SEARCH");
	public static final String T_ERR_DB = getResString(RES_BUNDLE, "T_ERR_DB");
}
