package belsatec.res.img;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import romexis_laf.ImageFactory;

import romexis_lib_base.tools.RxRes;

/**
 * Texts of the imaging views; icons and images are resolved next to this class.
 */
public class ResImg extends RxRes {

	private static final ResourceBundle RES_BUNDLE = getResBundle("belsatec.res.img.ResImg");

	public static final String L_ASSIGN_PHOTO = getResString(RES_BUNDLE, "L_ASSIGN_PHOTO");
	public static final String L_BROWSER_ADD_COMMENT = getResString(RES_BUNDLE, "L_BROWSER_ADD_COMMENT");
	public static final String L_BROWSE_SD_CARD = getResString(RES_BUNDLE, "L_BROWSE_SD_CARD");
	public static final String L_CANCEL_EXPOSURE = getResString(RES_BUNDLE, "L_CANCEL_EXPOSURE");
	public static final String L_DELETE_SELECTED = getResString(RES_BUNDLE, "L_DELETE_SELECTED");
	public static final String L_DIDAPI_CODE = getResString(RES_BUNDLE, "L_DIDAPI_CODE");
	public static final String L_INITIALIZING_CONNECTION = getResString(RES_BUNDLE, "L_INITIALIZING_CONNECTION");
	public static final String L_READY_FOR_SCANNING = getResString(RES_BUNDLE, "L_READY_FOR_SCANNING");
	public static final String L_SAVING_IMAGE_TO_DATABASE = getResString(RES_BUNDLE, "L_SAVING_IMAGE_TO_DATABASE");
	public static final String L_SCAN_NEW_IMAGES = getResString(RES_BUNDLE, "L_SCAN_NEW_IMAGES");
	public static final String L_WAITING_FOR_READY = getResString(RES_BUNDLE, "L_WAITING_FOR_READY");
	public static final String L_WAITING_FOR_RFID = getResString(RES_BUNDLE, "L_WAITING_FOR_RFID");
	public static final String L_WAITING_FOR_SCAN = getResString(RES_BUNDLE, "L_WAITING_FOR_SCAN");
	public static final String MSG_CANCEL_EXPOSURE = getResString(RES_BUNDLE, "MSG_CANCEL_EXPOSURE");
	public static final String MSG_IMPLANT_LIBRARY_DEPRECATED = getResString(RES_BUNDLE, "MSG_IMPLANT_LIBRARY_DEPRECATED");
	public static final String T_DIDAPI_ERROR = getResString(RES_BUNDLE, "T_DIDAPI_ERROR");

	public static ImageIcon loadIcon(String iconFile) {
		return ImageFactory.loadIcon(ResImg.class.getResource(iconFile));
	}

	public static Image loadImage(String imageFile) {
		ImageIcon icon = loadIcon(imageFile);
		return icon == null ? null : icon.getImage();
	}
}
