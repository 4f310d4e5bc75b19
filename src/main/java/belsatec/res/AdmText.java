/*
 * Supplies the text for labels, titles, tooltips and messages about users, groups, providers,
 * DICOM, 3D, devices and alerts, as public string constants. Each constant is read once from a
 * single resource bundle while the class initializes. The bundle named belsatec.res.AdmText is
 * obtained through getResBundle, which is inherited from RxRes, and is held in a private static
 * field. Every constant then passes that bundle and its own key to getResString. Callers read the
 * static fields directly and nothing here reassigns them, so the text stays fixed while the class
 * remains loaded. The one ordering rule is that the bundle field must be initialized before any
 * constant that reads it.
 */
package belsatec.res;

import java.util.ResourceBundle;

import romexis_lib_base.tools.RxRes;

/**
 * The class declares no instance state. It relies on RxRes for the static helpers getResBundle and
 * getResString, which is why the unqualified calls below resolve even though neither method is
 * declared or imported here.
 */
public class AdmText extends RxRes {

  /**
   * Java runs static initializers in textual order, so this field must stay above every constant.
   * A constant moved above it would call getResString while RES_BUNDLE is still null. If
   * getResBundle, or any getResString call below, throws during initialization, the class fails
   * with ExceptionInInitializerError, and every later access to any AdmText field fails as well.
   */
  private static final ResourceBundle RES_BUNDLE = getResBundle("belsatec.res.AdmText");

  /**
   * In every entry the key string is the field name spelled exactly; for example, TAB_USERS reads
   * key "TAB_USERS". Keep that pattern so that one text search finds both the Java use and the
   * bundle entry. Because the initializer is a method call, these fields are not compile-time
   * constants. Callers read them at run time instead of having the text inlined, and they cannot
   * serve as switch case labels or annotation values.
   */
  public static final String TAB_USERS = getResString(RES_BUNDLE, "TAB_USERS");
  public static final String TAB_GROUPS = getResString(RES_BUNDLE, "TAB_GROUPS");
  /**
   * DICOM sits with the TAB_ entries but has no prefix. The field name and the key are written
   * separately. Renaming the field breaks callers at compile time, while changing only the quoted
   * key still compiles but looks up a different bundle entry.
   */
  public static final String DICOM = getResString(RES_BUNDLE, "DICOM");

  /**
   * Every constant depends only on RES_BUNDLE and never on another constant. Entries can therefore
   * be moved between groups or reordered freely, as long as all of them stay below the bundle
   * field.
   */
  public static final String L_ADD_USER = getResString(RES_BUNDLE, "L_ADD_USER");
  public static final String L_UPDATE_USER = getResString(RES_BUNDLE, "L_UPDATE_USER");
  public static final String L_DELETE_USER = getResString(RES_BUNDLE, "L_DELETE_USER");
  public static final String L_GROUP = getResString(RES_BUNDLE, "L_GROUP");
  /**
   * Java serializes class initialization, so any thread that reads a field such as L_GROUPS sees
   * the fully assigned value without extra synchronization.
   */
  public static final String L_GROUPS = getResString(RES_BUNDLE, "L_GROUPS");
  public static final String L_ADD_GROUP = getResString(RES_BUNDLE, "L_ADD_GROUP");
  public static final String L_UPDATE_GROUP = getResString(RES_BUNDLE, "L_UPDATE_GROUP");
  public static final String L_PERMISSIONS = getResString(RES_BUNDLE, "L_PERMISSIONS");
  public static final String L_MEMBER_OF_GROUPS = getResString(RES_BUNDLE, "L_MEMBER_OF_GROUPS");
  public static final String L_ADD_CLINIC = getResString(RES_BUNDLE, "L_ADD_CLINIC");
  public static final String L_RENAME_CLINIC = getResString(RES_BUNDLE, "L_RENAME_CLINIC");

  /**
   * Each line is its own lookup performed during class initialization. First access to any single
   * field, say L_ADD_PROVIDER, triggers the lookups for every constant in the class, well over two
   * hundred of them.
   */
  public static final String L_ADD_PROVIDER = getResString(RES_BUNDLE, "L_ADD_PROVIDER");
  public static final String L_UPDATE_PROVIDER = getResString(RES_BUNDLE, "L_UPDATE_PROVIDER");
  public static final String L_DELETE_PROVIDER = getResString(RES_BUNDLE, "L_DELETE_PROVIDER");
  public static final String L_TEMPLATE_EDITOR = getResString(RES_BUNDLE, "L_TEMPLATE_EDITOR");
  public static final String L_ADD_NEW_TEMPLATE = getResString(RES_BUNDLE, "L_ADD_NEW_TEMPLATE");

  /**
   * The alignment labels are plain text only. Nothing in this class ties them to alignment values,
   * so mapping a displayed label back to a setting is not done here.
   */
  public static final String L_ALIGNMENT = getResString(RES_BUNDLE, "L_ALIGNMENT");
  public static final String L_ALIGN_LEFT = getResString(RES_BUNDLE, "L_ALIGN_LEFT");
  public static final String L_ALIGN_RIGHT = getResString(RES_BUNDLE, "L_ALIGN_RIGHT");
  public static final String L_ALIGN_TOP = getResString(RES_BUNDLE, "L_ALIGN_TOP");
  public static final String L_ALIGN_BOTTOM = getResString(RES_BUNDLE, "L_ALIGN_BOTTOM");
  public static final String L_ALIGN_CENTER = getResString(RES_BUNDLE, "L_ALIGN_CENTER");

  /**
   * The class never combines strings: each field holds exactly what getResString returned for its
   * one key. L_EXPOSURE_ORDER and L_SEND_ORDER are therefore two independent texts.
   */
  public static final String L_EXPOSURE_ORDER = getResString(RES_BUNDLE, "L_EXPOSURE_ORDER");
  public static final String L_SEND_ORDER = getResString(RES_BUNDLE, "L_SEND_ORDER");

  /**
   * The DEFAULT_AE_ values come from the bundle exactly like the labels. They follow whichever
   * bundle getResBundle returns rather than being fixed in code, so changing a default's text
   * means editing the bundle, not this file.
   */
  public static final String DEFAULT_AE_STORAGE = getResString(RES_BUNDLE, "DEFAULT_AE_STORAGE");
  public static final String DEFAULT_AE_PRINTER = getResString(RES_BUNDLE, "DEFAULT_AE_PRINTER");
  public static final String DEFAULT_AE_WORKLIST = getResString(RES_BUNDLE, "DEFAULT_AE_WORKLIST");
  public static final String DEFAULT_AE_MPPS = getResString(RES_BUNDLE, "DEFAULT_AE_MPPS");
  public static final String DEFAULT_AE_QR = getResString(RES_BUNDLE, "DEFAULT_AE_QR");

  public static final String L_AE_APPLICATIONS = getResString(RES_BUNDLE, "L_AE_APPLICATIONS");
  public static final String L_AE_TITLE_FOR_SERVER = getResString(RES_BUNDLE, "L_AE_TITLE_FOR_SERVER");
  /**
   * This key differs from the one above only by the _SCP suffix. Choose the field whose key
   * matches the intended bundle entry, since the compiler cannot catch a swap between two such
   * similar names.
   */
  public static final String L_AE_TITLE_FOR_SERVER_SCP = getResString(RES_BUNDLE, "L_AE_TITLE_FOR_SERVER_SCP");
  public static final String L_STORE_AUTOMATICALLY = getResString(RES_BUNDLE, "L_STORE_AUTOMATICALLY");

  public static final String L_SC_ENABLED = getResString(RES_BUNDLE, "L_SC_ENABLED");
  public static final String L_SC_RETRY_STORAGE_FOR_FAILED = getResString(RES_BUNDLE, "L_SC_RETRY_STORAGE_FOR_FAILED");
  public static final String L_SC_DELETE_SUCCESSFUL_AFTER = getResString(RES_BUNDLE, "L_SC_DELETE_SUCCESSFUL_AFTER");
  /**
   * L_QR_DELETE_RETRIEVED_AFTER sits among the L_SC_ entries, but the grouping is only visual.
   * L_SC_DAYS and L_SC_TIMES are standalone unit words, and their pairing with a preceding label
   * and any number shown between them is not made here.
   */
  public static final String L_QR_DELETE_RETRIEVED_AFTER = getResString(RES_BUNDLE, "L_QR_DELETE_RETRIEVED_AFTER");
  public static final String L_SC_DAYS = getResString(RES_BUNDLE, "L_SC_DAYS");
  public static final String L_SC_TIMES = getResString(RES_BUNDLE, "L_SC_TIMES");
  public static final String L_SC_TWO_ASSOCIATION_MODE = getResString(RES_BUNDLE, "L_SC_TWO_ASSOCIATION_MODE");
  public static final String L_SC_THREADED_MODE = getResString(RES_BUNDLE, "L_SC_THREADED_MODE");
  public static final String L_SC_PORT = getResString(RES_BUNDLE, "L_SC_PORT");
  public static final String L_SC_TIMEOUT = getResString(RES_BUNDLE, "L_SC_TIMEOUT");
  public static final String L_QR_PORT = getResString(RES_BUNDLE, "L_QR_PORT");

  /**
   * L_STORAGE and L_SERVER_AUTO_STORAGE share a word but are distinct keys, each resolved
   * independently of the other.
   */
  public static final String L_STORAGE = getResString(RES_BUNDLE, "L_STORAGE");
  public static final String L_SERVER_AUTO_STORAGE = getResString(RES_BUNDLE, "L_SERVER_AUTO_STORAGE");
  public static final String L_RX_SERVER = getResString(RES_BUNDLE, "L_RX_SERVER");
  public static final String L_DEFAULT_CHAR_SET = getResString(RES_BUNDLE, "L_DEFAULT_CHAR_SET");

  /**
   * The three MSG_ texts about DICOM AE setup are separate lookups. No logic here inspects any
   * setup, so showing one of them is only a choice of key.
   */
  public static final String MSG_DICOM_AE_NOT_DEFINED = getResString(RES_BUNDLE, "MSG_DICOM_AE_NOT_DEFINED");
  public static final String MSG_DICOM_AE_IS_NOT_CORRECTLY_SET_UP = getResString(RES_BUNDLE, "MSG_DICOM_AE_IS_NOT_CORRECTLY_SET_UP");
  public static final String MSG_FAILED_TO_GET_DICOM_AE = getResString(RES_BUNDLE, "MSG_FAILED_TO_GET_DICOM_AE");

  /**
   * Six title constants follow: settings, printer, storage, worklist, MPPS and QR. Adding another
   * one follows the same one-line pattern with a matching bundle key.
   */
  public static final String L_TITLE_DICOM_SETTINGS = getResString(RES_BUNDLE, "L_TITLE_DICOM_SETTINGS");
  public static final String L_TITLE_DICOM_PRINTER_SETUP = getResString(RES_BUNDLE, "L_TITLE_DICOM_PRINTER_SETUP");
  public static final String L_TITLE_DICOM_STORAGE_SETUP = getResString(RES_BUNDLE, "L_TITLE_DICOM_STORAGE_SETUP");
  public static final String L_TITLE_DICOM_WORKLIST_SETUP = getResString(RES_BUNDLE, "L_TITLE_DICOM_WORKLIST_SETUP");
  public static final String L_TITLE_DICOM_MPPS_SETUP = getResString(RES_BUNDLE, "L_TITLE_DICOM_MPPS_SETUP");
  public static final String L_TITLE_DICOM_QR_SETUP = getResString(RES_BUNDLE, "L_TITLE_DICOM_QR_SETUP");

  /**
   * The L_MAGN_ choice labels carry no values of their own. Any link between a displayed choice
   * and a stored setting is not made in this class.
   */
  public static final String L_MAGN_REPLICATE = getResString(RES_BUNDLE, "L_MAGN_REPLICATE");
  public static final String L_MAGN_BILINEAR = getResString(RES_BUNDLE, "L_MAGN_BILINEAR");
  public static final String L_MAGN_CUBIC = getResString(RES_BUNDLE, "L_MAGN_CUBIC");
  public static final String L_MAGN_NONE = getResString(RES_BUNDLE, "L_MAGN_NONE");
  public static final String L_ORIENTATION = getResString(RES_BUNDLE, "L_ORIENTATION");
  public static final String L_FILM_SIZE = getResString(RES_BUNDLE, "L_FILM_SIZE");
  public static final String L_MAGN_TYPE = getResString(RES_BUNDLE, "L_MAGN_TYPE");
  public static final String L_SMOOTHING_TYPE = getResString(RES_BUNDLE, "L_SMOOTHING_TYPE");
  public static final String L_MAGN_FACTOR = getResString(RES_BUNDLE, "L_MAGN_FACTOR");
  public static final String L_HEADER_HEIGHT = getResString(RES_BUNDLE, "L_HEADER_HEIGHT");
  public static final String L_FOOTER_HEIGHT = getResString(RES_BUNDLE, "L_FOOTER_HEIGHT");
  public static final String L_ANNOTATION_HEIGHT = getResString(RES_BUNDLE, "L_ANNOTATION_HEIGHT");
  public static final String L_FILM_BOX = getResString(RES_BUNDLE, "L_FILM_BOX");
  public static final String L_AE_TITLE = getResString(RES_BUNDLE, "L_AE_TITLE");

  /**
   * E_MSG_DICOM_UPDATE_FAILED is one fixed error text. Details such as a cause are not added by
   * this class, which only reads the bundle.
   */
  public static final String E_MSG_DICOM_UPDATE_FAILED = getResString(RES_BUNDLE, "E_MSG_DICOM_UPDATE_FAILED");

  public static final String L_REUSE_ASSOCIATION_FOR_SF = getResString(RES_BUNDLE, "L_REUSE_ASSOCIATION_FOR_SF");
  public static final String L_SUPPORT_MF_CT_IMAGES = getResString(RES_BUNDLE, "L_SUPPORT_MF_CT_IMAGES");
  /**
   * The L_SEND_WITH_ labels are four options with individual keys. Their order here has no effect
   * on any display order, which this class does not define.
   */
  public static final String L_SEND_WITH_ROTATION = getResString(RES_BUNDLE, "L_SEND_WITH_ROTATION");
  public static final String L_SEND_WITH_PROCESSING = getResString(RES_BUNDLE, "L_SEND_WITH_PROCESSING");
  public static final String L_SEND_WITH_ANNOTATIONS = getResString(RES_BUNDLE, "L_SEND_WITH_ANNOTATIONS");
  public static final String L_SEND_WITH_LUT = getResString(RES_BUNDLE, "L_SEND_WITH_LUT");

  public static final String L_COMMUNICATE_THROUGH_SERVER = getResString(RES_BUNDLE, "L_COMMUNICATE_THROUGH_SERVER");

  /**
   * L_HIDE_PATIENT_ID_CONFLICT_DLG holds only label text, not a flag. Whether that dialog is
   * hidden cannot be read from this value.
   */
  public static final String L_HIDE_PATIENT_ID_CONFLICT_DLG = getResString(RES_BUNDLE, "L_HIDE_PATIENT_ID_CONFLICT_DLG");
  public static final String L_DEFAULT_MODALITY = getResString(RES_BUNDLE, "L_DEFAULT_MODALITY");

  public static final String L_USE_ROMEXIS_SERVER_AET = getResString(RES_BUNDLE, "L_USE_ROMEXIS_SERVER_AET");
  public static final String L_ALLOW_ONLY_FOR_CURRENT_PATIENT = getResString(RES_BUNDLE, "L_ALLOW_ONLY_FOR_CURRENT_PATIENT");
  public static final String L_AUTOMATIC_FOR_PMBRIDGE_PATIENT = getResString(RES_BUNDLE, "L_AUTOMATIC_FOR_PMBRIDGE_PATIENT");
  public static final String L_SNAPSHOT = getResString(RES_BUNDLE, "L_SNAPSHOT");

  public static final String L_FORCE_SOP_CLASSES = getResString(RES_BUNDLE, "L_FORCE_SOP_CLASSES");
  public static final String L_FORCE_MODALITIES = getResString(RES_BUNDLE, "L_FORCE_MODALITIES");

  /**
   * The extra spaces before the equals sign, here and on a few later lines, are formatting only
   * and change neither the field nor its key.
   */
  public static final String L_GENERAL  = getResString(RES_BUNDLE, "L_GENERAL");
  public static final String L_SOP_CLASS = getResString(RES_BUNDLE, "L_SOP_CLASS");
  public static final String L_MODALITY = getResString(RES_BUNDLE, "L_MODALITY");

  public static final String L_STORAGE_COMMITMENT  = getResString(RES_BUNDLE, "L_STORAGE_COMMITMENT");

  public static final String L_MPPS = getResString(RES_BUNDLE, "L_MPPS");
  public static final String L_ENABLE_MPPS = getResString(RES_BUNDLE, "L_ENABLE_MPPS");
  /**
   * L_MPPS_MAX_RETRIES and L_MPPS_RETRY_INTERVAL only label inputs. The retry count and interval
   * themselves are neither stored nor checked in this class.
   */
  public static final String L_MPPS_MAX_RETRIES = getResString(RES_BUNDLE, "L_MPPS_MAX_RETRIES");
  public static final String L_MPPS_RETRY_INTERVAL = getResString(RES_BUNDLE, "L_MPPS_RETRY_INTERVAL");

  public static final String  E_MSG_TEMPLATE_SELECT_FAILED = getResString(RES_BUNDLE, "E_MSG_TEMPLATE_SELECT_FAILED");
  public static final String E_MSG_TEMPLATE_UPDATE_FAILED = getResString(RES_BUNDLE, "E_MSG_TEMPLATE_UPDATE_FAILED");

  public static final String L_TEMPLATE_PARAM_DLG_TITLE = getResString(RES_BUNDLE, "L_TEMPLATE_PARAM_DLG_TITLE");
  public static final String L_VOID = getResString(RES_BUNDLE, "L_VOID");
  public static final String L_SETTINGS_SAVED = getResString(RES_BUNDLE, "L_SETTINGS_SAVED");
  /**
   * L_SETTINGS_SAVED, this _PLEASE_RESTART variant and the _SERVER variant further down are three
   * separate keys. A caller picks the exact message it wants rather than appending a restart
   * notice to a shorter one.
   */
  public static final String L_SETTINGS_SAVED_PLEASE_RESTART = getResString(RES_BUNDLE, "L_SETTINGS_SAVED_PLEASE_RESTART");

  public static final String Q_SAVE_SETTINGS = getResString(RES_BUNDLE, "Q_SAVE_SETTINGS");

  public static final String L_TAB_MATERIALS = getResString(RES_BUNDLE, "L_TAB_MATERIALS");
  public static final String L_TAB_LOCAL_SETTINGS = getResString(RES_BUNDLE, "L_TAB_LOCAL_SETTINGS");
  public static final String L_OUTPUT_FILENAME = getResString(RES_BUNDLE, "L_OUTPUT_FILENAME");

  public static final String L_TITLE_ADD_CMD_ITEM = getResString(RES_BUNDLE, "L_TITLE_ADD_CMD_ITEM");
  /**
   * MSG_ITEM_ALREADY_ADDED is text only; this class performs no duplicate check itself.
   */
  public static final String MSG_ITEM_ALREADY_ADDED = getResString(RES_BUNDLE, "MSG_ITEM_ALREADY_ADDED");

  public static final String L_TITLE_SELECT_APP = getResString(RES_BUNDLE, "L_TITLE_SELECT_APP");
  public static final String L_ADD_ITEM = getResString(RES_BUNDLE, "L_ADD_ITEM");
  public static final String MSG_APP_ALREADY_DEFINED = getResString(RES_BUNDLE, "MSG_APP_ALREADY_DEFINED");
  public static final String E_MSG_APP_INSERT_FAILED = getResString(RES_BUNDLE, "E_MSG_APP_INSERT_FAILED");
  public static final String E_MSG_APP_UPDATE_FAILED = getResString(RES_BUNDLE, "E_MSG_APP_UPDATE_FAILED");
  /**
   * The _REQUIRED messages for name, path and command are three separate keys. No validation
   * happens here, so a new required input needs both its own key and its own check outside this
   * class.
   */
  public static final String MSG_APP_NAME_REQUIRED = getResString(RES_BUNDLE, "MSG_APP_NAME_REQUIRED");
  public static final String MSG_PATH_REQUIRED = getResString(RES_BUNDLE, "MSG_PATH_REQUIRED");
  public static final String MSG_CMD_REQUIRED = getResString(RES_BUNDLE, "MSG_CMD_REQUIRED");
  public static final String L_ADD_APP_DEFINITION = getResString(RES_BUNDLE, "L_ADD_APP_DEFINITION");
  public static final String L_UPDATE_APP_DEFINITION = getResString(RES_BUNDLE, "L_UPDATE_APP_DEFINITION");

  public static final String L_VOXEL_SIZE = getResString(RES_BUNDLE, "L_VOXEL_SIZE");
  public static final String MSG_INVALID_VALUE = getResString(RES_BUNDLE, "MSG_INVALID_VALUE");

  public static final String L_LAUNCH_TARGET_DLG_TITLE = getResString(RES_BUNDLE, "L_LAUNCH_TARGET_DLG_TITLE");

  /**
   * MODULE_3D_ENABLED and the next few keys lack an L_ prefix but are read the same way. The
   * prefix is only part of the name and the key and has no effect on lookup.
   */
  public static final String MODULE_3D_ENABLED = getResString(RES_BUNDLE, "MODULE_3D_ENABLED");
  public static final String RENDERING_3D_ENABLED = getResString(RES_BUNDLE, "RENDERING_3D_ENABLED");
  public static final String RENDERING_MODE = getResString(RES_BUNDLE, "RENDERING_MODE");
  public static final String USE_PREVIEW = getResString(RES_BUNDLE, "USE_PREVIEW");
  public static final String PROMODEL_3D_ENABLED = getResString(RES_BUNDLE, "PROMODEL_3D_ENABLED");
  public static final String TEXTURE_QUALITY_3D = getResString(RES_BUNDLE, "TEXTURE_QUALITY_3D");
  /**
   * L_LOW, L_NORMAL and L_HIGH are generic words. The code does not tie them to
   * TEXTURE_QUALITY_3D, so any screen may reuse them.
   */
  public static final String L_LOW = getResString(RES_BUNDLE, "L_LOW");
  public static final String L_NORMAL = getResString(RES_BUNDLE, "L_NORMAL");
  public static final String L_HIGH = getResString(RES_BUNDLE, "L_HIGH");
  public static final String L_TITLE_3D = getResString(RES_BUNDLE, "L_TITLE_3D");

  /**
   * L_VOXEL_SIZE_BETWEEN is declared apart from L_VOXEL_SIZE. No numeric range is defined in this
   * class, so any bounds the text mentions come from the bundle wording.
   */
  public static final String L_VOXEL_SIZE_BETWEEN = getResString(RES_BUNDLE, "L_VOXEL_SIZE_BETWEEN");

  public static final String L_RECO_SERVER = getResString(RES_BUNDLE, "L_RECO_SERVER");
  public static final String L_HOST_NAME = getResString(RES_BUNDLE, "L_HOST_NAME");
  public static final String L_PORT_NUM = getResString(RES_BUNDLE, "L_PORT_NUM");

  public static final String L_CAPTURE_ENABLED = getResString(RES_BUNDLE, "L_CAPTURE_ENABLED");
  public static final String L_PROSCANNER_CAPTURE_ENABLED = getResString(RES_BUNDLE, "L_PROSCANNER_CAPTURE_ENABLED");
  public static final String L_REPROCESSING_ENABLED = getResString(RES_BUNDLE, "L_REPROCESSING_ENABLED");
  public static final String L_ALLOW_CANCEL = getResString(RES_BUNDLE, "L_ALLOW_CANCEL");
  public static final String L_TITLE_2D = getResString(RES_BUNDLE, "L_TITLE_2D");
  public static final String L_SELECT = getResString(RES_BUNDLE, "L_SELECT");
  public static final String L_TITLE_EXT_APPS = getResString(RES_BUNDLE, "L_TITLE_EXT_APPS");
  public static final String L_EXT_2D_APP = getResString(RES_BUNDLE, "L_EXT_2D_APP");
  public static final String L_EXT_3D_APP = getResString(RES_BUNDLE, "L_EXT_3D_APP");

  public static final String L_3D_BINNING = getResString(RES_BUNDLE, "L_3D_BINNING");

  public static final String L_PMUAPI_ENABLED = getResString(RES_BUNDLE, "L_PMUAPI_ENABLED");
  public static final String L_SELECT_PMUAPI_UNIT = getResString(RES_BUNDLE, "L_SELECT_PMUAPI_UNIT");
  /**
   * L_NO_PMUAPI_UNIT_SELECTED is a display string, not a sentinel value. Comparing a selection
   * against it would depend on whatever text the loaded bundle holds.
   */
  public static final String L_NO_PMUAPI_UNIT_SELECTED = getResString(RES_BUNDLE, "L_NO_PMUAPI_UNIT_SELECTED");
  public static final String L_TITLE_PMUAPI = getResString(RES_BUNDLE, "L_TITLE_PMUAPI");
  public static final String L_PMUAPI_START_WITHIN_CLIENT = getResString(RES_BUNDLE, "L_PMUAPI_START_WITHIN_CLIENT");

  public static final String L_CAMCOMM_ENABLED = getResString(RES_BUNDLE, "L_CAMCOMM_ENABLED");
  public static final String L_COM_PORT = getResString(RES_BUNDLE, "L_COM_PORT");
  public static final String L_TITLE_INTRA_COMM = getResString(RES_BUNDLE, "L_TITLE_INTRA_COMM");

  public static final String L_PMBRIDGE_ENABLED = getResString(RES_BUNDLE, "L_PMBRIDGE_ENABLED");
  public static final String L_PMBRIDGE_BURN_INFO = getResString(RES_BUNDLE, "L_PMBRIDGE_BURN_INFO");
  public static final String L_PMBRIDGE_ENABLE_ID_CHANGE = getResString(RES_BUNDLE, "L_PMBRIDGE_ENABLE_ID_CHANGE");
  public static final String L_TITLE_PMBRIDGE = getResString(RES_BUNDLE, "L_TITLE_PMBRIDGE");
  /**
   * L_WS_AE_TITLE through L_INST_DEP_NAME follow the PMBRIDGE group but are ordinary lookups.
   * Their placement does not link them to that group in code.
   */
  public static final String L_WS_AE_TITLE = getResString(RES_BUNDLE, "L_WS_AE_TITLE");
  public static final String L_STATION_NAME = getResString(RES_BUNDLE, "L_STATION_NAME");
  public static final String L_INSTITUTION_NAME = getResString(RES_BUNDLE, "L_INSTITUTION_NAME");
  public static final String L_INST_DEP_NAME = getResString(RES_BUNDLE, "L_INST_DEP_NAME");

  public static final String L_TITLE_PLANSCAN_CONTROL = getResString(RES_BUNDLE, "L_TITLE_PLANSCAN_CONTROL");
  public static final String L_TITLE_TOUCHPAD_CONTROL = getResString(RES_BUNDLE, "L_TITLE_TOUCHPAD_CONTROL");
  public static final String L_ENABLE_REMOTE_CONTROL = getResString(RES_BUNDLE, "L_ENABLE_REMOTE_CONTROL");
  public static final String T_PAIRED_DENTAL_UNIT = getResString(RES_BUNDLE, "T_PAIRED_DENTAL_UNIT");
  /**
   * This declaration wraps onto the next line only for length. It is still one field whose key
   * equals its name, like the rest.
   */
  public static final String MSG_ANOTHER_DEVICE_ALREADY_CONFIGURED_ARE_YOU_SURE =
      getResString(RES_BUNDLE, "MSG_ANOTHER_DEVICE_ALREADY_CONFIGURED_ARE_YOU_SURE");
  public static final String L_EXPORT_ALL_IMAGES_DEFAULT_FOLDER = getResString(RES_BUNDLE, "L_EXPORT_ALL_IMAGES_DEFAULT_FOLDER");
  public static final String L_BROWSE = getResString(RES_BUNDLE, "L_BROWSE");
  public static final String L_DEFAULT_FOLDER = getResString(RES_BUNDLE, "L_DEFAULT_FOLDER");

  /**
   * MSG_NO_SCSI_DEVICES and MSG_SELECT_CDR_DEVICE are fixed texts; no device detection is
   * performed here.
   */
  public static final String MSG_NO_SCSI_DEVICES = getResString(RES_BUNDLE, "MSG_NO_SCSI_DEVICES");
  public static final String MSG_SELECT_CDR_DEVICE = getResString(RES_BUNDLE, "MSG_SELECT_CDR_DEVICE");
  public static final String L_SCSI_BUS = getResString(RES_BUNDLE, "L_SCSI_BUS");
  public static final String L_CDR_DEVICE = getResString(RES_BUNDLE, "L_CDR_DEVICE");
  public static final String L_CDR_LOG_ENABLED =  getResString(RES_BUNDLE, "L_CDR_LOG_ENABLED");

  /**
   * The M_..._EXISTS messages hold no check of their own. Each is one key, read at class
   * initialization and held as returned.
   */
  public static final String M_PERSON_EXISTS = getResString(RES_BUNDLE, "M_PERSON_EXISTS");
  public static final String M_USER_EXISTS = getResString(RES_BUNDLE, "M_USER_EXISTS");
  public static final String M_GROUP_EXISTS = getResString(RES_BUNDLE, "M_GROUP_EXISTS");
  public static final String M_ADUSER_EXISTS = getResString(RES_BUNDLE, "M_ADUSER_EXISTS");
  public static final String M_USER_NOT_SELECTED = getResString(RES_BUNDLE, "M_USER_NOT_SELECTED");
  public static final String M_UPDATE_ADM_USER = getResString(RES_BUNDLE, "M_UPDATE_ADM_USER");
  public static final String M_DELETE_BUILTIN_USER = getResString(RES_BUNDLE, "M_DELETE_BUILTIN_USER");
  public static final String Q_DELETE_USER = getResString(RES_BUNDLE, "Q_DELETE_USER");
  public static final String M_GROUP_NOT_SELECTED = getResString(RES_BUNDLE, "M_GROUP_NOT_SELECTED");
  public static final String M_UPDATE_ADM_GROUP = getResString(RES_BUNDLE, "M_UPDATE_ADM_GROUP");
  public static final String M_INACTIVATE_ADM_GROUP = getResString(RES_BUNDLE, "M_INACTIVATE_ADM_GROUP");
  public static final String Q_INACTIVATE_GROUP = getResString(RES_BUNDLE, "Q_INACTIVATE_GROUP");
  public static final String M_GROUP_NO_PERMISSIONS = getResString(RES_BUNDLE, "M_GROUP_NO_PERMISSIONS");
  public static final String M_INACTIVATE_CURRENT_USER = getResString(RES_BUNDLE, "M_INACTIVATE_CURRENT_USER");
  public static final String Q_GROUP_NO_PERMISSIONS = getResString(RES_BUNDLE, "Q_GROUP_NO_PERMISSIONS");
  public static final String M_PROVIDER_NOT_SELECTED = getResString(RES_BUNDLE, "M_PROVIDER_NOT_SELECTED");
  public static final String M_TEMPLATE_EXISTS = getResString(RES_BUNDLE, "M_TEMPLATE_EXISTS");
  public static final String M_SET_IMAGE_TYPES = getResString(RES_BUNDLE, "M_SET_IMAGE_TYPES");
  public static final String M_NO_PERM_SETTINGS = getResString(RES_BUNDLE, "M_NO_PERM_SETTINGS");

  /**
   * TAB_DEVICE_ALERTS and T_DEVICE_ALERTS below are distinct keys despite their similar names, so
   * their texts can differ in the bundle.
   */
  public static final String TAB_DEVICE_ALERTS = getResString(RES_BUNDLE, "TAB_DEVICE_ALERTS");
  public static final String TAB_USAGE_ALERTS = getResString(RES_BUNDLE, "TAB_USAGE_ALERTS");

  public static final String T_DEVICE_ALERTS = getResString(RES_BUNDLE, "T_DEVICE_ALERTS");
  public static final String L_ACTIVATE_DEACTIVATE = getResString(RES_BUNDLE, "L_ACTIVATE_DEACTIVATE");
  public static final String L_ACTIVATE = getResString(RES_BUNDLE, "L_ACTIVATE");
  public static final String L_DEACTIVATE = getResString(RES_BUNDLE, "L_DEACTIVATE");
  public static final String TT_ACTIVATE = getResString(RES_BUNDLE, "TT_ACTIVATE");
  public static final String L_CONFIGURE = getResString(RES_BUNDLE, "L_CONFIGURE");
  public static final String TT_CONFIGURE = getResString(RES_BUNDLE, "TT_CONFIGURE");
  public static final String T_CONFIGURE = getResString(RES_BUNDLE, "T_CONFIGURE");
  public static final String T_CONFIGURE_FOR_USER = getResString(RES_BUNDLE, "T_CONFIGURE_FOR_USER");
  public static final String M_SELECT_LISTENER = getResString(RES_BUNDLE, "M_SELECT_LISTENER");
  public static final String T_ACTIVATE_LISTENER = getResString(RES_BUNDLE, "T_ACTIVATE_LISTENER");
  public static final String M_NO_EMAIL = getResString(RES_BUNDLE, "M_NO_EMAIL");

  public static final String L_STATE = getResString(RES_BUNDLE, "L_STATE");
  public static final String L_USAGE_ALERT_NAME = getResString(RES_BUNDLE, "L_USAGE_ALERT_NAME");
  public static final String L_TYPE = getResString(RES_BUNDLE, "L_TYPE");
  public static final String L_MAINTENANCE = getResString(RES_BUNDLE, "L_MAINTENANCE");

  public static final String L_USER = getResString(RES_BUNDLE, "L_USER");
  public static final String T_RESOURCE = getResString(RES_BUNDLE, "T_RESOURCE");
  public static final String L_USER_IS_PROVIDER = getResString(RES_BUNDLE, "L_USER_IS_PROVIDER");
  public static final String L_USER_IS_PATIENT = getResString(RES_BUNDLE, "L_USER_IS_PATIENT");
  public static final String L_ROLES = getResString(RES_BUNDLE, "L_ROLES");
  public static final String L_PROVIDER_TYPE = getResString(RES_BUNDLE, "L_PROVIDER_TYPE");
  public static final String L_LISTENS_DEV_ALERTS = getResString(RES_BUNDLE, "L_LISTENS_DEV_ALERTS");
  public static final String L_PROPERTIES = getResString(RES_BUNDLE, "L_PROPERTIES");

  public static final String L_USER_LOCKING = getResString(RES_BUNDLE, "L_USER_LOCKING");
  public static final String L_UNLOCK_USER = getResString(RES_BUNDLE, "L_UNLOCK_USER");
  public static final String L_CHANGE_PASSWORD = getResString(RES_BUNDLE, "L_CHANGE_PASSWORD");

  /**
   * The language names are read from the bundle like any label, so each appears in whatever
   * wording the loaded bundle provides. Nothing here maps them to a Locale or enumerates them, so
   * any list built from these fields must be extended by hand when a language is added.
   */
  public static final String L_ENGLISH = getResString(RES_BUNDLE, "L_ENGLISH");
  public static final String L_GERMAN = getResString(RES_BUNDLE, "L_GERMAN");
  public static final String L_JAPAN = getResString(RES_BUNDLE, "L_JAPAN");
  public static final String L_CZECH = getResString(RES_BUNDLE, "L_CZECH");
  public static final String L_NORWEGIAN = getResString(RES_BUNDLE, "L_NORWEGIAN");
  public static final String L_SWEDISH = getResString(RES_BUNDLE, "L_SWEDISH");
  public static final String L_SLOVAK = getResString(RES_BUNDLE, "L_SLOVAK");
  public static final String L_POLISH = getResString(RES_BUNDLE, "L_POLISH");
  public static final String L_ESTONIAN = getResString(RES_BUNDLE, "L_ESTONIAN");
  public static final String L_FRENCH = getResString(RES_BUNDLE, "L_FRENCH");
  public static final String L_TRAD_CHINESE = getResString(RES_BUNDLE, "L_TRAD_CHINESE");
  public static final String L_SIMPL_CHINESE = getResString(RES_BUNDLE, "L_SIMPL_CHINESE");
  public static final String L_SPANISH = getResString(RES_BUNDLE, "L_SPANISH");
  public static final String L_DUTCH = getResString(RES_BUNDLE, "L_DUTCH");
  public static final String L_HUNGARIAN = getResString(RES_BUNDLE, "L_HUNGARIAN");
  public static final String L_DANISH = getResString(RES_BUNDLE, "L_DANISH");
  public static final String L_FINNISH = getResString(RES_BUNDLE, "L_FINNISH");
  public static final String L_ITALIAN = getResString(RES_BUNDLE, "L_ITALIAN");
  public static final String L_ROMANIAN = getResString(RES_BUNDLE, "L_ROMANIAN");
  public static final String L_RUSSIAN = getResString(RES_BUNDLE, "L_RUSSIAN");
  public static final String L_TURKISH = getResString(RES_BUNDLE, "L_TURKISH");
  public static final String L_LITHUANIAN = getResString(RES_BUNDLE, "L_LITHUANIAN");
  public static final String L_UKRAINIAN = getResString(RES_BUNDLE, "L_UKRAINIAN");
  public static final String L_KOREAN = getResString(RES_BUNDLE, "L_KOREAN");
  public static final String L_PORTUGUESE = getResString(RES_BUNDLE, "L_PORTUGUESE");

  /**
   * T_USER_EXISTS and T_ADUSER_EXISTS pair with the M_ texts of similar names above. Each pair
   * uses two keys, so changing one wording in the bundle leaves the other unchanged.
   */
  public static final String T_USER_EXISTS = getResString(RES_BUNDLE, "T_USER_EXISTS");
  public static final String T_ADUSER_EXISTS = getResString(RES_BUNDLE, "T_ADUSER_EXISTS");

  public static final String M_GROUP_REQUIRED = getResString(RES_BUNDLE, "M_GROUP_REQUIRED");
  public static final String M_INACTIVATE_FAILED = getResString(RES_BUNDLE, "M_INACTIVATE_FAILED");
  public static final String M_PWD_CHANGE_FAILED = getResString(RES_BUNDLE, "M_PWD_CHANGE_FAILED");
  public static final String M_USER_WAS_NOT_FOUND = getResString(RES_BUNDLE, "M_USER_WAS_NOT_FOUND");

  public static final String L_REMOVE = getResString(RES_BUNDLE, "L_REMOVE");
  public static final String L_SAVE_SETTINGS = getResString(RES_BUNDLE, "L_SAVE_SETTINGS");
  public static final String L_ALERT_DEFAULT_NAME = getResString(RES_BUNDLE, "L_ALERT_DEFAULT_NAME");
  public static final String L_SETTINGS_SAVED_PLEASE_RESTART_SERVER = getResString(RES_BUNDLE, "L_SETTINGS_SAVED_PLEASE_RESTART_SERVER");
  public static final String MSG_REMOVE_ALERT_CONFIRMATION = getResString(RES_BUNDLE, "MSG_REMOVE_ALERT_CONFIRMATION");
  public static final String E_MSG_SAVE_SETTINGS = getResString(RES_BUNDLE, "E_MSG_SAVE_SETTINGS");
  /**
   * The TT_ alert entries read keys separate from the L_ alert labels below. For example,
   * TT_ALERT_NAME and L_ALERT_NAME may carry different text.
   */
  public static final String TT_REMOVE_ALERT = getResString(RES_BUNDLE, "TT_REMOVE_ALERT");
  public static final String TT_NEW_ALERT = getResString(RES_BUNDLE, "TT_NEW_ALERT");
  public static final String TT_SAVE_ALERT = getResString(RES_BUNDLE, "TT_SAVE_ALERT");
  public static final String TT_ALERT_NAME = getResString(RES_BUNDLE, "TT_ALERT_NAME");
  public static final String TT_ALERT_TYPE = getResString(RES_BUNDLE, "TT_ALERT_TYPE");
  public static final String TT_ALERT_CATEGORY = getResString(RES_BUNDLE, "TT_ALERT_CATEGORY");
  public static final String TT_ALERT_MSG = getResString(RES_BUNDLE, "TT_ALERT_MSG");
  public static final String T_ALERT_PARAMS = getResString(RES_BUNDLE, "T_ALERT_PARAMS");

  public static final String L_ALERT_TYPE_USER = getResString(RES_BUNDLE, "L_ALERT_TYPE_USER");
  public static final String L_ALERT_TYPE_MAINTENANCE = getResString(RES_BUNDLE, "L_ALERT_TYPE_MAINTENANCE");
  public static final String L_ALERT_NAME = getResString(RES_BUNDLE, "L_ALERT_NAME");
  public static final String L_ALERT_MSG = getResString(RES_BUNDLE, "L_ALERT_MSG");
  public static final String L_ALERT_TYPE = getResString(RES_BUNDLE, "L_ALERT_TYPE");
  public static final String L_ALERT_INSTR = getResString(RES_BUNDLE, "L_ALERT_INSTR");

  /**
   * L_USED_MORE_THAN, L_TIMES_IN, L_SECONDS and L_HOUR are separate fragments. This class joins no
   * strings, so any sentence that places numbers between them is built outside it.
   */
  public static final String L_USED_MORE_THAN = getResString(RES_BUNDLE, "L_USED_MORE_THAN");
  public static final String L_SELECTED_MORE_THAN = getResString(RES_BUNDLE, "L_SELECTED_MORE_THAN");
  public static final String L_ACTIVATED_MORE_THAN = getResString(RES_BUNDLE, "L_ACTIVATED_MORE_THAN");
  public static final String L_TIMES_IN = getResString(RES_BUNDLE, "L_TIMES_IN");
  public static final String L_SECONDS = getResString(RES_BUNDLE, "L_SECONDS");
  public static final String L_HOUR = getResString(RES_BUNDLE, "L_HOUR");

  /**
   * This is the last constant. New entries can go below it or into any group above, provided each
   * one stays below RES_BUNDLE and its key exists in the bundle.
   */
  public static final String L_SHOW_3M_IMPORT_IN_CADCAM = getResString(RES_BUNDLE, "L_SHOW_3M_IMPORT_IN_CADCAM");

  /**
   * This private constructor is the only one declared, so no code outside the class can
   * instantiate it. No other top-level class can extend it either, because a subclass constructor
   * could not call this one.
   */
  private AdmText() {
  }

}
