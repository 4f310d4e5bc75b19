package vallanix.res;

import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import romexis_laf.ImageFactory;

import romexis_lib_base.tools.RxRes;

/** 
 * Resources and constants for Romexis Client 
 */
public class ResResource extends RxRes {

    /**
     * T must stay declared above every field that calls getResString. Static fields initialise in
     * textual order, so a field placed above this one would read T while it is still null. Every
     * string below is looked up once, when the class is first loaded, so a later change of the
     * default locale does not change these constants.
     */
    private static final ResourceBundle T = getResBundle("vallanix.res.ResResource");

    // Icons

    public static final String I_CH_E_L = "i_ch_expand_left.png";
    public static final String I_CH_E_R = "i_ch_expand_right.png";
    /**
     * These are the rollover files for the left and right images above. The up and down images
     * below list their rollover file directly after each one, so rename or remove each pair
     * together.
     */
    public static final String I_CH_E_L_S = "i_ch_expand_left_rollover.png";
    public static final String I_CH_E_R_S = "i_ch_expand_right_rollover.png";
    public static final String I_CH_E_U = "i_ch_expand_up.png";
    public static final String I_CH_E_U_S = "i_ch_expand_up_rollover.png";
    public static final String I_CH_E_D = "i_ch_expand_down.png";
    public static final String I_CH_E_D_S = "i_ch_expand_down_rollover.png";
    
    /**
     * Unlike the images above, these are .gif files, and the name must match the file shipped next
     * to this class. The expanded and not-expanded images each have a separate disabled file.
     */
    public static final String I_MV_EXPANDED = "i_mv_expanded.gif";
    public static final String I_MV_NOT_EXPANDED = "i_mv_not_expanded.gif";
    public static final String I_MV_EXPANDED_DISABLED = "i_mv_expanded_disabled.gif";
    public static final String I_MV_NOT_EXPANDED_DISABLED = "i_mv_not_expanded_disabled.gif";

    // Common labels

    public static final String L_PATIENT = getResString(T, "L_PATIENT");
    /**
     * Here, as throughout the class, the field name repeats its bundle key. Only the quoted key
     * has to match an entry in the bundle, so renaming a field alone leaves the lookup unchanged.
     */
    public static final String L_USER = getResString(T, "L_USER");
    public static final String L_RECENT = getResString(T, "L_RECENT");
    public static final String L_TODAYS = getResString(T, "L_TODAYS");
    public static final String L_FIND_ASSIGNED = getResString(T, "L_FIND_ASSIGNED");
    public static final String L_PHONE_HOME = getResString(T, "L_PHONE_HOME");
    public static final String L_PHONE_WORK = getResString(T, "L_PHONE_WORK");
    public static final String L_PHONE_MOBILE = getResString(T, "L_PHONE_MOBILE");
    public static final String L_PHONE_NUMBER = getResString(T, "L_PHONE_NUMBER");
    public static final String L_EMAIL_HOME = getResString(T, "L_EMAIL_HOME");
    public static final String L_EMAIL_WORK = getResString(T, "L_EMAIL_WORK");
    public static final String L_EMAIL = getResString(T, "L_EMAIL");
    public static final String L_CONTACT_AT = getResString(T, "L_CONTACT_AT");
    public static final String L_CONTACT_TIME = getResString(T, "L_CONTACT_TIME");
    public static final String L_COUNTRY = getResString(T, "L_COUNTRY");
    public static final String L_STATE = getResString(T, "L_STATE");
    public static final String L_NAME = getResString(T, "L_NAME");
    public static final String L_CLINIC = getResString(T, "L_CLINIC");
    public static final String L_CHAIR = getResString(T, "L_CHAIR");
    public static final String L_PHOTO = getResString(T, "L_PHOTO");
    public static final String L_DOCTOR = getResString(T, "L_DOCTOR");
    public static final String L_DENTIST = getResString(T, "L_DENTIST");
    public static final String L_HYGIENIST = getResString(T, "L_HYGIENIST");
    public static final String L_STUDENT = getResString(T, "L_STUDENT");
    public static final String L_PROVIDER = getResString(T, "L_PROVIDER");
    public static final String L_TYPE = getResString(T, "L_TYPE");
    public static final String L_VIRTUAL = getResString(T, "L_VIRTUAL");
    public static final String L_TEMPLATE = getResString(T, "L_TEMPLATE");
    public static final String L_AGE = getResString(T, "L_AGE");
    public static final String L_ASSIGNMENTS = getResString(T, "L_ASSIGNMENTS");
    public static final String L_FREE_ACCESS = getResString(T, "L_FREE_ACCESS");

    // Dialogs

    public static final String L_FIND_PATIENT = getResString(T, "L_FIND_PATIENT");
    public static final String L_SELECT_PATIENT = getResString(T, "L_SELECT_PATIENT");
    public static final String L_ADD_PATIENT = getResString(T, "L_ADD_PATIENT");
    public static final String L_EDIT_PATIENT = getResString(T, "L_EDIT_PATIENT");
    public static final String L_ADD_TEMPLATE = getResString(T, "L_ADD_TEMPLATE");
    public static final String L_ADD_VIRTUAL = getResString(T, "L_ADD_VIRTUAL");
    public static final String L_ASSIGN_PATIENT = getResString(T, "L_ASSIGN_PATIENT");

    public static final String L_ACCESS_NEW_PATIENT_EXAM = getResString(T, "L_ACCESS_NEW_PATIENT_EXAM");
    public static final String L_ACCESS_URGENT_CONDITION = getResString(T, "L_ACCESS_URGENT_CONDITION");
    public static final String L_ACCESS_RECALL_EXAM = getResString(T, "L_ACCESS_RECALL_EXAM");
    public static final String L_ACCESS_TREATMENT_RE_EVALUATION = getResString(T, "L_ACCESS_TREATMENT_RE_EVALUATION");
    public static final String L_ACCESS_TREATMENT_IN_PROGRESS = getResString(T, "L_ACCESS_TREATMENT_IN_PROGRESS");
    public static final String L_ACCESS_NO_VISIT = getResString(T, "L_ACCESS_NO_VISIT");
    public static final String L_ACCESS_OFFICE_WORK = getResString(T, "L_ACCESS_OFFICE_WORK");
    public static final String L_ACCESS_REASON_TITLE = getResString(T, "L_ACCESS_REASON_TITLE");
    public static final String L_ACCESS_REASON_HELP = getResString(T, "L_ACCESS_REASON_HELP");

    public static final String E_PERSON_EXISTS = getResString(T, "E_PERSON_EXISTS");
    public static final String E_NAME_IN_USE = getResString(T, "E_NAME_IN_USE");
    public static final String E_TEMPLATE_NOT_SELECTED = getResString(T, "E_TEMPLATE_NOT_SELECTED");
    public static final String E_ASSIGN_TEMPLATE_PATIENT = getResString(T, "E_ASSIGN_TEMPLATE_PATIENT");
    public static final String QMSG_PERSON_EXISTS_1 = getResString(T, "QMSG_PERSON_EXISTS_1");
    public static final String QMSG_PERSON_EXISTS_2 = getResString(T, "QMSG_PERSON_EXISTS_2");
    public static final String QMSG_PERSON_EXISTS_3 = getResString(T, "QMSG_PERSON_EXISTS_3");

    public static final String E_INSERT_PATIENT = getResString(T, "E_INSERT_PATIENT");
    public static final String E_UPDATE_PATIENT = getResString(T, "E_UPDATE_PATIENT");
    public static final String E_CREATE_ASSIGNMENT = getResString(T, "E_CREATE_ASSIGNMENT");
    public static final String E_UPDATE_ASSIGNMENT = getResString(T, "E_UPDATE_ASSIGNMENT");
    public static final String E_FIND_ASSIGNMENT = getResString(T, "E_FIND_ASSIGNMENT");
    public static final String E_ALREADY_ASSIGNED = getResString(T, "E_ALREADY_ASSIGNED");
    public static final String E_GET_GROUPS = getResString(T, "E_GET_GROUPS");
    public static final String E_WORKLIST_QUERY = getResString(T, "E_WORKLIST_QUERY");
    public static final String E_FIND_PATIENT = getResString(T, "E_FIND_PATIENT");

    public static final String T_QUERYING_PATIENT_DATA = getResString(T, "T_QUERYING_PATIENT_DATA");
    public static final String T_RETRIEVING_DATA_FOR_PATIENT = getResString(T, "T_RETRIEVING_DATA_FOR_PATIENT");
    public static final String T_RETRIEVING_IMAGES_FOR_STUDY = getResString(T, "T_RETRIEVING_IMAGES_FOR_STUDY");
    public static final String T_RETRIEVING_IMAGE = getResString(T, "T_RETRIEVING_IMAGE");
    public static final String T_NO_APPROVAL_FOR_ADDING_PATIENTS = getResString(T, "T_NO_APPROVAL_FOR_ADDING_PATIENTS");
    public static final String T_NO_APPROVAL_FOR_RETRIEVE = getResString(T, "T_NO_APPROVAL_FOR_RETRIEVE");

    public static final String L_BTN_ADD = getResString(T, "L_BTN_ADD");
    public static final String L_BTN_REMOVE = getResString(T, "L_BTN_REMOVE");

    public static final String L_BIRTH_DATE = getResString(T, "L_BIRTH_DATE");
    public static final String L_PERSON_ID = getResString(T, "L_PERSON_ID");
    public static final String L_DATE = getResString(T, "L_DATE");

    public static final String L_TIME = getResString(T, "L_TIME");
    public static final String T_PERSON_EXISTS = getResString(T, "T_PERSON_EXISTS");
    public static final String T_CHECK_INPUT = getResString(T, "T_CHECK_INPUT");

    public static final String E_MSG_INVALID_SSN_NUMBER = getResString(T, "E_MSG_INVALID_SSN_NUMBER");
    public static final String Q_SAVE_ANYWAY = getResString(T, "Q_SAVE_ANYWAY");
    public static final String L_RETYPE_PASSWORD = getResString(T, "L_RETYPE_PASSWORD");
    public static final String L_RETYPE_NEW_PASSWORD = getResString(T, "L_RETYPE_NEW_PASSWORD");

    public static final String E_INCORRECT_PASSWORD = getResString(T, "E_INCORRECT_PASSWORD");
    public static final String E_INCORRECT_USER = getResString(T, "E_INCORRECT_USER");
    public static final String E_USERNAME_REQUIRED = getResString(T, "E_USERNAME_REQUIRED");
    public static final String E_PWD_UPDATE_MISSED = getResString(T, "E_PWD_UPDATE_MISSED");
    public static final String E_PASSWORD_REQUIRED = getResString(T, "E_PASSWORD_REQUIRED");
    public static final String E_PASSWORDS_DONT_MATCH = getResString(T, "E_PASSWORDS_DONT_MATCH");
    public static final String E_PASSWORDS_ARE_NOT_EQUAL = getResString(T, "E_PASSWORDS_ARE_NOT_EQUAL");    
    public static final String E_PASSWORD_CHECK_DIGIT = getResString(T, "E_PASSWORD_CHECK_DIGIT");    
    public static final String E_PASSWORD_CHECK_SPECIAL_CHAR = getResString(T, "E_PASSWORD_CHECK_SPECIAL_CHAR");    
    public static final String E_PASSWORD_CHECK_LENGTH = getResString(T, "E_PASSWORD_CHECK_LENGTH");
    public static final String E_TOO_MANY_WRONG_PASSWORDS = getResString(T, "E_TOO_MANY_WRONG_PASSWORDS");
    public static final String E_CHANGE_PASSWORD = getResString(T, "E_CHANGE_PASSWORD");
    public static final String E_AD_AUTHENTICATION_FAILED = getResString(T, "E_AD_AUTHENTICATION_FAILED");
    public static final String T_ERR_LOGIN = getResString(T, "T_ERR_LOGIN");
    public static final String T_ERR_SWIPE = getResString(T, "T_ERR_SWIPE");

    public static final String L_LOGIN = getResString(T, "L_LOGIN");
    public static final String L_LOGIN_HELP = getResString(T, "L_LOGIN_HELP");
    public static final String L_LOGIN_HELP_NOPW = getResString(T, "L_LOGIN_HELP_NOPW");
    public static final String L_LOGIN_HELP_SWIPE = getResString(T, "L_LOGIN_HELP_SWIPE");
    public static final String L_USERNAME = getResString(T, "L_USERNAME");
    public static final String L_PASSWORD = getResString(T, "L_PASSWORD");
    public static final String L_AD_USERNAME = getResString(T, "L_AD_USERNAME");
    public static final String L_AD_NO_DOMAIN = getResString(T, "L_AD_NO_DOMAIN");
    
    // Lists / Patient Browser

    public static final String L_FIND_BY = getResString(T, "L_FIND_BY");
    public static final String L_ALL_PATIENTS = getResString(T, "L_ALL_PATIENTS");
    public static final String L_RECENT_PATIENTS = getResString(T, "L_RECENT_PATIENTS");
    public static final String L_TODAYS_PATIENTS = getResString(T, "L_TODAYS_PATIENTS");
    public static final String L_WAITING_PATIENTS = getResString(T, "L_WAITING_PATIENTS");
    public static final String L_PATIENTS_IN_TREATMENT = getResString(T, "L_PATIENTS_IN_TREATMENT");    
      
    public static final String L_DICOM_WORKLIST = getResString(T, "L_DICOM_WORKLIST");
    public static final String L_DICOM_QR = getResString(T, "L_DICOM_QR");
    public static final String L_QUERY = getResString(T, "L_QUERY");
    public static final String L_RETRIEVE = getResString(T, "L_RETRIEVE");
    public static final String L_STUDY = getResString(T, "L_STUDY");
    public static final String L_DICOM_QR_LOG = getResString(T, "L_DICOM_QR_LOG");
    public static final String L_STUDY_SELECTION = getResString(T, "L_STUDY_SELECTION");
    public static final String L_STUDY_INSTANCE_UID = getResString(T, "L_STUDY_INSTANCE_UID");
    public static final String L_FIND_BY_IMAGE = getResString(T, "L_FIND_BY_IMAGE");
        
    public static final String L_DICOM = getResString(T, "L_DICOM");
    public static final String L_PROCEDURE = getResString(T, "L_PROCEDURE");
    public static final String L_SCHEDULED_AE_TITLE = getResString(T, "L_SCHEDULED_AE_TITLE");
    public static final String L_CALLING_AE_TITLE = getResString(T, "L_CALLING_AE_TITLE");
    public static final String L_WORKLIST_AE_TITLE = getResString(T, "L_WORKLIST_AE_TITLE");
    public static final String L_QR_AE_TITLE = getResString(T, "L_QR_AE_TITLE");      
    public static final String L_START_DATE_FROM = getResString(T, "L_START_DATE_FROM");
    public static final String L_START_DATE_TO = getResString(T, "L_START_DATE_TO");

    public static final String MSG_PLEASE_SELECT_ROW = getResString(T, "MSG_PLEASE_SELECT_ROW");      
    public static final String MSG_SELECT_WORKLIST = getResString(T, "MSG_SELECT_WORKLIST");      
    public static final String MSG_SELECT_QR = getResString(T, "MSG_SELECT_QR");      
    public static final String MSG_PATIENT_CONFIRMATION = getResString(T, "MSG_PATIENT_CONFIRMATION");      
    
    public static final String L_EXPOSURE_DATE = getResString(T, "L_EXPOSURE_DATE");
    public static final String L_FROM = getResString(T, "L_FROM");
    public static final String L_TO = getResString(T, "L_TO");

    public static final String MSG_PLEASE_SELECT_PATIENT = getResString(T, "MSG_PLEASE_SELECT_PATIENT");

    // Tabs

    public static final String L_GENERAL = getResString(T, "L_GENERAL");
    public static final String L_ADDITIONAL = getResString(T, "L_ADDITIONAL");        
    
    public static final String L_IMPORT_PHOTO = getResString(T, "L_IMPORT_PHOTO");
    public static final String L_REMOVE_PHOTO = getResString(T, "L_REMOVE_PHOTO");
    public static final String L_PHOTO_NOT_AVAILABLE = getResString(T, "L_PHOTO_NOT_AVAILABLE");
    public static final String MSG_REMOVE_PHOTO = getResString(T, "MSG_REMOVE_PHOTO");
    public static final String MSG_CONTINUE_IMPORTING = getResString(T, "MSG_CONTINUE_IMPORTING");
    public static final String L_IMPORT = getResString(T, "L_IMPORT");
    public static final String L_PHYSICIAN_OR_DENTIST_INFO = getResString(T, "L_PHYSICIAN_OR_DENTIST_INFO");
    public static final String L_PHYSICIANS_NAME = getResString(T, "L_PHYSICIANS_NAME");
    public static final String L_PHYSICIANS_WORK_PHONE = getResString(T, "L_PHYSICIANS_WORK_PHONE");
    public static final String L_FAMILY_DENTIST = getResString(T, "L_FAMILY_DENTIST");
    public static final String L_FAMILY_DENTISTS_WORK_PHONE = getResString(T, "L_FAMILY_DENTISTS_WORK_PHONE");
    public static final String L_PARENT_OR_GUARDIAN_INFO = getResString(T, "L_PARENT_OR_GUARDIAN_INFO");
    public static final String L_MOTHER = getResString(T, "L_MOTHER");
    public static final String L_OTHER_PARENT = getResString(T, "L_OTHER_PARENT");
    public static final String L_ALTERNATE_CONTACT_INFORMATION = getResString(T, "L_ALTERNATE_CONTACT_INFORMATION");
    public static final String L_CONTACT_NAME = getResString(T, "L_CONTACT_NAME");
    public static final String L_RELATIONSHIP_TO_PATIENT = getResString(T, "L_RELATIONSHIP_TO_PATIENT");

    public static final String L_REG_PERSONAL = getResString(T, "L_REG_PERSONAL");
    public static final String L_REG_CONTACT = getResString(T, "L_REG_CONTACT");
    public static final String L_REG_ASSIGNMENT = getResString(T, "L_REG_ASSIGNMENT");
    public static final String L_REG_ADDRESS = getResString(T, "L_REG_ADDRESS");
    public static final String L_REG_COMMENTS = getResString(T, "L_REG_COMMENTS");
    public static final String L_REG_EDIT = getResString(T, "L_REG_EDIT");
    public static final String L_REG_SAVE = getResString(T, "L_REG_SAVE");
    public static final String L_DEMOGRAPHICS = getResString(T, "L_DEMOGRAPHICS");
    public static final String L_IMAGE_STATUS = getResString(T, "L_IMAGE_STATUS");

    public static final String L_TOOLBAR_EDIT = getResString(T, "L_TOOLBAR_EDIT");
    public static final String L_TOOLBAR_HIDDEN = getResString(T, "L_TOOLBAR_HIDDEN");
    public static final String L_TOOLBAR_VISIBLE = getResString(T, "L_TOOLBAR_VISIBLE");

    public static final String L_AVAILABLE = getResString(T, "L_AVAILABLE");
    public static final String L_NOT_AVAILABLE = getResString(T, "L_NOT_AVAILABLE");
    public static final String L_CURRENT = getResString(T, "L_CURRENT");

    // Gender, marital status and recall codes with their display strings

    public static final String[] GENDER_STRINGS = new String[] {
        getResString(T, "L_GENDER_M"),
        getResString(T, "L_GENDER_F"),
        getResString(T, "L_GENDER_U")
    };

    /**
     * These single-letter codes are the values GENDER_CODES holds. GENDER_STRINGS above lists
     * their labels in the same M, F, U order.
     */
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_UNKNOWN = "U";

    /**
     * Index i here pairs with GENDER_STRINGS[i]. Both arrays hold three entries and must keep the
     * same order.
     */
    public static final String[] GENDER_CODES = new String[] {
        GENDER_MALE,
        GENDER_FEMALE,
        GENDER_UNKNOWN 
    };

    /**
     * This array runs parallel to MARITAL_STRINGS, so the code at index i is shown with the label
     * at index i. For example, "A" at index 2 pairs with the L_MARITAL_A text. Both arrays have
     * eight entries, and reordering one without the other mislabels stored values.
     */
    public static final String[] MARITAL_CODES = new String[] {
        "M", "S", "A",
        "B", "C", "D",
        "W", "U"
    };

    /**
     * Order and length must match MARITAL_CODES. Each bundle key ends in the code letter it is
     * paired with, which makes a mismatch easy to spot.
     */
    public static final String[] MARITAL_STRINGS = new String[] {
        getResString(T, "L_MARITAL_M"),
        getResString(T, "L_MARITAL_S"),
        getResString(T, "L_MARITAL_A"),
        getResString(T, "L_MARITAL_B"),
        getResString(T, "L_MARITAL_C"),
        getResString(T, "L_MARITAL_D"),
        getResString(T, "L_MARITAL_W"),
        getResString(T, "L_MARITAL_U")
    };

    /**
     * Recall codes are not contiguous, so a code is not its own index. Index 3 holds code 4, and
     * it pairs with the fourth entry of RECALL_STRINGS. Using a code directly as an index into
     * RECALL_STRINGS would fail for 4, because that array only has indexes 0 to 3.
     */
    public static final int[] RECALL_CODES = new int[] {
        0,
        1,
        2,
        4
    };

    /**
     * This array runs parallel to RECALL_CODES. Both hold four entries, and entry i here labels
     * RECALL_CODES[i]. A new recall option has to be added to both arrays at the same position.
     */
    public static final String[] RECALL_STRINGS = new String[] {
        getResString(T, "L_RECALL_EMAIL"),
        getResString(T, "L_RECALL_SMS"),
        getResString(T, "L_RECALL_MAIL"),
        getResString(T, "L_RECALL_NONE")
    };

    public static final String L_REFRESH_DONE = getResString(T, "L_REFRESH_DONE");
    public static final String MSG_REFRESH_DONE = getResString(T, "MSG_REFRESH_DONE");
    public static final String MSG_FETCH_ALL = getResString(T, "MSG_FETCH_ALL");
    public static final String MSG_NO_PATIENTS_FOUND = getResString(T, "MSG_NO_PATIENTS_FOUND");    

    // Assignments

    public static final String L_CREATE_VIRTUAL_SINGLE = getResString(T, "L_CREATE_VIRTUAL_SINGLE");
    public static final String L_CREATE_VIRTUAL_MULTIPLE = getResString(T, "L_CREATE_VIRTUAL_MULTIPLE");
    public static final String L_CREATE_VIRTUAL_PATIENT = getResString(T, "L_CREATE_VIRTUAL_PATIENT");
    public static final String MSG_CREATE_VIRTUAL_PATIENT = getResString(T, "MSG_CREATE_VIRTUAL_PATIENT");
    public static final String MSG_SELECT_PROVIDER = getResString(T, "MSG_SELECT_PROVIDER");
    public static final String L_ASSIGNMENT_REPLACE_PRIMARY = getResString(T, "L_ASSIGNMENT_REPLACE_PRIMARY");
    public static final String L_ASSIGNMENT_SECONDARY = getResString(T, "L_ASSIGNMENT_SECONDARY");
    public static final String MSG_PRIMARY_ASSIGNMENT_EXISTS = getResString(T, "MSG_PRIMARY_ASSIGNMENT_EXISTS");
    public static final String MSG_NO_ASSIGNMENTS = getResString(T, "MSG_NO_ASSIGNMENTS");
    public static final String L_ASSIGNMENT_PATIENT_EXISTS = getResString(T, "L_ASSIGNMENT_PATIENT_EXISTS");
    public static final String MSG_ASSIGNMENT_PATIENT_EXISTS = getResString(T, "MSG_ASSIGNMENT_PATIENT_EXISTS");
    public static final String L_ASSIGNMENT_PROVIDERS_BY_GROUP = getResString(T, "L_ASSIGNMENT_PROVIDERS_BY_GROUP");
    public static final String L_ASSIGNMENT_EXPIRY_DATE = getResString(T, "L_ASSIGNMENT_EXPIRY_DATE");
    public static final String L_SEED_FOR_VIRTUAL_PATIENT = getResString(T, "L_SEED_FOR_VIRTUAL_PATIENT");
    public static final String L_INCLUDE_PROVIDER_NAME = getResString(T, "L_INCLUDE_PROVIDER_NAME");
    public static final String L_ASSIGNMENTS_FOR_PATIENT = getResString(T, "L_ASSIGNMENTS_FOR_PATIENT");
    public static final String L_FIND_PATIENTS = getResString(T, "L_FIND_PATIENTS");
    public static final String L_PLEASE_SPECIFY_CRITERIA = getResString(T, "L_PLEASE_SPECIFY_CRITERIA");
    public static final String ERR_FAILED_TO_GET_ASSIGNMENTS = getResString(T, "ERR_FAILED_TO_GET_ASSIGNMENTS");

    // Intracam

    public static final String MSG_ANOTHER_INTRACAM_PROCESS = getResString(T, "MSG_ANOTHER_INTRACAM_PROCESS");
    public static final String T_MULTIPLE_PROCESS = getResString(T, "T_MULTIPLE_PROCESS");

    // Cloud Management
    
    public static final String L_CLOUD_MANAGEMENT = getResString(T, "L_CLOUD_MANAGEMENT");
    public static final String L_DDX_DIALOG =  getResString(T, "L_DDX_DIALOG");        
    public static final String L_ONLINE_ACCOUNT_GB = getResString(T, "L_ONLINE_ACCOUNT_GB");
    public static final String L_ONLINE_USER  =  getResString(T, "L_ONLINE_USER");
    public static final String L_ONLINE_TAB =  getResString(T, "L_ONLINE_TAB");
    public static final String L_ONLINE_USERPW =  getResString(T, "L_ONLINE_USERPW");
    public static final String L_ONLINE_SUBSCRIPTION_GB = getResString(T, "L_ONLINE_SUBSCRIPTION_GB");
    public static final String L_ONLINE_CB_OTHER_ACC =  getResString(T, "L_ONLINE_CB_OTHER_ACC");
    public static final String L_ONLINE_SUBSCR_USER =  getResString(T, "L_ONLINE_SUBSCR_USER");
    public static final String L_ONLINE_VERIFY =  getResString(T, "L_ONLINE_VERIFY");
    public static final String L_ONLINE_DESCRIPTION1 =  getResString(T, "L_ONLINE_DESCRIPTION1");
    public static final String L_ONLINE_DESCRIPTION2 =  getResString(T, "L_ONLINE_DESCRIPTION2");
    public static final String L_ONLINE_SHOP_LINK =  getResString(T, "L_ONLINE_SHOP_LINK");
    public static final String L_DDX_TAB = getResString(T, "L_DDX_TAB");
    
    // Conflicting Patient ID

    public static final String T_PATIENT_ID_MISMATCH = getResString(T, "T_PATIENT_ID_MISMATCH");
    public static final String T_PATIENT_ID_CONFLICT = getResString(T, "T_PATIENT_ID_CONFLICT");
    public static final String L_CONFLICTING_PATIENT = getResString(T, "L_CONFLICTING_PATIENT");
    public static final String L_PATIENT_INFO_IN_DATABASE = getResString(T, "L_PATIENT_INFO_IN_DATABASE");
    public static final String L_CONFLICTING = getResString(T, "L_CONFLICTING");
    public static final String L_CONFLICTING_ID = getResString(T, "L_CONFLICTING_ID");
    public static final String L_SOLUTION = getResString(T, "L_SOLUTION");
    public static final String L_NEW = getResString(T, "L_NEW");
    public static final String L_USE_EXISTING_PATIENT_ID = getResString(T, "L_USE_EXISTING_PATIENT_ID");
    public static final String L_GIVE_NEW_PATIENT_ID = getResString(T, "L_GIVE_NEW_PATIENT_ID");
    public static final String L_UPDATE_DATABASE_WITH_NEW_PATIENT_INFO = getResString(T, "L_UPDATE_DATABASE_WITH_NEW_PATIENT_INFO");
    public static final String L_CREATE_NEW_PATIENT_WITH_NEW_ID = getResString(T, "L_CREATE_NEW_PATIENT_WITH_NEW_ID");
    public static final String L_USE_EXISTING_PATIENT = getResString(T, "L_USE_EXISTING_PATIENT");
    public static final String MSG_NEW_PATIENT_ID_REQUIRED = getResString(T, "MSG_NEW_PATIENT_ID_REQUIRED");
    public static final String MSG_USE_EXISTING_PERSON = getResString(T, "MSG_USE_EXISTING_PERSON");
    public static final String MSG_MISMATCH_HELP = getResString(T, "MSG_MISMATCH_HELP");
    
    // License

    public static final String L_PRIVACY_POLICY = getResString(T, "L_PRIVACY_POLICY");
    public static final String L_INTERNET_ACTIVATION_LABEL = getResString(T, "L_INTERNET_ACTIVATION_LABEL");
    public static final String L_MANUAL_ACTIVATION_LABEL = getResString(T, "L_MANUAL_ACTIVATION_LABEL");
    public static final String L_ACTIVATION_DESCRIPTION_1 = getResString(T, "L_ACTIVATION_DESCRIPTION_1");
    public static final String L_ACTIVATION_DESCRIPTION_2 = getResString(T, "L_ACTIVATION_DESCRIPTION_2");
    public static final String L_MANUAL_ACTIVATION_DESCRIPTION_1 = getResString(T, "L_MANUAL_ACTIVATION_DESCRIPTION_1");
    public static final String L_MANUAL_ACTIVATION_DESCRIPTION_2 = getResString(T, "L_MANUAL_ACTIVATION_DESCRIPTION_2");
    public static final String L_MANUAL_ACTIVATION_DESCRIPTION_3 = getResString(T, "L_MANUAL_ACTIVATION_DESCRIPTION_3");
    public static final String L_DEACTIVATION_LABEL = getResString(T, "L_DEACTIVATION_LABEL");
    public static final String L_DEACTIVATION_DESCRIPTION_1 = getResString(T, "L_DEACTIVATION_DESCRIPTION_1");
    public static final String L_DEACTIVATION_DESCRIPTION_2 = getResString(T, "L_DEACTIVATION_DESCRIPTION_2");
    public static final String L_DEACTIVATION_DESCRIPTION_3 = getResString(T, "L_DEACTIVATION_DESCRIPTION_3");
    public static final String L_ACTIVATION_TIMES_LEFT = getResString(T, "L_ACTIVATION_TIMES_LEFT");

    public static final String MSG_ROMEXIS_UPDATE_LICENSE_1 = getResString(T, "MSG_ROMEXIS_UPDATE_LICENSE_1");
    public static final String MSG_ROMEXIS_UPDATE_LICENSE_2 = getResString(T, "MSG_ROMEXIS_UPDATE_LICENSE_2");
    public static final String L_ROMEXIS_WELCOME = getResString(T, "L_ROMEXIS_WELCOME");
    public static final String L_ROMEXIS_INFO = getResString(T, "L_ROMEXIS_INFO");
    public static final String L_SMILE_DESIGN_WELCOME = getResString(T, "L_SMILE_DESIGN_WELCOME");
    public static final String L_SMILE_DESIGN_INFO = getResString(T, "L_SMILE_DESIGN_INFO");
    public static final String L_SMILE_DESIGN_READ_QUICK_GUIDE = getResString(T, "L_SMILE_DESIGN_READ_QUICK_GUIDE");
    public static final String L_SMILE_DESIGN_WATCH_TUTORIAL_VIDEO = getResString(T, "L_SMILE_DESIGN_WATCH_TUTORIAL_VIDEO");
    public static final String MSG_FEATURES_ABOUT_TO_EXPIRE = getResString(T, "MSG_FEATURES_ABOUT_TO_EXPIRE"); 
    public static final String MSG_LICENSE_EXPIRED = getResString(T, "MSG_LICENSE_EXPIRED");
    public static final String MSG_LICENSE_NOT_VALID_WITH_CURRENT_VERSION = getResString(T, "MSG_LICENSE_NOT_VALID_WITH_CURRENT_VERSION");
    public static final String MSG_REMIND_AGAIN_IN_WEEK = getResString(T, "MSG_REMIND_AGAIN_IN_WEEK");
    public static final String MSG_ROMEXIS_LIC_DAYS_LEFT = getResString(T, "MSG_ROMEXIS_LIC_DAYS_LEFT");
    public static final String L_SELECT_LICENSE_FILE = getResString(T, "L_SELECT_LICENSE_FILE");
    public static final String L_ROMEXIS_LICENSE_FILE = getResString(T, "L_ROMEXIS_LICENSE_FILE");
    public static final String L_LICENSE_INSTALLED = getResString(T, "L_LICENSE_INSTALLED");
    public static final String L_LICENSE_INSTALLED_2 = getResString(T, "L_LICENSE_INSTALLED_2");
    public static final String L_ACTIVATE_LATER = getResString(T, "L_ACTIVATE_LATER");
    public static final String L_ACTIVATE_NOW = getResString(T, "L_ACTIVATE_NOW");
    public static final String L_BUY = getResString(T, "L_BUY");
    public static final String L_CONTINUE_TRIAL = getResString(T, "L_CONTINUE_TRIAL");
    public static final String L_COPY_TO_CLIPBOARD = getResString(T, "L_COPY_TO_CLIPBOARD");
    public static final String L_DAYS_REMAINING = getResString(T, "L_DAYS_REMAINING");
    public static final String L_DEACTIVATE = getResString(T, "L_DEACTIVATE");
    public static final String L_INSTALL_LICENSE = getResString(T, "L_INSTALL_LICENSE");
    public static final String MSG_CONTINUE_INSTALLING_LICENSE = getResString(T, "MSG_CONTINUE_INSTALLING_LICENSE");
    public static final String L_INVALID_FIELD = getResString(T, "L_INVALID_FIELD");
    public static final String L_OPEN_ACTIVATION_URL = getResString(T, "L_OPEN_ACTIVATION_URL");
    public static final String L_PASTE_FROM_CLIPBOARD = getResString(T, "L_PASTE_FROM_CLIPBOARD");
    public static final String L_ROMEXIS_LICENSED_TO = getResString(T, "L_ROMEXIS_LICENSED_TO");

    public static final String MSG_ACTIVATION_FAILED = getResString(T, "MSG_ACTIVATION_FAILED");
    public static final String MSG_ACTIVATION_SUCCESSFUL = getResString(T, "MSG_ACTIVATION_SUCCESSFUL");
    public static final String MSG_DEACTIVATION_FAILED = getResString(T, "MSG_DEACTIVATION_FAILED");
    public static final String MSG_DEACTIVATION_SUCCESSFUL = getResString(T, "MSG_DEACTIVATION_SUCCESSFUL");
    public static final String MSG_MANUAL_ACTIVATION_FAILED = getResString(T, "MSG_MANUAL_ACTIVATION_FAILED");
    public static final String MSG_ROMEXIS_WILL_CLOSE = getResString(T, "MSG_ROMEXIS_WILL_CLOSE");
    public static final String MSG_LICENSE_NO_LONGER_VALID = getResString(T, "MSG_LICENSE_NO_LONGER_VALID");
    public static final String MSG_LICENSE_NOT_FOUND_ON_SERVER = getResString(T, "MSG_LICENSE_NOT_FOUND_ON_SERVER");
    public static final String ERR_KEY_TOO_SHORT = getResString(T, "ERR_KEY_TOO_SHORT");
    public static final String ERR_LICENSE_IN_USE = getResString(T, "ERR_LICENSE_IN_USE");
    public static final String ERR_OLD_LICENSE_1 = getResString(T, "ERR_OLD_LICENSE_1");
    public static final String ERR_OLD_LICENSE_2 = getResString(T, "ERR_OLD_LICENSE_2");
    public static final String ERR_OPENING_WEBPAGE = getResString(T, "ERR_OPENING_WEBPAGE");
    public static final String ERR_INSERT_LICENSE = getResString(T, "ERR_INSERT_LICENSE");

    // Romexis startup page

    public static final String L_PATIENT_RELATED_TASKS = getResString(T, "L_PATIENT_RELATED_TASKS");
    public static final String L_RESULTS = getResString(T, "L_RESULTS");
    public static final String L_SEARCH_PATIENTS = getResString(T, "L_SEARCH_PATIENTS");
    public static final String L_SEARCH_OR_ADD_PATIENTS = getResString(T, "L_SEARCH_OR_ADD_PATIENTS");
    public static final String L_SELECT_OR_ADD_PATIENT_INFO = getResString(T, "L_SELECT_OR_ADD_PATIENT_INFO");
    public static final String L_SELECT_OR_ADD_PATIENT_INFO2 = getResString(T, "L_SELECT_OR_ADD_PATIENT_INFO2");

    public static final String T_SEARCH_PATIENTS = getResString(T, "T_SEARCH_PATIENTS");
    public static final String T_DICOM_WORKLIST = getResString(T, "T_DICOM_WORKLIST");
    public static final String T_DICOM_QR = getResString(T, "T_DICOM_QR");
    public static final String T_FIND_BY_IMAGE = getResString(T, "T_FIND_BY_IMAGE");
    public static final String T_CLOUD_MANAGEMENT = getResString(T, "T_CLOUD_MANAGEMENT");

    public static final String T_COMMENT_OR_DIAGNOSIS = getResString(T, "T_COMMENT_OR_DIAGNOSIS");

    public static final String L_RECENTLY_OPENED = getResString(T, "L_RECENTLY_OPENED");
    public static final String T_TYPE_IN_ID_OR_NAME = getResString(T, "T_TYPE_IN_ID_OR_NAME");
    public static final String L_GO_TO_SMILEDESIGN = getResString(T, "L_GO_TO_SMILEDESIGN");    
    public static final String L_GO_TO_2D_IMAGING = getResString(T, "L_GO_TO_2D_IMAGING");      
    public static final String L_GO_TO_3D_IMAGING = getResString(T, "L_GO_TO_3D_IMAGING");    
    public static final String L_GO_TO_CADCAM = getResString(T, "L_GO_TO_CADCAM");    
      
    public static final String L_PATIENT_PHOTO = getResString(T, "L_PATIENT_PHOTO");
    public static final String L_NEXT_STEPS = getResString(T, "L_NEXT_STEPS");
    public static final String T_PATIENTS_PERSONAL_INFORMATION = getResString(T, "T_PATIENTS_PERSONAL_INFORMATION");
    public static final String T_PATIENTS_CONTACT_INFORMATION = getResString(T, "T_PATIENTS_CONTACT_INFORMATION");
    public static final String T_PATIENTS_ID_PHOTO = getResString(T, "T_PATIENTS_ID_PHOTO");

    public static final String T_CHOOSE_NEXT_STEP = getResString(T, "T_CHOOSE_NEXT_STEP");    
    public static final String T_PATIENTS_COMMENTS = getResString(T, "T_PATIENTS_COMMENTS");
    
    // Client shell: main window and Modules menu

    public static final String E_CANNOT_REACH_SERVER = getResString(T, "E_CANNOT_REACH_SERVER");
    public static final String L_MODULES = getResString(T, "L_MODULES");
    public static final String MSG_NO_CURRENT_IMPLANT = getResString(T, "MSG_NO_CURRENT_IMPLANT");
    public static final String T_IMAGING_CLIENT = getResString(T, "T_IMAGING_CLIENT");

    // Current user label

    public static final String L_CURRENTLY_LOGGED_IN = getResString(T, "L_CURRENTLY_LOGGED_IN");
    public static final String L_LOGGED_NONE = getResString(T, "L_LOGGED_NONE");

    // Utility methods

    public static ImageIcon loadIcon(String iconFile) {
        // Class.getResource resolves the name relative to this class's package unless it starts
        // with "/". So the plain file names declared above are looked up in
        // vallanix/res, next to this class. getResource returns null when no such
        // resource is on the class path.
        return ImageFactory.loadIcon(ResResource.class.getResource(iconFile));
    }

    /**
     * The file is resolved the same way as in the one-argument overload, and altColor is passed on
     * to ImageFactory unchanged.
     */
    public static ImageIcon loadIcon(String iconFile, boolean altColor) {
        return ImageFactory.loadIcon(ResResource.class.getResource(iconFile), altColor);
    }

}
