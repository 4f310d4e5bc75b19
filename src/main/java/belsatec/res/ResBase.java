/*
 * Localized common labels, each read once by a key equal to its field name from the
 * belsatec.res.ResBase bundle when the class loads.
 */
package belsatec.res;

import java.util.ResourceBundle;

import romexis_lib_base.tools.RxRes;

/**
 * Common labels.
 */
public class ResBase extends RxRes {

	/**
	 * Declared before the labels because static fields initialize in text order, so the bundle
	 * must exist when they read from it.
	 */
	private static final ResourceBundle RES_BUNDLE = getResBundle("belsatec.res.ResBase");

	public static final String L_ACCEPTS_REVERSE_CHARGES = getResString(RES_BUNDLE, "L_ACCEPTS_REVERSE_CHARGES");
	public static final String L_ADD_TO_CONTACTS = getResString(RES_BUNDLE, "L_ADD_TO_CONTACTS");
	public static final String L_CANCEL = getResString(RES_BUNDLE, "L_CANCEL");
	public static final String L_CLOUD_SEND = getResString(RES_BUNDLE, "L_CLOUD_SEND");
	public static final String L_MY_CONTACTS = getResString(RES_BUNDLE, "L_MY_CONTACTS");
	public static final String L_OK = getResString(RES_BUNDLE, "L_OK");
	public static final String L_REMOVE_CONTACT = getResString(RES_BUNDLE, "L_REMOVE_CONTACT");
	public static final String L_SEARCH_CONTACTS = getResString(RES_BUNDLE, "L_SEARCH_CONTACTS");
}
