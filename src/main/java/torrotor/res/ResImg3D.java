/*
 * Holds the 3D module's interface texts as public string constants. Each constant is read once
 * from a single resource bundle, through the inherited RxRes helpers, when the class is first
 * initialised; callers then use the fields directly. Because every field is a final String, a
 * later change to the bundle's contents is never seen by these fields.
 */
package torrotor.res;

import java.util.ResourceBundle;

import romexis_lib_base.tools.RxRes;

/**
 * Texts of the 3D module.
 */
public class ResImg3D extends RxRes {

	/**
	 * Must stay above every getResString call. Static fields are initialised in textual order, so
	 * a text declared before this line would be looked up while the bundle field is still null.
	 */
	private static final ResourceBundle RES_BUNDLE = getResBundle("torrotor.res.ResImg3D");

	/**
	 * Every constant from here to the last MSG_ entry is named after its bundle key and kept in
	 * alphabetical key order, labels (L_) before messages (MSG_). A new text goes into its sorted
	 * place, and a matching key must also be added to the bundle.
	 */
	public static final String L_ANGLE = getResString(RES_BUNDLE, "L_ANGLE");
	public static final String L_AXIAL = getResString(RES_BUNDLE, "L_AXIAL");
	public static final String L_AXIAL_LINE = getResString(RES_BUNDLE, "L_AXIAL_LINE");
	public static final String L_CROSS_SECTION = getResString(RES_BUNDLE, "L_CROSS_SECTION");
	public static final String L_CROSS_SECTION_LABELS = getResString(RES_BUNDLE, "L_CROSS_SECTION_LABELS");
	public static final String L_CROSS_SECTION_LINES = getResString(RES_BUNDLE, "L_CROSS_SECTION_LINES");
	public static final String L_CURRENT_SCAN = getResString(RES_BUNDLE, "L_CURRENT_SCAN");
	/**
	 * Used as the label for the range of slices the 3D box is limited to; the key only names the
	 * text, and the range itself is handled elsewhere.
	 */
	public static final String L_DATA_RANGE = getResString(RES_BUNDLE, "L_DATA_RANGE");
	public static final String L_DEVIATION = getResString(RES_BUNDLE, "L_DEVIATION");
	public static final String L_DISTANCE = getResString(RES_BUNDLE, "L_DISTANCE");
	public static final String L_IMPLANT_ADJUSTMENTS = getResString(RES_BUNDLE, "L_IMPLANT_ADJUSTMENTS");
	public static final String L_IMPLANT_EXTENSION_DIAMETER = getResString(RES_BUNDLE, "L_IMPLANT_EXTENSION_DIAMETER");
	public static final String L_IMPLANT_EXTENSION_LENGTH = getResString(RES_BUNDLE, "L_IMPLANT_EXTENSION_LENGTH");
	public static final String L_JAW_SEGMENTATION_OBJECTS = getResString(RES_BUNDLE, "L_JAW_SEGMENTATION_OBJECTS");
	public static final String L_MEASURE = getResString(RES_BUNDLE, "L_MEASURE");
	public static final String L_MEASUREMENTS = getResString(RES_BUNDLE, "L_MEASUREMENTS");
	/**
	 * The underscore sorts after letters, so this key follows L_MEASUREMENTS even though it is the
	 * longer variant of L_MEASURE.
	 */
	public static final String L_MEASURE_2_SCANS = getResString(RES_BUNDLE, "L_MEASURE_2_SCANS");
	public static final String L_MIRROR_CROSS_SECTIONS = getResString(RES_BUNDLE, "L_MIRROR_CROSS_SECTIONS");
	public static final String L_MOVE = getResString(RES_BUNDLE, "L_MOVE");
	public static final String L_NERVES = getResString(RES_BUNDLE, "L_NERVES");
	public static final String L_NO_REGION = getResString(RES_BUNDLE, "L_NO_REGION");
	public static final String L_OUTLINE = getResString(RES_BUNDLE, "L_OUTLINE");
	public static final String L_OVERLAY_PREFERENCES = getResString(RES_BUNDLE, "L_OVERLAY_PREFERENCES");
	public static final String L_PAINTBRUSH = getResString(RES_BUNDLE, "L_PAINTBRUSH");
	public static final String L_PANORAMIC = getResString(RES_BUNDLE, "L_PANORAMIC");
	public static final String L_PANORAMIC_AUTOFOCUS = getResString(RES_BUNDLE, "L_PANORAMIC_AUTOFOCUS");
	public static final String L_PANORAMIC_AUTOFOCUS_LAYERS = getResString(RES_BUNDLE, "L_PANORAMIC_AUTOFOCUS_LAYERS");
	public static final String L_PANORAMIC_CONTOUR = getResString(RES_BUNDLE, "L_PANORAMIC_CONTOUR");
	public static final String L_PANORAMIC_LINE = getResString(RES_BUNDLE, "L_PANORAMIC_LINE");
	public static final String L_PANORAMIC_OFFSET = getResString(RES_BUNDLE, "L_PANORAMIC_OFFSET");
	public static final String L_PARALLEL_PROJECTION = getResString(RES_BUNDLE, "L_PARALLEL_PROJECTION");
	public static final String L_RECTANGLE = getResString(RES_BUNDLE, "L_RECTANGLE");
	public static final String L_REDUCE_TO_REGION = getResString(RES_BUNDLE, "L_REDUCE_TO_REGION");
	public static final String L_REFERENCE_SCAN = getResString(RES_BUNDLE, "L_REFERENCE_SCAN");
	public static final String L_REGION = getResString(RES_BUNDLE, "L_REGION");
	public static final String L_RESET_CUT = getResString(RES_BUNDLE, "L_RESET_CUT");
	public static final String L_RULERS = getResString(RES_BUNDLE, "L_RULERS");
	public static final String L_RULER_IN_MILLIMETERS = getResString(RES_BUNDLE, "L_RULER_IN_MILLIMETERS");
	/**
	 * Both safety-distance labels share one prefix and differ only in what the implant is measured
	 * against, another implant or a nerve.
	 */
	public static final String L_SAFETY_DISTANCE_IMPLANT_TO_IMPLANT = getResString(RES_BUNDLE, "L_SAFETY_DISTANCE_IMPLANT_TO_IMPLANT");
	public static final String L_SAFETY_DISTANCE_IMPLANT_TO_NERVE = getResString(RES_BUNDLE, "L_SAFETY_DISTANCE_IMPLANT_TO_NERVE");
	public static final String L_SECONDARY_AXIAL_LINES = getResString(RES_BUNDLE, "L_SECONDARY_AXIAL_LINES");
	public static final String L_SECONDARY_CROSS_SECTION_LINES = getResString(RES_BUNDLE, "L_SECONDARY_CROSS_SECTION_LINES");
	public static final String L_SECONDARY_PANORAMIC_LINES = getResString(RES_BUNDLE, "L_SECONDARY_PANORAMIC_LINES");
	public static final String L_SELECT_MEASUREMENT = getResString(RES_BUNDLE, "L_SELECT_MEASUREMENT");
	public static final String L_SHOW_EVERY_FIFTH_SECTION = getResString(RES_BUNDLE, "L_SHOW_EVERY_FIFTH_SECTION");
	public static final String L_SHOW_IMPLANT_EXTENSION = getResString(RES_BUNDLE, "L_SHOW_IMPLANT_EXTENSION");
	public static final String L_SHOW_IMPLANT_SAFETY_AREA = getResString(RES_BUNDLE, "L_SHOW_IMPLANT_SAFETY_AREA");
	public static final String L_SLICE_SETTINGS = getResString(RES_BUNDLE, "L_SLICE_SETTINGS");
	public static final String L_SOFTWARE_RENDERING = getResString(RES_BUNDLE, "L_SOFTWARE_RENDERING");
	/**
	 * The same underscore rule places L_SURFACE_SCANS_OF before L_SURFACE_SCAN_SNAPSHOT, because S
	 * sorts before the underscore.
	 */
	public static final String L_SURFACE_SCANS = getResString(RES_BUNDLE, "L_SURFACE_SCANS");
	public static final String L_SURFACE_SCANS_OF = getResString(RES_BUNDLE, "L_SURFACE_SCANS_OF");
	public static final String L_SURFACE_SCAN_SNAPSHOT = getResString(RES_BUNDLE, "L_SURFACE_SCAN_SNAPSHOT");
	public static final String L_THICKNESS = getResString(RES_BUNDLE, "L_THICKNESS");
	public static final String L_TRIM = getResString(RES_BUNDLE, "L_TRIM");
	public static final String L_TRIM_BRUSH = getResString(RES_BUNDLE, "L_TRIM_BRUSH");
	public static final String L_USER_SETTINGS = getResString(RES_BUNDLE, "L_USER_SETTINGS");
	public static final String L_VALUES = getResString(RES_BUNDLE, "L_VALUES");
	public static final String L_VIEW = getResString(RES_BUNDLE, "L_VIEW");
	public static final String L_VISIBLE = getResString(RES_BUNDLE, "L_VISIBLE");
	public static final String L_WIDTH = getResString(RES_BUNDLE, "L_WIDTH");
	/**
	 * Message texts start here; they follow the same sorted order as the labels above them.
	 */
	public static final String MSG_DELETE_ALL_SEGMENTATION_OBJECTS = getResString(RES_BUNDLE, "MSG_DELETE_ALL_SEGMENTATION_OBJECTS");
	public static final String MSG_FACE_SCAN_GRID = getResString(RES_BUNDLE, "MSG_FACE_SCAN_GRID");
	public static final String MSG_NO_SURFACE_SCANS = getResString(RES_BUNDLE, "MSG_NO_SURFACE_SCANS");
	public static final String MSG_SNAPSHOT_STORED = getResString(RES_BUNDLE, "MSG_SNAPSHOT_STORED");
	/**
	 * The three storing-failure messages differ only in what failed to be stored: measurements, a
	 * pose or a snapshot.
	 */
	public static final String MSG_STORING_MEASUREMENTS_FAILED = getResString(RES_BUNDLE, "MSG_STORING_MEASUREMENTS_FAILED");
	public static final String MSG_STORING_POSE_FAILED = getResString(RES_BUNDLE, "MSG_STORING_POSE_FAILED");
	public static final String MSG_STORING_SNAPSHOT_FAILED = getResString(RES_BUNDLE, "MSG_STORING_SNAPSHOT_FAILED");

	/* 3D planning module */
	public static final String L_PLANNING_3D = getResString(RES_BUNDLE, "L_PLANNING_3D");
	/**
	 * From here on, entries are grouped by feature under their block comments rather than sorted,
	 * so a new text for one of these features belongs in its group.
	 */
	public static final String L_NERVE_PROPERTIES = getResString(RES_BUNDLE, "L_NERVE_PROPERTIES");
	public static final String L_DIAMETER_MM = getResString(RES_BUNDLE, "L_DIAMETER_MM");
	public static final String L_COLOR = getResString(RES_BUNDLE, "L_COLOR");
	public static final String L_SAVED_VIEWS = getResString(RES_BUNDLE, "L_SAVED_VIEWS");
	public static final String L_RESET_VIEW = getResString(RES_BUNDLE, "L_RESET_VIEW");
	/**
	 * This is the only message in the planning group; the entries before it are labels.
	 */
	public static final String MSG_NO_3D_IMAGE = getResString(RES_BUNDLE, "MSG_NO_3D_IMAGE");

	/* Jaw tracking and the hand-gesture device */
	public static final String L_RECORD_JAW_MOTION = getResString(RES_BUNDLE, "L_RECORD_JAW_MOTION");
	/**
	 * Together with the recording label above, this names a recording source; the next label names
	 * the hand-gesture device from the block heading.
	 */
	public static final String L_SIMULATED_RECORDING = getResString(RES_BUNDLE, "L_SIMULATED_RECORDING");
	public static final String L_LEAP_MOTION = getResString(RES_BUNDLE, "L_LEAP_MOTION");
	/**
	 * The stored, failed and error messages are three separate keys, so each outcome of a
	 * recording can show its own text.
	 */
	public static final String MSG_RECORDING_STORED = getResString(RES_BUNDLE, "MSG_RECORDING_STORED");
	public static final String MSG_JAW_TRACKING_FAILED = getResString(RES_BUNDLE, "MSG_JAW_TRACKING_FAILED");
	public static final String MSG_JAW_TRACKING_ERROR = getResString(RES_BUNDLE, "MSG_JAW_TRACKING_ERROR");
	/**
	 * Eight status texts whose keys differ only in their trailing digit. Each is its own constant,
	 * so a ninth status needs both a new field and a new bundle key; nothing here maps a number to
	 * a field.
	 */
	public static final String MSG_JT_STATUS_1 = getResString(RES_BUNDLE, "MSG_JT_STATUS_1");
	public static final String MSG_JT_STATUS_2 = getResString(RES_BUNDLE, "MSG_JT_STATUS_2");
	public static final String MSG_JT_STATUS_3 = getResString(RES_BUNDLE, "MSG_JT_STATUS_3");
	public static final String MSG_JT_STATUS_4 = getResString(RES_BUNDLE, "MSG_JT_STATUS_4");
	public static final String MSG_JT_STATUS_5 = getResString(RES_BUNDLE, "MSG_JT_STATUS_5");
	public static final String MSG_JT_STATUS_6 = getResString(RES_BUNDLE, "MSG_JT_STATUS_6");
	public static final String MSG_JT_STATUS_7 = getResString(RES_BUNDLE, "MSG_JT_STATUS_7");
	public static final String MSG_JT_STATUS_8 = getResString(RES_BUNDLE, "MSG_JT_STATUS_8");
	/**
	 * The implant library and abutment labels sit under the jaw-tracking heading but name implant
	 * and abutment actions, not recording ones.
	 */
	public static final String L_IMPLANT_LIBRARY = getResString(RES_BUNDLE, "L_IMPLANT_LIBRARY");
	public static final String L_TURN_ABUTMENT = getResString(RES_BUNDLE, "L_TURN_ABUTMENT");
	public static final String L_MATCH_ABUTMENT = getResString(RES_BUNDLE, "L_MATCH_ABUTMENT");
	public static final String L_ABUTMENT_COLOR = getResString(RES_BUNDLE, "L_ABUTMENT_COLOR");
	public static final String L_DELETE_ABUTMENT = getResString(RES_BUNDLE, "L_DELETE_ABUTMENT");
	/**
	 * Like every other field, this is fixed when the class loads; a text missing from the bundle
	 * shows up only through whatever getResString returns for it.
	 */
	public static final String L_NO_ABUTMENT = getResString(RES_BUNDLE, "L_NO_ABUTMENT");
}
