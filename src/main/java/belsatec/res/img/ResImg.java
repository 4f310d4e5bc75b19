/*
 * Localized texts of the imaging views, plus two helpers that load icons and images stored beside
 * this class. Each text is a public static final String read once, when the class is initialized,
 * from the bundle named belsatec.res.img.ResImg under a key equal to its field name. Code that has
 * already read a field does not see a later change to the bundle. Prefixes group the texts: L_
 * labels, MSG_ messages, T_ window titles.
 */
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

	/**
	 * Must stay above all the text fields: static initializers run in text order, and a text
	 * declared before this line would call getResString while the bundle is still null.
	 */
	private static final ResourceBundle RES_BUNDLE = getResBundle("belsatec.res.img.ResImg");

	/**
	 * Kept in alphabetical order of the keys; adding a text means adding the key to the bundle and
	 * a field of the same name here.
	 */
	public static final String L_ABUTMENTS = getResString(RES_BUNDLE, "L_ABUTMENTS");
	public static final String L_ADD_TO_IMAGE = getResString(RES_BUNDLE, "L_ADD_TO_IMAGE");
	/**
	 * One of the row labels of ImplantPropertiesDlg, together with L_COLLAR_LENGTH_MM,
	 * L_DISPLAY_DIAMETER_MM, L_LENGTH_MM, L_MODEL and L_OCCLUSAL_DIAMETER_MM; that dialog's name
	 * row uses the common RxText.L_NAME instead.
	 */
	public static final String L_APICAL_DIAMETER_MM = getResString(RES_BUNDLE, "L_APICAL_DIAMETER_MM");
	public static final String L_ASSIGNED_PHOTO = getResString(RES_BUNDLE, "L_ASSIGNED_PHOTO");
	public static final String L_ASSIGNED_PHOTO_NONE = getResString(RES_BUNDLE, "L_ASSIGNED_PHOTO_NONE");
	public static final String L_ASSIGN_PHOTO = getResString(RES_BUNDLE, "L_ASSIGN_PHOTO");
	public static final String L_BROWSER_ADD_COMMENT = getResString(RES_BUNDLE, "L_BROWSER_ADD_COMMENT");
	public static final String L_BROWSE_SD_CARD = getResString(RES_BUNDLE, "L_BROWSE_SD_CARD");
	public static final String L_CANCEL_EXPOSURE = getResString(RES_BUNDLE, "L_CANCEL_EXPOSURE");
	public static final String L_CEPHALOMETRIC = getResString(RES_BUNDLE, "L_CEPHALOMETRIC");
	public static final String L_COLLAR_LENGTH_MM = getResString(RES_BUNDLE, "L_COLLAR_LENGTH_MM");
	/**
	 * Used twice in ImplantPropertiesDlg: as the label of the colour row and as the title of the
	 * colour chooser opened from that row.
	 */
	public static final String L_COLOUR = getResString(RES_BUNDLE, "L_COLOUR");
	public static final String L_DEFAULT_MARK = getResString(RES_BUNDLE, "L_DEFAULT_MARK");
	public static final String L_DELETE_SELECTED = getResString(RES_BUNDLE, "L_DELETE_SELECTED");
	public static final String L_DIDAPI_CODE = getResString(RES_BUNDLE, "L_DIDAPI_CODE");
	public static final String L_DISPLAY_DIAMETER_MM = getResString(RES_BUNDLE, "L_DISPLAY_DIAMETER_MM");
	public static final String L_IMAGES = getResString(RES_BUNDLE, "L_IMAGES");
	public static final String L_IMPLANTS = getResString(RES_BUNDLE, "L_IMPLANTS");
	/**
	 * Title that ImplantPropertiesDlg passes to its dialog base class; the error box shown on OK
	 * reuses it through getTitle.
	 */
	public static final String L_IMPLANT_PROPERTIES = getResString(RES_BUNDLE, "L_IMPLANT_PROPERTIES");
	public static final String L_INITIALIZING_CONNECTION = getResString(RES_BUNDLE, "L_INITIALIZING_CONNECTION");
	public static final String L_LENGTH_MM = getResString(RES_BUNDLE, "L_LENGTH_MM");
	public static final String L_MANUFACTURER = getResString(RES_BUNDLE, "L_MANUFACTURER");
	public static final String L_MATCH_CURRENT_IMPLANT = getResString(RES_BUNDLE, "L_MATCH_CURRENT_IMPLANT");
	public static final String L_MODEL = getResString(RES_BUNDLE, "L_MODEL");
	public static final String L_MODEL_FILE = getResString(RES_BUNDLE, "L_MODEL_FILE");
	public static final String L_NEW_ANALYSIS = getResString(RES_BUNDLE, "L_NEW_ANALYSIS");
	public static final String L_NO_IP = getResString(RES_BUNDLE, "L_NO_IP");
	public static final String L_NO_PRO_ID = getResString(RES_BUNDLE, "L_NO_PRO_ID");
	public static final String L_NO_SMILE_DESIGN_PROJECT = getResString(RES_BUNDLE, "L_NO_SMILE_DESIGN_PROJECT");
	public static final String L_OCCLUSAL_DIAMETER_MM = getResString(RES_BUNDLE, "L_OCCLUSAL_DIAMETER_MM");
	public static final String L_OPEN_ANALYSIS = getResString(RES_BUNDLE, "L_OPEN_ANALYSIS");
	public static final String L_PLATFORM_DIAMETER_MM = getResString(RES_BUNDLE, "L_PLATFORM_DIAMETER_MM");
	public static final String L_PRODUCT_LINE = getResString(RES_BUNDLE, "L_PRODUCT_LINE");
	public static final String L_READY_FOR_SCANNING = getResString(RES_BUNDLE, "L_READY_FOR_SCANNING");
	public static final String L_SAVING_IMAGE_TO_DATABASE = getResString(RES_BUNDLE, "L_SAVING_IMAGE_TO_DATABASE");
	public static final String L_SCAN_NEW_IMAGES = getResString(RES_BUNDLE, "L_SCAN_NEW_IMAGES");
	public static final String L_SET_AS_DEFAULT = getResString(RES_BUNDLE, "L_SET_AS_DEFAULT");
	public static final String L_SN = getResString(RES_BUNDLE, "L_SN");
	public static final String L_START = getResString(RES_BUNDLE, "L_START");
	public static final String L_STATUS_NONE = getResString(RES_BUNDLE, "L_STATUS_NONE");
	public static final String L_UPDATE = getResString(RES_BUNDLE, "L_UPDATE");
	public static final String L_WAITING_FOR_ANALYSIS_PROGRAM = getResString(RES_BUNDLE, "L_WAITING_FOR_ANALYSIS_PROGRAM");
	public static final String L_WAITING_FOR_READY = getResString(RES_BUNDLE, "L_WAITING_FOR_READY");
	public static final String L_WAITING_FOR_RFID = getResString(RES_BUNDLE, "L_WAITING_FOR_RFID");
	public static final String L_WAITING_FOR_SCAN = getResString(RES_BUNDLE, "L_WAITING_FOR_SCAN");
	public static final String MSG_AXCEPH_BUSY = getResString(RES_BUNDLE, "MSG_AXCEPH_BUSY");
	public static final String MSG_AXCEPH_CANCELLED = getResString(RES_BUNDLE, "MSG_AXCEPH_CANCELLED");
	public static final String MSG_AXCEPH_DATA_READY = getResString(RES_BUNDLE, "MSG_AXCEPH_DATA_READY");
	public static final String MSG_AXCEPH_ENDED_WITHOUT_RESULT = getResString(RES_BUNDLE, "MSG_AXCEPH_ENDED_WITHOUT_RESULT");
	public static final String MSG_AXCEPH_FILE_NOT_FOUND = getResString(RES_BUNDLE, "MSG_AXCEPH_FILE_NOT_FOUND");
	public static final String MSG_AXCEPH_NOT_RESPONDING = getResString(RES_BUNDLE, "MSG_AXCEPH_NOT_RESPONDING");
	public static final String MSG_AXCEPH_NO_DATA = getResString(RES_BUNDLE, "MSG_AXCEPH_NO_DATA");
	public static final String MSG_AXCEPH_PATIENT_DATA = getResString(RES_BUNDLE, "MSG_AXCEPH_PATIENT_DATA");
	public static final String MSG_AXCEPH_PROCESS_ENDED = getResString(RES_BUNDLE, "MSG_AXCEPH_PROCESS_ENDED");
	public static final String MSG_AXCEPH_UNKNOWN_STATUS = getResString(RES_BUNDLE, "MSG_AXCEPH_UNKNOWN_STATUS");
	public static final String MSG_CANCEL_EXPOSURE = getResString(RES_BUNDLE, "MSG_CANCEL_EXPOSURE");
	public static final String MSG_CHOOSE_AN_IMAGE = getResString(RES_BUNDLE, "MSG_CHOOSE_AN_IMAGE");
	public static final String MSG_DELETE_FROM_LIBRARY = getResString(RES_BUNDLE, "MSG_DELETE_FROM_LIBRARY");
	public static final String MSG_IMAGE_HAS_NO_PIXEL_SIZE = getResString(RES_BUNDLE, "MSG_IMAGE_HAS_NO_PIXEL_SIZE");
	public static final String MSG_IMPLANT_LIBRARY_DEPRECATED = getResString(RES_BUNDLE, "MSG_IMPLANT_LIBRARY_DEPRECATED");
	/**
	 * Thrown as the NumberFormatException message in ImplantPropertiesDlg.onOK when the length
	 * parses to 0, then shown in that dialog's error box under its title.
	 */
	public static final String MSG_LENGTH_ZERO = getResString(RES_BUNDLE, "MSG_LENGTH_ZERO");
	public static final String T_CEPHALOMETRIC_ANALYSIS = getResString(RES_BUNDLE, "T_CEPHALOMETRIC_ANALYSIS");
	public static final String T_DIDAPI_ERROR = getResString(RES_BUNDLE, "T_DIDAPI_ERROR");
	public static final String T_PSP_CAPTURE = getResString(RES_BUNDLE, "T_PSP_CAPTURE");
	public static final String T_SMILE_DESIGN = getResString(RES_BUNDLE, "T_SMILE_DESIGN");

	/**
	 * Class.getResource resolves a relative name inside this class's package folder and a name
	 * starting with a slash from the classpath root; a missing file gives a null URL, which is
	 * passed to ImageFactory.loadIcon as it is.
	 */
	public static ImageIcon loadIcon(String iconFile) {
		return ImageFactory.loadIcon(ResImg.class.getResource(iconFile));
	}

	/**
	 * Uses the same lookup as loadIcon; it returns null when loadIcon returns null and otherwise
	 * the icon's Image, so callers must check for null.
	 */
	public static Image loadImage(String imageFile) {
		ImageIcon icon = loadIcon(imageFile);
		return icon == null ? null : icon.getImage();
	}
}
