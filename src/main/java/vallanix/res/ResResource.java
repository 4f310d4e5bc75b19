/*
 * Holds the client's icon file names and user-facing texts as public static constants, and
 * provides two helpers that turn an icon file name into an ImageIcon. Each text constant is filled
 * during class initialization: its key is passed to the inherited getResString along with the
 * single bundle that getResBundle returns for this class's qualified name. Every text therefore
 * depends on RES_BUNDLE being assigned first. Codes and their display texts sit in parallel arrays
 * that are matched by index. Both loadIcon methods resolve a name against this class's package and
 * pass the resulting URL to ImageFactory.
 */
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
     * RES_BUNDLE must stay declared above every field that calls getResString. Static fields initialise in
     * textual order, so a field placed above this one would read RES_BUNDLE while it is still null. Every
     * string below is looked up once, when the class is first loaded, so a later change of the
     * default locale does not change these constants.
     */
    private static final ResourceBundle RES_BUNDLE = getResBundle("vallanix.res.ResResource");

    // Icons

    public static final String I_CH_E_L = "i_ch_expand_left.png";
    /**
     * Icon names are string literals, so they are compile-time constants. The compiler copies
     * their values into every class that reads them, so renaming a file means recompiling those
     * readers. Reading one of these names never starts initialization of this class, so no bundle
     * lookup runs.
     */
    public static final String I_CH_E_R = "i_ch_expand_right.png";
    /**
     * Each _S name is the rollover image for the plain name with the same direction letter; for
     * example, I_CH_E_L_S goes with I_CH_E_L. Nothing in this class links the two, so the pairing
     * rests on the names alone.
     */
    public static final String I_CH_E_L_S = "i_ch_expand_left_rollover.png";
    public static final String I_CH_E_R_S = "i_ch_expand_right_rollover.png";
    /**
     * Up and down follow the same plain-and-rollover pattern as left and right. That gives four
     * directions with two PNG names each, eight names in all.
     */
    public static final String I_CH_E_U = "i_ch_expand_up.png";
    public static final String I_CH_E_U_S = "i_ch_expand_up_rollover.png";
    /**
     * Only the down arrow uses the letter D, so a new direction needs a letter that no name in
     * this group already uses.
     */
    public static final String I_CH_E_D = "i_ch_expand_down.png";
    public static final String I_CH_E_D_S = "i_ch_expand_down_rollover.png";
    
    /**
     * These names end in .gif while the arrow set above ends in .png. The extension is part of the
     * name handed to loadIcon, so it must match the file on the class path exactly.
     */
    public static final String I_MV_EXPANDED = "i_mv_expanded.gif";
    public static final String I_MV_NOT_EXPANDED = "i_mv_not_expanded.gif";
    /**
     * The disabled images pair with the two names above through the _DISABLED suffix. Like every
     * icon name here, they are bare file names that loadIcon resolves in this class's package.
     */
    public static final String I_MV_EXPANDED_DISABLED = "i_mv_expanded_disabled.gif";
    public static final String I_MV_NOT_EXPANDED_DISABLED = "i_mv_not_expanded_disabled.gif";

    // Common labels

    public static final String L_PATIENT = getResString(RES_BUNDLE, "L_PATIENT");
    /**
     * Unlike the icon names, each of these fields calls getResString, so none is a compile-time
     * constant. The first read of any one of them initializes the class, which runs every lookup
     * in this class in declaration order, top to bottom.
     */
    public static final String L_USER = getResString(RES_BUNDLE, "L_USER");
    /**
     * If any getResString call throws during that run, Java wraps the exception in
     * ExceptionInInitializerError. Every later use of the class then fails with
     * NoClassDefFoundError, not only the field whose key failed.
     */
    public static final String L_RECENT = getResString(RES_BUNDLE, "L_RECENT");
    /**
     * For these scalar fields the key string is the field name itself. To add a text, add a field
     * and a bundle entry under the same key; no code here checks that the key exists.
     */
    public static final String L_TODAYS = getResString(RES_BUNDLE, "L_TODAYS");
    public static final String L_FIND_ASSIGNED = getResString(RES_BUNDLE, "L_FIND_ASSIGNED");
    /**
     * The three phone labels and L_PHONE_NUMBER are four separate keys. None is built from
     * another, so each can be translated on its own.
     */
    public static final String L_PHONE_HOME = getResString(RES_BUNDLE, "L_PHONE_HOME");
    public static final String L_PHONE_WORK = getResString(RES_BUNDLE, "L_PHONE_WORK");
    public static final String L_PHONE_MOBILE = getResString(RES_BUNDLE, "L_PHONE_MOBILE");
    public static final String L_PHONE_NUMBER = getResString(RES_BUNDLE, "L_PHONE_NUMBER");
    /**
     * L_EMAIL_HOME, L_EMAIL_WORK and plain L_EMAIL are independent keys, kept in the same pattern
     * as the phone labels above.
     */
    public static final String L_EMAIL_HOME = getResString(RES_BUNDLE, "L_EMAIL_HOME");
    public static final String L_EMAIL_WORK = getResString(RES_BUNDLE, "L_EMAIL_WORK");
    public static final String L_EMAIL = getResString(RES_BUNDLE, "L_EMAIL");
    public static final String L_CONTACT_AT = getResString(RES_BUNDLE, "L_CONTACT_AT");
    public static final String L_CONTACT_TIME = getResString(RES_BUNDLE, "L_CONTACT_TIME");
    /**
     * L_COUNTRY and L_STATE are labels only; this class holds no list of countries or states.
     */
    public static final String L_COUNTRY = getResString(RES_BUNDLE, "L_COUNTRY");
    public static final String L_STATE = getResString(RES_BUNDLE, "L_STATE");
    public static final String L_NAME = getResString(RES_BUNDLE, "L_NAME");
    public static final String L_CLINIC = getResString(RES_BUNDLE, "L_CLINIC");
    public static final String L_CHAIR = getResString(RES_BUNDLE, "L_CHAIR");
    public static final String L_PHOTO = getResString(RES_BUNDLE, "L_PHOTO");
    /**
     * The role labels from L_DOCTOR to L_PROVIDER are plain texts. Unlike gender or marital
     * status, no code array maps them to stored values.
     */
    public static final String L_DOCTOR = getResString(RES_BUNDLE, "L_DOCTOR");
    public static final String L_DENTIST = getResString(RES_BUNDLE, "L_DENTIST");
    public static final String L_HYGIENIST = getResString(RES_BUNDLE, "L_HYGIENIST");
    public static final String L_STUDENT = getResString(RES_BUNDLE, "L_STUDENT");
    public static final String L_PROVIDER = getResString(RES_BUNDLE, "L_PROVIDER");
    public static final String L_TYPE = getResString(RES_BUNDLE, "L_TYPE");
    /**
     * L_VIRTUAL and L_TEMPLATE are looked up apart from L_ADD_VIRTUAL and L_ADD_TEMPLATE further
     * down; no text here is composed from another.
     */
    public static final String L_VIRTUAL = getResString(RES_BUNDLE, "L_VIRTUAL");
    public static final String L_TEMPLATE = getResString(RES_BUNDLE, "L_TEMPLATE");
    public static final String L_AGE = getResString(RES_BUNDLE, "L_AGE");
    public static final String L_ASSIGNMENTS = getResString(RES_BUNDLE, "L_ASSIGNMENTS");
    public static final String L_FREE_ACCESS = getResString(RES_BUNDLE, "L_FREE_ACCESS");

    // Dialogs

    public static final String L_FIND_PATIENT = getResString(RES_BUNDLE, "L_FIND_PATIENT");
    /**
     * Each dialog caption has its own key. L_ADD_PATIENT, for instance, is not formed from
     * L_BTN_ADD and L_PATIENT, so changing either of those leaves it as it is.
     */
    public static final String L_SELECT_PATIENT = getResString(RES_BUNDLE, "L_SELECT_PATIENT");
    public static final String L_ADD_PATIENT = getResString(RES_BUNDLE, "L_ADD_PATIENT");
    public static final String L_EDIT_PATIENT = getResString(RES_BUNDLE, "L_EDIT_PATIENT");
    public static final String L_ADD_TEMPLATE = getResString(RES_BUNDLE, "L_ADD_TEMPLATE");
    public static final String L_ADD_VIRTUAL = getResString(RES_BUNDLE, "L_ADD_VIRTUAL");
    public static final String L_ASSIGN_PATIENT = getResString(RES_BUNDLE, "L_ASSIGN_PATIENT");

    /**
     * The L_ACCESS_ reason texts through L_ACCESS_OFFICE_WORK are independent strings. Unlike the
     * gender and recall lists, nothing here gives them an order or a code.
     */
    public static final String L_ACCESS_NEW_PATIENT_EXAM = getResString(RES_BUNDLE, "L_ACCESS_NEW_PATIENT_EXAM");
    public static final String L_ACCESS_URGENT_CONDITION = getResString(RES_BUNDLE, "L_ACCESS_URGENT_CONDITION");
    public static final String L_ACCESS_RECALL_EXAM = getResString(RES_BUNDLE, "L_ACCESS_RECALL_EXAM");
    public static final String L_ACCESS_TREATMENT_RE_EVALUATION = getResString(RES_BUNDLE, "L_ACCESS_TREATMENT_RE_EVALUATION");
    public static final String L_ACCESS_TREATMENT_IN_PROGRESS = getResString(RES_BUNDLE, "L_ACCESS_TREATMENT_IN_PROGRESS");
    public static final String L_ACCESS_NO_VISIT = getResString(RES_BUNDLE, "L_ACCESS_NO_VISIT");
    public static final String L_ACCESS_OFFICE_WORK = getResString(RES_BUNDLE, "L_ACCESS_OFFICE_WORK");
    /**
     * The title and help texts for the same group are separate keys, fetched in the same pass as
     * the reasons.
     */
    public static final String L_ACCESS_REASON_TITLE = getResString(RES_BUNDLE, "L_ACCESS_REASON_TITLE");
    public static final String L_ACCESS_REASON_HELP = getResString(RES_BUNDLE, "L_ACCESS_REASON_HELP");

    /**
     * E_PERSON_EXISTS, T_PERSON_EXISTS and the QMSG_PERSON_EXISTS parts are all distinct keys; the
     * prefix is just part of the key string and does not change how it is fetched.
     */
    public static final String E_PERSON_EXISTS = getResString(RES_BUNDLE, "E_PERSON_EXISTS");
    public static final String E_NAME_IN_USE = getResString(RES_BUNDLE, "E_NAME_IN_USE");
    public static final String E_TEMPLATE_NOT_SELECTED = getResString(RES_BUNDLE, "E_TEMPLATE_NOT_SELECTED");
    public static final String E_ASSIGN_TEMPLATE_PATIENT = getResString(RES_BUNDLE, "E_ASSIGN_TEMPLATE_PATIENT");
    /**
     * The person-exists question is stored as three numbered keys, and the order of the parts is
     * up to the callers. Adding a fourth part needs a new field and a new bundle key; no loop
     * collects them.
     */
    public static final String QMSG_PERSON_EXISTS_1 = getResString(RES_BUNDLE, "QMSG_PERSON_EXISTS_1");
    public static final String QMSG_PERSON_EXISTS_2 = getResString(RES_BUNDLE, "QMSG_PERSON_EXISTS_2");
    public static final String QMSG_PERSON_EXISTS_3 = getResString(RES_BUNDLE, "QMSG_PERSON_EXISTS_3");

    /**
     * The E_ failure texts for patients and assignments are fetched the same way as labels; the E_
     * prefix only groups them by name.
     */
    public static final String E_INSERT_PATIENT = getResString(RES_BUNDLE, "E_INSERT_PATIENT");
    public static final String E_UPDATE_PATIENT = getResString(RES_BUNDLE, "E_UPDATE_PATIENT");
    public static final String E_CREATE_ASSIGNMENT = getResString(RES_BUNDLE, "E_CREATE_ASSIGNMENT");
    public static final String E_UPDATE_ASSIGNMENT = getResString(RES_BUNDLE, "E_UPDATE_ASSIGNMENT");
    public static final String E_FIND_ASSIGNMENT = getResString(RES_BUNDLE, "E_FIND_ASSIGNMENT");
    /**
     * E_ALREADY_ASSIGNED is separate from MSG_PRIMARY_ASSIGNMENT_EXISTS and
     * L_ASSIGNMENT_PATIENT_EXISTS further down; each has its own key.
     */
    public static final String E_ALREADY_ASSIGNED = getResString(RES_BUNDLE, "E_ALREADY_ASSIGNED");
    public static final String E_GET_GROUPS = getResString(RES_BUNDLE, "E_GET_GROUPS");
    public static final String E_WORKLIST_QUERY = getResString(RES_BUNDLE, "E_WORKLIST_QUERY");
    /**
     * This shares its suffix with L_FIND_PATIENT but is a different key, so the two texts are
     * translated independently.
     */
    public static final String E_FIND_PATIENT = getResString(RES_BUNDLE, "E_FIND_PATIENT");

    /**
     * The T_ progress and notice texts are read once at class initialization, like every other
     * text here.
     */
    public static final String T_QUERYING_PATIENT_DATA = getResString(RES_BUNDLE, "T_QUERYING_PATIENT_DATA");
    public static final String T_RETRIEVING_DATA_FOR_PATIENT = getResString(RES_BUNDLE, "T_RETRIEVING_DATA_FOR_PATIENT");
    public static final String T_RETRIEVING_IMAGES_FOR_STUDY = getResString(RES_BUNDLE, "T_RETRIEVING_IMAGES_FOR_STUDY");
    public static final String T_RETRIEVING_IMAGE = getResString(RES_BUNDLE, "T_RETRIEVING_IMAGE");
    /**
     * Both approval notices are plain strings; no permission check happens in this class.
     */
    public static final String T_NO_APPROVAL_FOR_ADDING_PATIENTS = getResString(RES_BUNDLE, "T_NO_APPROVAL_FOR_ADDING_PATIENTS");
    public static final String T_NO_APPROVAL_FOR_RETRIEVE = getResString(RES_BUNDLE, "T_NO_APPROVAL_FOR_RETRIEVE");

    /**
     * The button captions L_BTN_ADD and L_BTN_REMOVE are shared by any caller that reads them, so
     * changing one changes it everywhere it is used.
     */
    public static final String L_BTN_ADD = getResString(RES_BUNDLE, "L_BTN_ADD");
    public static final String L_BTN_REMOVE = getResString(RES_BUNDLE, "L_BTN_REMOVE");

    /**
     * L_DATE is a bare label separate from L_BIRTH_DATE, L_EXPOSURE_DATE and the start-date range
     * keys.
     */
    public static final String L_BIRTH_DATE = getResString(RES_BUNDLE, "L_BIRTH_DATE");
    public static final String L_PERSON_ID = getResString(RES_BUNDLE, "L_PERSON_ID");
    public static final String L_DATE = getResString(RES_BUNDLE, "L_DATE");

    /**
     * L_TIME sits with the T_ titles, but its key prefix is L_ like the other labels.
     */
    public static final String L_TIME = getResString(RES_BUNDLE, "L_TIME");
    public static final String T_PERSON_EXISTS = getResString(RES_BUNDLE, "T_PERSON_EXISTS");
    public static final String T_CHECK_INPUT = getResString(RES_BUNDLE, "T_CHECK_INPUT");

    /**
     * The name joins two prefixes, E_ and MSG_. The key is read exactly as written, so the bundle
     * entry must carry both.
     */
    public static final String E_MSG_INVALID_SSN_NUMBER = getResString(RES_BUNDLE, "E_MSG_INVALID_SSN_NUMBER");
    /**
     * Q_SAVE_ANYWAY uses the short Q_ prefix rather than QMSG_; both are just key text.
     */
    public static final String Q_SAVE_ANYWAY = getResString(RES_BUNDLE, "Q_SAVE_ANYWAY");
    /**
     * The two retype labels are independent keys for the plain and the new-password forms.
     */
    public static final String L_RETYPE_PASSWORD = getResString(RES_BUNDLE, "L_RETYPE_PASSWORD");
    public static final String L_RETYPE_NEW_PASSWORD = getResString(RES_BUNDLE, "L_RETYPE_NEW_PASSWORD");

    /**
     * The login and password error texts are loaded here only; this class checks no input.
     */
    public static final String E_INCORRECT_PASSWORD = getResString(RES_BUNDLE, "E_INCORRECT_PASSWORD");
    public static final String E_INCORRECT_USER = getResString(RES_BUNDLE, "E_INCORRECT_USER");
    public static final String E_USERNAME_REQUIRED = getResString(RES_BUNDLE, "E_USERNAME_REQUIRED");
    public static final String E_PWD_UPDATE_MISSED = getResString(RES_BUNDLE, "E_PWD_UPDATE_MISSED");
    public static final String E_PASSWORD_REQUIRED = getResString(RES_BUNDLE, "E_PASSWORD_REQUIRED");
    /**
     * E_PASSWORDS_DONT_MATCH and E_PASSWORDS_ARE_NOT_EQUAL are two separate keys, so editing one
     * text does not change the other.
     */
    public static final String E_PASSWORDS_DONT_MATCH = getResString(RES_BUNDLE, "E_PASSWORDS_DONT_MATCH");
    public static final String E_PASSWORDS_ARE_NOT_EQUAL = getResString(RES_BUNDLE, "E_PASSWORDS_ARE_NOT_EQUAL");    
    /**
     * The three E_PASSWORD_CHECK_ texts hold no rule values; any digit, special-character or
     * length limit is not defined here.
     */
    public static final String E_PASSWORD_CHECK_DIGIT = getResString(RES_BUNDLE, "E_PASSWORD_CHECK_DIGIT");    
    public static final String E_PASSWORD_CHECK_SPECIAL_CHAR = getResString(RES_BUNDLE, "E_PASSWORD_CHECK_SPECIAL_CHAR");    
    public static final String E_PASSWORD_CHECK_LENGTH = getResString(RES_BUNDLE, "E_PASSWORD_CHECK_LENGTH");
    public static final String E_TOO_MANY_WRONG_PASSWORDS = getResString(RES_BUNDLE, "E_TOO_MANY_WRONG_PASSWORDS");
    public static final String E_CHANGE_PASSWORD = getResString(RES_BUNDLE, "E_CHANGE_PASSWORD");
    public static final String E_AD_AUTHENTICATION_FAILED = getResString(RES_BUNDLE, "E_AD_AUTHENTICATION_FAILED");
    /**
     * T_ERR_LOGIN and T_ERR_SWIPE are separate title keys next to the E_ texts above.
     */
    public static final String T_ERR_LOGIN = getResString(RES_BUNDLE, "T_ERR_LOGIN");
    public static final String T_ERR_SWIPE = getResString(RES_BUNDLE, "T_ERR_SWIPE");

    public static final String L_LOGIN = getResString(RES_BUNDLE, "L_LOGIN");
    /**
     * Three help-text variants, plain, _NOPW and _SWIPE, each come from their own key; choosing
     * among them is left to the caller.
     */
    public static final String L_LOGIN_HELP = getResString(RES_BUNDLE, "L_LOGIN_HELP");
    public static final String L_LOGIN_HELP_NOPW = getResString(RES_BUNDLE, "L_LOGIN_HELP_NOPW");
    public static final String L_LOGIN_HELP_SWIPE = getResString(RES_BUNDLE, "L_LOGIN_HELP_SWIPE");
    public static final String L_USERNAME = getResString(RES_BUNDLE, "L_USERNAME");
    public static final String L_PASSWORD = getResString(RES_BUNDLE, "L_PASSWORD");
    /**
     * L_AD_USERNAME and L_AD_NO_DOMAIN pair with E_AD_AUTHENTICATION_FAILED above only by their
     * shared AD_ naming.
     */
    public static final String L_AD_USERNAME = getResString(RES_BUNDLE, "L_AD_USERNAME");
    public static final String L_AD_NO_DOMAIN = getResString(RES_BUNDLE, "L_AD_NO_DOMAIN");
    
    // Lists / Patient Browser

    public static final String L_FIND_BY = getResString(RES_BUNDLE, "L_FIND_BY");
    /**
     * The patient-list names from L_ALL_PATIENTS to L_PATIENTS_IN_TREATMENT are plain texts with
     * no codes or order kept here.
     */
    public static final String L_ALL_PATIENTS = getResString(RES_BUNDLE, "L_ALL_PATIENTS");
    public static final String L_RECENT_PATIENTS = getResString(RES_BUNDLE, "L_RECENT_PATIENTS");
    public static final String L_TODAYS_PATIENTS = getResString(RES_BUNDLE, "L_TODAYS_PATIENTS");
    public static final String L_WAITING_PATIENTS = getResString(RES_BUNDLE, "L_WAITING_PATIENTS");
    public static final String L_PATIENTS_IN_TREATMENT = getResString(RES_BUNDLE, "L_PATIENTS_IN_TREATMENT");    
      
    /**
     * These labels are separate from the T_DICOM_WORKLIST and T_DICOM_QR keys near the
     * startup-page group, so the same name can show different text in different places.
     */
    public static final String L_DICOM_WORKLIST = getResString(RES_BUNDLE, "L_DICOM_WORKLIST");
    public static final String L_DICOM_QR = getResString(RES_BUNDLE, "L_DICOM_QR");
    public static final String L_QUERY = getResString(RES_BUNDLE, "L_QUERY");
    public static final String L_RETRIEVE = getResString(RES_BUNDLE, "L_RETRIEVE");
    public static final String L_STUDY = getResString(RES_BUNDLE, "L_STUDY");
    public static final String L_DICOM_QR_LOG = getResString(RES_BUNDLE, "L_DICOM_QR_LOG");
    public static final String L_STUDY_SELECTION = getResString(RES_BUNDLE, "L_STUDY_SELECTION");
    public static final String L_STUDY_INSTANCE_UID = getResString(RES_BUNDLE, "L_STUDY_INSTANCE_UID");
    /**
     * L_FIND_BY_IMAGE likewise has a T_FIND_BY_IMAGE counterpart with its own key.
     */
    public static final String L_FIND_BY_IMAGE = getResString(RES_BUNDLE, "L_FIND_BY_IMAGE");
        
    public static final String L_DICOM = getResString(RES_BUNDLE, "L_DICOM");
    public static final String L_PROCEDURE = getResString(RES_BUNDLE, "L_PROCEDURE");
    /**
     * The four AE title labels are separate keys and hold no configured titles.
     */
    public static final String L_SCHEDULED_AE_TITLE = getResString(RES_BUNDLE, "L_SCHEDULED_AE_TITLE");
    public static final String L_CALLING_AE_TITLE = getResString(RES_BUNDLE, "L_CALLING_AE_TITLE");
    public static final String L_WORKLIST_AE_TITLE = getResString(RES_BUNDLE, "L_WORKLIST_AE_TITLE");
    public static final String L_QR_AE_TITLE = getResString(RES_BUNDLE, "L_QR_AE_TITLE");      
    /**
     * The start-date range labels are distinct from the general L_FROM and L_TO below.
     */
    public static final String L_START_DATE_FROM = getResString(RES_BUNDLE, "L_START_DATE_FROM");
    public static final String L_START_DATE_TO = getResString(RES_BUNDLE, "L_START_DATE_TO");

    /**
     * The MSG_ prompt texts are fetched like labels; the prefix only groups them.
     */
    public static final String MSG_PLEASE_SELECT_ROW = getResString(RES_BUNDLE, "MSG_PLEASE_SELECT_ROW");      
    public static final String MSG_SELECT_WORKLIST = getResString(RES_BUNDLE, "MSG_SELECT_WORKLIST");      
    public static final String MSG_SELECT_QR = getResString(RES_BUNDLE, "MSG_SELECT_QR");      
    public static final String MSG_PATIENT_CONFIRMATION = getResString(RES_BUNDLE, "MSG_PATIENT_CONFIRMATION");      
    
    /**
     * L_EXPOSURE_DATE, L_FROM and L_TO form a date-range group by name only; nothing ties them
     * together in code.
     */
    public static final String L_EXPOSURE_DATE = getResString(RES_BUNDLE, "L_EXPOSURE_DATE");
    public static final String L_FROM = getResString(RES_BUNDLE, "L_FROM");
    public static final String L_TO = getResString(RES_BUNDLE, "L_TO");

    /**
     * This is separate from MSG_PLEASE_SELECT_ROW above, so row and patient prompts can differ.
     */
    public static final String MSG_PLEASE_SELECT_PATIENT = getResString(RES_BUNDLE, "MSG_PLEASE_SELECT_PATIENT");

    // Tabs

    public static final String L_GENERAL = getResString(RES_BUNDLE, "L_GENERAL");
    /**
     * The tab captions L_GENERAL and L_ADDITIONAL are ordinary keys.
     */
    public static final String L_ADDITIONAL = getResString(RES_BUNDLE, "L_ADDITIONAL");        
    
    /**
     * The photo action texts and the MSG_REMOVE_PHOTO prompt are independent keys; L_IMPORT is
     * separate from L_IMPORT_PHOTO.
     */
    public static final String L_IMPORT_PHOTO = getResString(RES_BUNDLE, "L_IMPORT_PHOTO");
    public static final String L_REMOVE_PHOTO = getResString(RES_BUNDLE, "L_REMOVE_PHOTO");
    public static final String L_PHOTO_NOT_AVAILABLE = getResString(RES_BUNDLE, "L_PHOTO_NOT_AVAILABLE");
    public static final String MSG_REMOVE_PHOTO = getResString(RES_BUNDLE, "MSG_REMOVE_PHOTO");
    public static final String MSG_CONTINUE_IMPORTING = getResString(RES_BUNDLE, "MSG_CONTINUE_IMPORTING");
    public static final String L_IMPORT = getResString(RES_BUNDLE, "L_IMPORT");
    /**
     * The physician and dentist block keeps a heading key plus a name key and a phone key for each
     * person.
     */
    public static final String L_PHYSICIAN_OR_DENTIST_INFO = getResString(RES_BUNDLE, "L_PHYSICIAN_OR_DENTIST_INFO");
    public static final String L_PHYSICIANS_NAME = getResString(RES_BUNDLE, "L_PHYSICIANS_NAME");
    public static final String L_PHYSICIANS_WORK_PHONE = getResString(RES_BUNDLE, "L_PHYSICIANS_WORK_PHONE");
    public static final String L_FAMILY_DENTIST = getResString(RES_BUNDLE, "L_FAMILY_DENTIST");
    public static final String L_FAMILY_DENTISTS_WORK_PHONE = getResString(RES_BUNDLE, "L_FAMILY_DENTISTS_WORK_PHONE");
    /**
     * The parent or guardian block has its own heading, followed by L_MOTHER and L_OTHER_PARENT.
     */
    public static final String L_PARENT_OR_GUARDIAN_INFO = getResString(RES_BUNDLE, "L_PARENT_OR_GUARDIAN_INFO");
    public static final String L_MOTHER = getResString(RES_BUNDLE, "L_MOTHER");
    public static final String L_OTHER_PARENT = getResString(RES_BUNDLE, "L_OTHER_PARENT");
    /**
     * The alternate contact block uses L_CONTACT_NAME and L_RELATIONSHIP_TO_PATIENT, which differ
     * from L_CONTACT_AT and L_CONTACT_TIME above.
     */
    public static final String L_ALTERNATE_CONTACT_INFORMATION = getResString(RES_BUNDLE, "L_ALTERNATE_CONTACT_INFORMATION");
    public static final String L_CONTACT_NAME = getResString(RES_BUNDLE, "L_CONTACT_NAME");
    public static final String L_RELATIONSHIP_TO_PATIENT = getResString(RES_BUNDLE, "L_RELATIONSHIP_TO_PATIENT");

    /**
     * The L_REG_ keys name sections and actions; L_REG_EDIT and L_REG_SAVE are separate from
     * L_TOOLBAR_EDIT below.
     */
    public static final String L_REG_PERSONAL = getResString(RES_BUNDLE, "L_REG_PERSONAL");
    public static final String L_REG_CONTACT = getResString(RES_BUNDLE, "L_REG_CONTACT");
    public static final String L_REG_ASSIGNMENT = getResString(RES_BUNDLE, "L_REG_ASSIGNMENT");
    public static final String L_REG_ADDRESS = getResString(RES_BUNDLE, "L_REG_ADDRESS");
    public static final String L_REG_COMMENTS = getResString(RES_BUNDLE, "L_REG_COMMENTS");
    public static final String L_REG_EDIT = getResString(RES_BUNDLE, "L_REG_EDIT");
    public static final String L_REG_SAVE = getResString(RES_BUNDLE, "L_REG_SAVE");
    public static final String L_DEMOGRAPHICS = getResString(RES_BUNDLE, "L_DEMOGRAPHICS");
    public static final String L_IMAGE_STATUS = getResString(RES_BUNDLE, "L_IMAGE_STATUS");

    /**
     * The three toolbar texts are independent keys.
     */
    public static final String L_TOOLBAR_EDIT = getResString(RES_BUNDLE, "L_TOOLBAR_EDIT");
    public static final String L_TOOLBAR_HIDDEN = getResString(RES_BUNDLE, "L_TOOLBAR_HIDDEN");
    public static final String L_TOOLBAR_VISIBLE = getResString(RES_BUNDLE, "L_TOOLBAR_VISIBLE");

    /**
     * L_AVAILABLE and L_NOT_AVAILABLE are separate keys, not one built from the other.
     */
    public static final String L_AVAILABLE = getResString(RES_BUNDLE, "L_AVAILABLE");
    public static final String L_NOT_AVAILABLE = getResString(RES_BUNDLE, "L_NOT_AVAILABLE");
    public static final String L_CURRENT = getResString(RES_BUNDLE, "L_CURRENT");

    // Gender, marital status and recall codes with their display strings

    public static final String[] GENDER_STRINGS = new String[] {
        getResString(RES_BUNDLE, "L_GENDER_M"),
        getResString(RES_BUNDLE, "L_GENDER_F"),
        getResString(RES_BUNDLE, "L_GENDER_U")
    };

    /**
     * These codes are literal constants, so they can serve as switch case labels. They are also
     * set before any bundle lookup runs.
     */
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_UNKNOWN = "U";

    /**
     * Built from the three named constants, so its order M, F, U matches GENDER_STRINGS above. A
     * caller finds a code's index here and reads the same index there; for example, F sits at
     * index 1, which gives the L_GENDER_F text. Because the constants are compile-time constants,
     * this array holds them even though it is declared after GENDER_STRINGS.
     */
    public static final String[] GENDER_CODES = new String[] {
        GENDER_MALE,
        GENDER_FEMALE,
        GENDER_UNKNOWN 
    };

    /**
     * Written as literals rather than named constants. The letter M appears here and in
     * GENDER_CODES, so a code alone does not say which list it comes from; the caller must know
     * which array to use.
     */
    public static final String[] MARITAL_CODES = new String[] {
        "M", "S", "A",
        "B", "C", "D",
        "W", "U"
    };

    /**
     * Matches MARITAL_CODES by index, eight entries each, and each key ends with that index's code
     * letter; for example, index 6 is W, which gives L_MARITAL_W. Reordering or resizing one array
     * without the other breaks the pairing.
     */
    public static final String[] MARITAL_STRINGS = new String[] {
        getResString(RES_BUNDLE, "L_MARITAL_M"),
        getResString(RES_BUNDLE, "L_MARITAL_S"),
        getResString(RES_BUNDLE, "L_MARITAL_A"),
        getResString(RES_BUNDLE, "L_MARITAL_B"),
        getResString(RES_BUNDLE, "L_MARITAL_C"),
        getResString(RES_BUNDLE, "L_MARITAL_D"),
        getResString(RES_BUNDLE, "L_MARITAL_W"),
        getResString(RES_BUNDLE, "L_MARITAL_U")
    };

    /**
     * The codes are not the same as their indexes. Code 4 sits at index 3 and pairs with
     * RECALL_STRINGS[3], the L_RECALL_NONE text. A caller must search this array for the code,
     * because RECALL_STRINGS[4] would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] RECALL_CODES = new int[] {
        0,
        1,
        2,
        4
    };

    /**
     * Four entries in the same order as RECALL_CODES: 0 email, 1 SMS, 2 mail, 4 none.
     */
    public static final String[] RECALL_STRINGS = new String[] {
        getResString(RES_BUNDLE, "L_RECALL_EMAIL"),
        getResString(RES_BUNDLE, "L_RECALL_SMS"),
        getResString(RES_BUNDLE, "L_RECALL_MAIL"),
        getResString(RES_BUNDLE, "L_RECALL_NONE")
    };

    /**
     * L_REFRESH_DONE and MSG_REFRESH_DONE are two keys for the same event.
     */
    public static final String L_REFRESH_DONE = getResString(RES_BUNDLE, "L_REFRESH_DONE");
    public static final String MSG_REFRESH_DONE = getResString(RES_BUNDLE, "MSG_REFRESH_DONE");
    /**
     * MSG_FETCH_ALL and MSG_NO_PATIENTS_FOUND are loaded like every text here, at class
     * initialization.
     */
    public static final String MSG_FETCH_ALL = getResString(RES_BUNDLE, "MSG_FETCH_ALL");
    public static final String MSG_NO_PATIENTS_FOUND = getResString(RES_BUNDLE, "MSG_NO_PATIENTS_FOUND");    

    // Assignments

    public static final String L_CREATE_VIRTUAL_SINGLE = getResString(RES_BUNDLE, "L_CREATE_VIRTUAL_SINGLE");
    /**
     * The single and multiple variants are separate keys; the choice between them is not made in
     * this class.
     */
    public static final String L_CREATE_VIRTUAL_MULTIPLE = getResString(RES_BUNDLE, "L_CREATE_VIRTUAL_MULTIPLE");
    public static final String L_CREATE_VIRTUAL_PATIENT = getResString(RES_BUNDLE, "L_CREATE_VIRTUAL_PATIENT");
    public static final String MSG_CREATE_VIRTUAL_PATIENT = getResString(RES_BUNDLE, "MSG_CREATE_VIRTUAL_PATIENT");
    public static final String MSG_SELECT_PROVIDER = getResString(RES_BUNDLE, "MSG_SELECT_PROVIDER");
    /**
     * The primary-replace and secondary options are plain texts; their assignment rules are not
     * defined here.
     */
    public static final String L_ASSIGNMENT_REPLACE_PRIMARY = getResString(RES_BUNDLE, "L_ASSIGNMENT_REPLACE_PRIMARY");
    public static final String L_ASSIGNMENT_SECONDARY = getResString(RES_BUNDLE, "L_ASSIGNMENT_SECONDARY");
    public static final String MSG_PRIMARY_ASSIGNMENT_EXISTS = getResString(RES_BUNDLE, "MSG_PRIMARY_ASSIGNMENT_EXISTS");
    public static final String MSG_NO_ASSIGNMENTS = getResString(RES_BUNDLE, "MSG_NO_ASSIGNMENTS");
    public static final String L_ASSIGNMENT_PATIENT_EXISTS = getResString(RES_BUNDLE, "L_ASSIGNMENT_PATIENT_EXISTS");
    public static final String MSG_ASSIGNMENT_PATIENT_EXISTS = getResString(RES_BUNDLE, "MSG_ASSIGNMENT_PATIENT_EXISTS");
    public static final String L_ASSIGNMENT_PROVIDERS_BY_GROUP = getResString(RES_BUNDLE, "L_ASSIGNMENT_PROVIDERS_BY_GROUP");
    /**
     * L_ASSIGNMENT_EXPIRY_DATE holds no date or limit, only its label.
     */
    public static final String L_ASSIGNMENT_EXPIRY_DATE = getResString(RES_BUNDLE, "L_ASSIGNMENT_EXPIRY_DATE");
    public static final String L_SEED_FOR_VIRTUAL_PATIENT = getResString(RES_BUNDLE, "L_SEED_FOR_VIRTUAL_PATIENT");
    public static final String L_INCLUDE_PROVIDER_NAME = getResString(RES_BUNDLE, "L_INCLUDE_PROVIDER_NAME");
    public static final String L_ASSIGNMENTS_FOR_PATIENT = getResString(RES_BUNDLE, "L_ASSIGNMENTS_FOR_PATIENT");
    /**
     * L_FIND_PATIENTS is a separate key from L_FIND_PATIENT, differing only by the final S.
     */
    public static final String L_FIND_PATIENTS = getResString(RES_BUNDLE, "L_FIND_PATIENTS");
    public static final String L_PLEASE_SPECIFY_CRITERIA = getResString(RES_BUNDLE, "L_PLEASE_SPECIFY_CRITERIA");
    /**
     * ERR_ is a fifth prefix style beside E_, T_, MSG_ and Q_; all are fetched the same way.
     */
    public static final String ERR_FAILED_TO_GET_ASSIGNMENTS = getResString(RES_BUNDLE, "ERR_FAILED_TO_GET_ASSIGNMENTS");

    // Intracam

    public static final String MSG_ANOTHER_INTRACAM_PROCESS = getResString(RES_BUNDLE, "MSG_ANOTHER_INTRACAM_PROCESS");
    /**
     * The title and message for a second running process are separate keys.
     */
    public static final String T_MULTIPLE_PROCESS = getResString(RES_BUNDLE, "T_MULTIPLE_PROCESS");

    // Cloud Management
    
    public static final String L_CLOUD_MANAGEMENT = getResString(RES_BUNDLE, "L_CLOUD_MANAGEMENT");
    /**
     * The cloud management texts include L_CLOUD_MANAGEMENT and T_CLOUD_MANAGEMENT, which are two
     * distinct keys.
     */
    public static final String L_DDX_DIALOG =  getResString(RES_BUNDLE, "L_DDX_DIALOG");        
    public static final String L_ONLINE_ACCOUNT_GB = getResString(RES_BUNDLE, "L_ONLINE_ACCOUNT_GB");
    public static final String L_ONLINE_USER  =  getResString(RES_BUNDLE, "L_ONLINE_USER");
    public static final String L_ONLINE_TAB =  getResString(RES_BUNDLE, "L_ONLINE_TAB");
    public static final String L_ONLINE_USERPW =  getResString(RES_BUNDLE, "L_ONLINE_USERPW");
    public static final String L_ONLINE_SUBSCRIPTION_GB = getResString(RES_BUNDLE, "L_ONLINE_SUBSCRIPTION_GB");
    public static final String L_ONLINE_CB_OTHER_ACC =  getResString(RES_BUNDLE, "L_ONLINE_CB_OTHER_ACC");
    public static final String L_ONLINE_SUBSCR_USER =  getResString(RES_BUNDLE, "L_ONLINE_SUBSCR_USER");
    public static final String L_ONLINE_VERIFY =  getResString(RES_BUNDLE, "L_ONLINE_VERIFY");
    /**
     * These keys end in 1 and 2 with no underscore, unlike the _1 and _2 series below. The key
     * must match the bundle exactly as written.
     */
    public static final String L_ONLINE_DESCRIPTION1 =  getResString(RES_BUNDLE, "L_ONLINE_DESCRIPTION1");
    public static final String L_ONLINE_DESCRIPTION2 =  getResString(RES_BUNDLE, "L_ONLINE_DESCRIPTION2");
    /**
     * L_ONLINE_SHOP_LINK is fetched as text like the others; this class does not open or check it.
     */
    public static final String L_ONLINE_SHOP_LINK =  getResString(RES_BUNDLE, "L_ONLINE_SHOP_LINK");
    public static final String L_DDX_TAB = getResString(RES_BUNDLE, "L_DDX_TAB");
    
    // Conflicting Patient ID

    public static final String T_PATIENT_ID_MISMATCH = getResString(RES_BUNDLE, "T_PATIENT_ID_MISMATCH");
    /**
     * The mismatch and conflict titles are separate keys for the two cases.
     */
    public static final String T_PATIENT_ID_CONFLICT = getResString(RES_BUNDLE, "T_PATIENT_ID_CONFLICT");
    public static final String L_CONFLICTING_PATIENT = getResString(RES_BUNDLE, "L_CONFLICTING_PATIENT");
    public static final String L_PATIENT_INFO_IN_DATABASE = getResString(RES_BUNDLE, "L_PATIENT_INFO_IN_DATABASE");
    public static final String L_CONFLICTING = getResString(RES_BUNDLE, "L_CONFLICTING");
    public static final String L_CONFLICTING_ID = getResString(RES_BUNDLE, "L_CONFLICTING_ID");
    public static final String L_SOLUTION = getResString(RES_BUNDLE, "L_SOLUTION");
    public static final String L_NEW = getResString(RES_BUNDLE, "L_NEW");
    /**
     * The solution choices, from L_USE_EXISTING_PATIENT_ID to L_USE_EXISTING_PATIENT, are
     * independent texts. Their order on screen is not fixed here.
     */
    public static final String L_USE_EXISTING_PATIENT_ID = getResString(RES_BUNDLE, "L_USE_EXISTING_PATIENT_ID");
    public static final String L_GIVE_NEW_PATIENT_ID = getResString(RES_BUNDLE, "L_GIVE_NEW_PATIENT_ID");
    public static final String L_UPDATE_DATABASE_WITH_NEW_PATIENT_INFO = getResString(RES_BUNDLE, "L_UPDATE_DATABASE_WITH_NEW_PATIENT_INFO");
    public static final String L_CREATE_NEW_PATIENT_WITH_NEW_ID = getResString(RES_BUNDLE, "L_CREATE_NEW_PATIENT_WITH_NEW_ID");
    public static final String L_USE_EXISTING_PATIENT = getResString(RES_BUNDLE, "L_USE_EXISTING_PATIENT");
    /**
     * The two MSG_ texts and MSG_MISMATCH_HELP complete the conflict group; all are plain lookups.
     */
    public static final String MSG_NEW_PATIENT_ID_REQUIRED = getResString(RES_BUNDLE, "MSG_NEW_PATIENT_ID_REQUIRED");
    public static final String MSG_USE_EXISTING_PERSON = getResString(RES_BUNDLE, "MSG_USE_EXISTING_PERSON");
    public static final String MSG_MISMATCH_HELP = getResString(RES_BUNDLE, "MSG_MISMATCH_HELP");
    
    // License

    public static final String L_PRIVACY_POLICY = getResString(RES_BUNDLE, "L_PRIVACY_POLICY");
    /**
     * The internet and manual activation labels are separate keys.
     */
    public static final String L_INTERNET_ACTIVATION_LABEL = getResString(RES_BUNDLE, "L_INTERNET_ACTIVATION_LABEL");
    public static final String L_MANUAL_ACTIVATION_LABEL = getResString(RES_BUNDLE, "L_MANUAL_ACTIVATION_LABEL");
    /**
     * The activation description comes as two numbered parts, _1 and _2, that callers join as they
     * choose.
     */
    public static final String L_ACTIVATION_DESCRIPTION_1 = getResString(RES_BUNDLE, "L_ACTIVATION_DESCRIPTION_1");
    public static final String L_ACTIVATION_DESCRIPTION_2 = getResString(RES_BUNDLE, "L_ACTIVATION_DESCRIPTION_2");
    /**
     * The manual description has three numbered parts, one more than the activation description
     * above.
     */
    public static final String L_MANUAL_ACTIVATION_DESCRIPTION_1 = getResString(RES_BUNDLE, "L_MANUAL_ACTIVATION_DESCRIPTION_1");
    public static final String L_MANUAL_ACTIVATION_DESCRIPTION_2 = getResString(RES_BUNDLE, "L_MANUAL_ACTIVATION_DESCRIPTION_2");
    public static final String L_MANUAL_ACTIVATION_DESCRIPTION_3 = getResString(RES_BUNDLE, "L_MANUAL_ACTIVATION_DESCRIPTION_3");
    public static final String L_DEACTIVATION_LABEL = getResString(RES_BUNDLE, "L_DEACTIVATION_LABEL");
    /**
     * The deactivation description also has three numbered parts, each its own key.
     */
    public static final String L_DEACTIVATION_DESCRIPTION_1 = getResString(RES_BUNDLE, "L_DEACTIVATION_DESCRIPTION_1");
    public static final String L_DEACTIVATION_DESCRIPTION_2 = getResString(RES_BUNDLE, "L_DEACTIVATION_DESCRIPTION_2");
    public static final String L_DEACTIVATION_DESCRIPTION_3 = getResString(RES_BUNDLE, "L_DEACTIVATION_DESCRIPTION_3");
    /**
     * L_ACTIVATION_TIMES_LEFT is a single stored text; any count shown with it comes from
     * elsewhere.
     */
    public static final String L_ACTIVATION_TIMES_LEFT = getResString(RES_BUNDLE, "L_ACTIVATION_TIMES_LEFT");

    /**
     * The update-licence message is split into _1 and _2 keys, read separately like the other
     * numbered series.
     */
    public static final String MSG_ROMEXIS_UPDATE_LICENSE_1 = getResString(RES_BUNDLE, "MSG_ROMEXIS_UPDATE_LICENSE_1");
    public static final String MSG_ROMEXIS_UPDATE_LICENSE_2 = getResString(RES_BUNDLE, "MSG_ROMEXIS_UPDATE_LICENSE_2");
    public static final String L_ROMEXIS_WELCOME = getResString(RES_BUNDLE, "L_ROMEXIS_WELCOME");
    public static final String L_ROMEXIS_INFO = getResString(RES_BUNDLE, "L_ROMEXIS_INFO");
    public static final String L_SMILE_DESIGN_WELCOME = getResString(RES_BUNDLE, "L_SMILE_DESIGN_WELCOME");
    public static final String L_SMILE_DESIGN_INFO = getResString(RES_BUNDLE, "L_SMILE_DESIGN_INFO");
    public static final String L_SMILE_DESIGN_READ_QUICK_GUIDE = getResString(RES_BUNDLE, "L_SMILE_DESIGN_READ_QUICK_GUIDE");
    public static final String L_SMILE_DESIGN_WATCH_TUTORIAL_VIDEO = getResString(RES_BUNDLE, "L_SMILE_DESIGN_WATCH_TUTORIAL_VIDEO");
    /**
     * The expiry and validity messages from here to MSG_REMIND_AGAIN_IN_WEEK are plain texts; no
     * date logic lives here.
     */
    public static final String MSG_FEATURES_ABOUT_TO_EXPIRE = getResString(RES_BUNDLE, "MSG_FEATURES_ABOUT_TO_EXPIRE"); 
    public static final String MSG_LICENSE_EXPIRED = getResString(RES_BUNDLE, "MSG_LICENSE_EXPIRED");
    public static final String MSG_LICENSE_NOT_VALID_WITH_CURRENT_VERSION = getResString(RES_BUNDLE, "MSG_LICENSE_NOT_VALID_WITH_CURRENT_VERSION");
    public static final String MSG_REMIND_AGAIN_IN_WEEK = getResString(RES_BUNDLE, "MSG_REMIND_AGAIN_IN_WEEK");
    /**
     * This days-left text is separate from L_DAYS_REMAINING further down.
     */
    public static final String MSG_ROMEXIS_LIC_DAYS_LEFT = getResString(RES_BUNDLE, "MSG_ROMEXIS_LIC_DAYS_LEFT");
    public static final String L_SELECT_LICENSE_FILE = getResString(RES_BUNDLE, "L_SELECT_LICENSE_FILE");
    public static final String L_ROMEXIS_LICENSE_FILE = getResString(RES_BUNDLE, "L_ROMEXIS_LICENSE_FILE");
    public static final String L_LICENSE_INSTALLED = getResString(RES_BUNDLE, "L_LICENSE_INSTALLED");
    /**
     * L_LICENSE_INSTALLED_2 carries a numbered suffix, but its first part has none.
     */
    public static final String L_LICENSE_INSTALLED_2 = getResString(RES_BUNDLE, "L_LICENSE_INSTALLED_2");
    /**
     * The button texts from L_ACTIVATE_LATER to L_INSTALL_LICENSE are independent keys.
     */
    public static final String L_ACTIVATE_LATER = getResString(RES_BUNDLE, "L_ACTIVATE_LATER");
    public static final String L_ACTIVATE_NOW = getResString(RES_BUNDLE, "L_ACTIVATE_NOW");
    public static final String L_BUY = getResString(RES_BUNDLE, "L_BUY");
    public static final String L_CONTINUE_TRIAL = getResString(RES_BUNDLE, "L_CONTINUE_TRIAL");
    /**
     * The copy and paste clipboard captions are texts only; no clipboard access happens here.
     */
    public static final String L_COPY_TO_CLIPBOARD = getResString(RES_BUNDLE, "L_COPY_TO_CLIPBOARD");
    public static final String L_DAYS_REMAINING = getResString(RES_BUNDLE, "L_DAYS_REMAINING");
    public static final String L_DEACTIVATE = getResString(RES_BUNDLE, "L_DEACTIVATE");
    public static final String L_INSTALL_LICENSE = getResString(RES_BUNDLE, "L_INSTALL_LICENSE");
    public static final String MSG_CONTINUE_INSTALLING_LICENSE = getResString(RES_BUNDLE, "MSG_CONTINUE_INSTALLING_LICENSE");
    /**
     * L_INVALID_FIELD is a general text, separate from the E_ input errors above.
     */
    public static final String L_INVALID_FIELD = getResString(RES_BUNDLE, "L_INVALID_FIELD");
    public static final String L_OPEN_ACTIVATION_URL = getResString(RES_BUNDLE, "L_OPEN_ACTIVATION_URL");
    public static final String L_PASTE_FROM_CLIPBOARD = getResString(RES_BUNDLE, "L_PASTE_FROM_CLIPBOARD");
    public static final String L_ROMEXIS_LICENSED_TO = getResString(RES_BUNDLE, "L_ROMEXIS_LICENSED_TO");

    /**
     * The success and failure messages come in pairs for activation and deactivation, plus one for
     * manual activation failure.
     */
    public static final String MSG_ACTIVATION_FAILED = getResString(RES_BUNDLE, "MSG_ACTIVATION_FAILED");
    public static final String MSG_ACTIVATION_SUCCESSFUL = getResString(RES_BUNDLE, "MSG_ACTIVATION_SUCCESSFUL");
    public static final String MSG_DEACTIVATION_FAILED = getResString(RES_BUNDLE, "MSG_DEACTIVATION_FAILED");
    public static final String MSG_DEACTIVATION_SUCCESSFUL = getResString(RES_BUNDLE, "MSG_DEACTIVATION_SUCCESSFUL");
    public static final String MSG_MANUAL_ACTIVATION_FAILED = getResString(RES_BUNDLE, "MSG_MANUAL_ACTIVATION_FAILED");
    public static final String MSG_ROMEXIS_WILL_CLOSE = getResString(RES_BUNDLE, "MSG_ROMEXIS_WILL_CLOSE");
    public static final String MSG_LICENSE_NO_LONGER_VALID = getResString(RES_BUNDLE, "MSG_LICENSE_NO_LONGER_VALID");
    public static final String MSG_LICENSE_NOT_FOUND_ON_SERVER = getResString(RES_BUNDLE, "MSG_LICENSE_NOT_FOUND_ON_SERVER");
    /**
     * The ERR_ licence errors include an _1 and _2 pair, ERR_OLD_LICENSE, read as two keys.
     */
    public static final String ERR_KEY_TOO_SHORT = getResString(RES_BUNDLE, "ERR_KEY_TOO_SHORT");
    public static final String ERR_LICENSE_IN_USE = getResString(RES_BUNDLE, "ERR_LICENSE_IN_USE");
    public static final String ERR_OLD_LICENSE_1 = getResString(RES_BUNDLE, "ERR_OLD_LICENSE_1");
    public static final String ERR_OLD_LICENSE_2 = getResString(RES_BUNDLE, "ERR_OLD_LICENSE_2");
    /**
     * ERR_OPENING_WEBPAGE is only a message; this class opens nothing.
     */
    public static final String ERR_OPENING_WEBPAGE = getResString(RES_BUNDLE, "ERR_OPENING_WEBPAGE");
    public static final String ERR_INSERT_LICENSE = getResString(RES_BUNDLE, "ERR_INSERT_LICENSE");

    // Romexis startup page

    public static final String L_PATIENT_RELATED_TASKS = getResString(RES_BUNDLE, "L_PATIENT_RELATED_TASKS");
    /**
     * The startup-page labels are grouped by name only; they are loaded in the same single pass.
     */
    public static final String L_RESULTS = getResString(RES_BUNDLE, "L_RESULTS");
    public static final String L_SEARCH_PATIENTS = getResString(RES_BUNDLE, "L_SEARCH_PATIENTS");
    public static final String L_SEARCH_OR_ADD_PATIENTS = getResString(RES_BUNDLE, "L_SEARCH_OR_ADD_PATIENTS");
    public static final String L_SELECT_OR_ADD_PATIENT_INFO = getResString(RES_BUNDLE, "L_SELECT_OR_ADD_PATIENT_INFO");
    /**
     * The _INFO and _INFO2 keys end in 2 with no underscore, like the L_ONLINE_DESCRIPTION series.
     */
    public static final String L_SELECT_OR_ADD_PATIENT_INFO2 = getResString(RES_BUNDLE, "L_SELECT_OR_ADD_PATIENT_INFO2");

    /**
     * Each T_ title here shares a suffix with an L_ label elsewhere, such as L_SEARCH_PATIENTS,
     * but has its own key and text.
     */
    public static final String T_SEARCH_PATIENTS = getResString(RES_BUNDLE, "T_SEARCH_PATIENTS");
    public static final String T_DICOM_WORKLIST = getResString(RES_BUNDLE, "T_DICOM_WORKLIST");
    public static final String T_DICOM_QR = getResString(RES_BUNDLE, "T_DICOM_QR");
    public static final String T_FIND_BY_IMAGE = getResString(RES_BUNDLE, "T_FIND_BY_IMAGE");
    public static final String T_CLOUD_MANAGEMENT = getResString(RES_BUNDLE, "T_CLOUD_MANAGEMENT");

    /**
     * T_COMMENT_OR_DIAGNOSIS is separate from L_REG_COMMENTS and T_PATIENTS_COMMENTS.
     */
    public static final String T_COMMENT_OR_DIAGNOSIS = getResString(RES_BUNDLE, "T_COMMENT_OR_DIAGNOSIS");

    /**
     * L_RECENTLY_OPENED is distinct from L_RECENT and L_RECENT_PATIENTS.
     */
    public static final String L_RECENTLY_OPENED = getResString(RES_BUNDLE, "L_RECENTLY_OPENED");
    public static final String T_TYPE_IN_ID_OR_NAME = getResString(RES_BUNDLE, "T_TYPE_IN_ID_OR_NAME");
    /**
     * The four L_GO_TO_ captions are independent keys; the actions they start are not defined
     * here.
     */
    public static final String L_GO_TO_SMILEDESIGN = getResString(RES_BUNDLE, "L_GO_TO_SMILEDESIGN");    
    public static final String L_GO_TO_2D_IMAGING = getResString(RES_BUNDLE, "L_GO_TO_2D_IMAGING");      
    public static final String L_GO_TO_3D_IMAGING = getResString(RES_BUNDLE, "L_GO_TO_3D_IMAGING");    
    public static final String L_GO_TO_CADCAM = getResString(RES_BUNDLE, "L_GO_TO_CADCAM");    
      
    /**
     * L_PATIENT_PHOTO sits beside L_PHOTO and T_PATIENTS_ID_PHOTO, each with its own key.
     */
    public static final String L_PATIENT_PHOTO = getResString(RES_BUNDLE, "L_PATIENT_PHOTO");
    public static final String L_NEXT_STEPS = getResString(RES_BUNDLE, "L_NEXT_STEPS");
    public static final String T_PATIENTS_PERSONAL_INFORMATION = getResString(RES_BUNDLE, "T_PATIENTS_PERSONAL_INFORMATION");
    public static final String T_PATIENTS_CONTACT_INFORMATION = getResString(RES_BUNDLE, "T_PATIENTS_CONTACT_INFORMATION");
    public static final String T_PATIENTS_ID_PHOTO = getResString(RES_BUNDLE, "T_PATIENTS_ID_PHOTO");

    /**
     * T_CHOOSE_NEXT_STEP goes with L_NEXT_STEPS by name only.
     */
    public static final String T_CHOOSE_NEXT_STEP = getResString(RES_BUNDLE, "T_CHOOSE_NEXT_STEP");    
    public static final String T_PATIENTS_COMMENTS = getResString(RES_BUNDLE, "T_PATIENTS_COMMENTS");
    
    // Client shell: main window and Modules menu

    public static final String E_CANNOT_REACH_SERVER = getResString(RES_BUNDLE, "E_CANNOT_REACH_SERVER");
    /**
     * These texts serve the main window and the Modules menu; E_CANNOT_REACH_SERVER holds no
     * connection logic.
     */
    public static final String L_MODULES = getResString(RES_BUNDLE, "L_MODULES");
    public static final String MSG_NO_CURRENT_IMPLANT = getResString(RES_BUNDLE, "MSG_NO_CURRENT_IMPLANT");
    /**
     * T_IMAGING_CLIENT is a title text read at class initialization like the rest.
     */
    public static final String T_IMAGING_CLIENT = getResString(RES_BUNDLE, "T_IMAGING_CLIENT");

    // Current user label

    public static final String L_CURRENTLY_LOGGED_IN = getResString(RES_BUNDLE, "L_CURRENTLY_LOGGED_IN");
    /**
     * L_LOGGED_NONE is the counterpart text to L_CURRENTLY_LOGGED_IN. Which one appears is decided
     * outside this class.
     */
    public static final String L_LOGGED_NONE = getResString(RES_BUNDLE, "L_LOGGED_NONE");

    // Utility methods

    public static ImageIcon loadIcon(String iconFile) {
        // Class.getResource resolves the name relative to this class's package unless it starts
        // with "/". So the plain file names declared above are looked up in
        // vallanix/res, next to this class. getResource returns null when no such
        // resource is on the class path.
        return ImageFactory.loadIcon(ResResource.class.getResource(iconFile));
    }

    /**
     * Resolves the name against this class's package in the same way as the one-argument overload.
     * It passes altColor unchanged to the matching ImageFactory.loadIcon overload, which decides
     * what the flag does.
     */
    public static ImageIcon loadIcon(String iconFile, boolean altColor) {
        return ImageFactory.loadIcon(ResResource.class.getResource(iconFile), altColor);
    }

}
