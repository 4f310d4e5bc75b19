package torrotor.panoramic;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import belsatec.implant.ModelChangeListener;

import romexis_lib_base.tools.RxLogWriter;

import torrotor.event.ActionModeChangeEvent;
import torrotor.event.ActionModeChangeListener;
import torrotor.implant.PlanController;
import torrotor.jawtracking.JawTrackingController;

/**
 * Controller of the 3D module. The views' actions on nerves go to the PlanController, those on jaw
 * objects to the JawTrackingController; both tell their model listeners. Action modes are switched
 * per module key and told to the mode listeners of that key (18 nerves shown, 31 generation state,
 * 85 jaw segmentation).
 */
public class ActionController
{
	protected HashMap<String, EventListenerList> m_ModeChangeListeners = new HashMap<String, EventListenerList>();
	
	private PlanController m_PlanController;
	private JawTrackingController m_JawTrackingController;
	
	public ActionController (PlanController planController, JawTrackingController jawTrackingController)
	{
		m_PlanController = planController;
		m_JawTrackingController = jawTrackingController;
	}
	
	public PlanController getPlanController ()
	{
		return m_PlanController;
	}
	
	/**
	 * Add a view to be notified of changes of the plan (nerves).
	 */
	public void addModelChangeListener (ModelChangeListener l)
	{
		m_PlanController.addModelChangeListener(l);
	}
	
	/**
	 * Add a view to be notified of changes of the jaw objects.
	 */
	public void addJawTrackingModelChangeListener (ModelChangeListener l)
	{
		m_JawTrackingController.addModelChangeListener(l);
	}
	
	/**
	 * Add a view to be notified of the action modes of a module key.
	 */
	public void addModeChangeListener (String moduleKey, ActionModeChangeListener l)
	{
		EventListenerList listeners = m_ModeChangeListeners.get(moduleKey);
		if (listeners == null) {
			listeners = new EventListenerList();
			m_ModeChangeListeners.put(moduleKey, listeners);
		}
		// A listener already registered is skipped, so it is not notified twice.
		Object[] l_Listeners = listeners.getListenerList();
		for (int i = 0; i < l_Listeners.length; ++i) {
			if (l_Listeners[i].equals(l))
				return;
		}
		listeners.add(ActionModeChangeListener.class, l);
	}
	
	/**
	 * Switches an action mode of the module key (null: of every key) on or off.
	 */
	public void setActionMode (String moduleKey, int mode, boolean on)
	{
		try {
			ActionModeChangeEvent eve = new ActionModeChangeEvent(this, mode, on);
			for (Map.Entry<String, EventListenerList> entry : m_ModeChangeListeners.entrySet()) {
				if (moduleKey != null && !moduleKey.equals(entry.getKey()))
					continue;
				Object[] l_Listeners = entry.getValue().getListenerList();
				// Pairs are walked from the end, so the newest listener is notified first.
				for (int i = l_Listeners.length - 2; i >= 0; i -= 2) {
					if (l_Listeners[i] == ActionModeChangeListener.class)
						((ActionModeChangeListener) l_Listeners[i + 1]).actionModeChangePerformed(eve);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}
	
	/**
	 * Cube edit mode (mode id 1000 and the like) of a module key on or off.
	 */
	public void setCubeEditMode (String moduleKey, boolean on, int mode)
	{
		setActionMode(moduleKey, mode, on);
	}
	
	// ---------------------------------------  nerves
	
	public void activateNerve (int id)
	{
		m_PlanController.activateNerve(id);
	}
	
	public void deActivateObject ()
	{
		m_PlanController.deactivateNerve();
	}
	
	public void deleteNerve (int id)
	{
		Vector<Integer> ids = new Vector<Integer>();
		ids.add(id);
		deleteNerves(ids);
	}
	
	public void deleteNerves (Vector<Integer> ids)
	{
		try {
			m_PlanController.deleteNerves(ids);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: deleting nerves failed", e);
		}
	}
	
	public void setNervesColor (Vector<Integer> ids, Color color)
	{
		try {
			m_PlanController.setNervesColor(ids, color);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the nerve colour failed", e);
		}
	}
	
	/**
	 * Shows or hides all nerves; mode 18 tells every module key.
	 */
	public void showNerves (boolean show)
	{
		try {
			m_PlanController.showNerves(show);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the nerve visibility failed", e);
		}
		setActionMode(null, 18, show);
	}
	
	/**
	 * Stores the name, diameter (mm) and colour of a nerve.
	 */
	public void updateNerve (int id, String name, double diameter, Color color)
	{
		try {
			m_PlanController.updateNerve(id, name, diameter, color);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the nerve failed", e);
		}
	}
	
	// ---------------------------------------  jaw objects (id 0 = all)
	
	public void deleteJawSegmentations ()
	{
		try {
			m_JawTrackingController.deleteJawSegmentations();
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: deleting the jaw objects failed", e);
		}
	}
	
	public void setJawSegmentationColor (int overlayId, Color color)
	{
		try {
			m_JawTrackingController.setJawSegmentationColor(overlayId, color);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the jaw colour failed", e);
		}
	}
	
	public void setJawMarkerColor (int annotationId, Color color)
	{
		try {
			m_JawTrackingController.setJawMarkerColor(annotationId, color);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the marker colour failed", e);
		}
	}
	
	public void setJawSegmentationVisibility (int overlayId, boolean visible)
	{
		try {
			m_JawTrackingController.setJawSegmentationVisibility(overlayId, visible);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the jaw visibility failed", e);
		}
	}
	
	public void setJawMarkerVisibility (int annotationId, boolean visible)
	{
		try {
			m_JawTrackingController.setJawMarkerVisibility(annotationId, visible);
		} catch (Exception e) {
			RxLogWriter.writeLogMsg("ActionController: storing the marker visibility failed", e);
		}
	}

	// ---------------------------------------  view settings per UI key (overlays, grids, slices, data range)
	
	/** Overlay switches of a UI key; each is also the mode id its change is told with (on = shown). */
	public static final int OVERLAY_SCALE = 400;
	public static final int OVERLAY_NUMBERS = 401;
	public static final int OVERLAY_AXIAL_CURSOR = 402;
	public static final int OVERLAY_PANORAMIC_CURSOR = 403;
	public static final int OVERLAY_PANORAMIC_CONTOUR = 404;
	public static final int OVERLAY_SECTIONS = 405;
	public static final int OVERLAY_ALL_SECTIONS = 406;
	public static final int OVERLAY_ORDINAL_SECTION_LABELS = 407;
	public static final int OVERLAY_MIRROR = 408;
	public static final int OVERLAY_EVERY_5TH = 409;
	public static final int OVERLAY_ALL_SLICES = 410;
	public static final int OVERLAY_PANORAMIC_AUTOFOCUS = 411;
	public static final int OVERLAY_PANORAMIC_AUTOFOCUS_LAYERS = 412;
	public static final int OVERLAY_RULERS_IN_MM = 413;
	public static final int OVERLAY_IMPLANT_EXTENSION = 414;
	public static final int OVERLAY_IMPLANT_SAFETY_AREA = 415;
	/**
	 * Mode ids that tell a changed value of a UI key (the implant distances: of every key); on is
	 * false while a slider is still moving, true for the final value.
	 */
	public static final int MODE_GRID_SIZE = 420;
	public static final int MODE_DISTANCE = 421;
	public static final int MODE_THICKNESS = 422;
	public static final int MODE_PANORAMA_THICKNESS = 423;
	public static final int MODE_SECTION_WIDTH = 424;
	public static final int MODE_IMPLANT_DISTANCES = 425;
	public static final int MODE_DATA_RANGE = 426;
	
	private HashMap<String, HashSet<Integer>> m_ShownOverlays = new HashMap<String, HashSet<Integer>>();
	private HashMap<String, int[]> m_GridSizes = new HashMap<String, int[]>();
	private HashMap<String, Double> m_Distances = new HashMap<String, Double>();
	private HashMap<String, Double> m_Thicknesses = new HashMap<String, Double>();
	private HashMap<String, Double> m_PanoramaThicknesses = new HashMap<String, Double>();
	private HashMap<String, Double> m_SectionWidths = new HashMap<String, Double>();
	private HashMap<String, int[]> m_DataRanges = new HashMap<String, int[]>();
	private double m_SafetyDistanceImpToImp;
	private double m_SafetyDistanceImpToNerve;
	private double m_ExtensionDiameter;
	private double m_ExtensionLength;
	
	public void showScale (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_SCALE, show);
	}
	
	public void showNumbers (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_NUMBERS, show);
	}
	
	public void showAxialCursor (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_AXIAL_CURSOR, show);
	}
	
	public void showPanoramicCursor (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_PANORAMIC_CURSOR, show);
	}
	
	public void showPanoramicContour (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_PANORAMIC_CONTOUR, show);
	}
	
	public void showSections (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_SECTIONS, show);
	}
	
	public void showAllSections (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_ALL_SECTIONS, show);
	}
	
	public void showOrdinalSectionLabels (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_ORDINAL_SECTION_LABELS, show);
	}
	
	public void mirrorView (String uiKey, boolean mirror)
	{
		showOverlay(uiKey, OVERLAY_MIRROR, mirror);
	}
	
	public void showEvery5th (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_EVERY_5TH, show);
	}
	
	public void showAllSlices (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_ALL_SLICES, show);
	}
	
	public void showPanoramicAutofocus (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_PANORAMIC_AUTOFOCUS, show);
	}
	
	public void showPanoramicAutofocusLayers (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_PANORAMIC_AUTOFOCUS_LAYERS, show);
	}
	
	public void showRulersInMillimeters (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_RULERS_IN_MM, show);
	}
	
	public void showImplantExtension (String uiKey, boolean show)
	{
		m_PlanController.setExtensionShown(show);
		showOverlay(uiKey, OVERLAY_IMPLANT_EXTENSION, show);
	}
	
	public void showImplantSafetyArea (String uiKey, boolean show)
	{
		showOverlay(uiKey, OVERLAY_IMPLANT_SAFETY_AREA, show);
	}
	
	private void showOverlay (String uiKey, int overlay, boolean show)
	{
		HashSet<Integer> shown = m_ShownOverlays.get(uiKey);
		if (shown == null) {
			shown = new HashSet<Integer>();
			m_ShownOverlays.put(uiKey, shown);
		}
		if (show)
			shown.add(overlay);
		else
			shown.remove(overlay);
		setActionMode(uiKey, overlay, show);
	}
	
	/**
	 * Whether the overlay (OVERLAY_…) of the UI key is switched on; false until it is switched.
	 */
	public boolean isOverlayShown (String uiKey, int overlay)
	{
		HashSet<Integer> shown = m_ShownOverlays.get(uiKey);
		return shown != null && shown.contains(overlay);
	}
	
	/**
	 * The grid of views (columns, rows) of the UI key.
	 */
	public void setGridSize (int cols, int rows, String uiKey)
	{
		m_GridSizes.put(uiKey, new int[] { cols, rows });
		setActionMode(uiKey, MODE_GRID_SIZE, true);
	}
	
	/**
	 * {columns, rows} of the UI key's grid, null until set.
	 */
	public int[] getGridSize (String uiKey)
	{
		return m_GridSizes.get(uiKey);
	}
	
	/** Distance of the slices (mm). */
	public void adjustDistance (double mm, boolean adjusting, String uiKey)
	{
		adjustValue(m_Distances, uiKey, mm, adjusting, MODE_DISTANCE);
	}
	
	/** Thickness of a slice (mm). */
	public void adjustThickness (double mm, boolean adjusting, String uiKey)
	{
		adjustValue(m_Thicknesses, uiKey, mm, adjusting, MODE_THICKNESS);
	}
	
	/** Thickness of the panoramic slab (mm). */
	public void adjustPanoramaThickness (double mm, boolean adjusting, String uiKey)
	{
		adjustValue(m_PanoramaThicknesses, uiKey, mm, adjusting, MODE_PANORAMA_THICKNESS);
	}
	
	/** Width of the cross-sections (mm). */
	public void adjustSectionWidth (String uiKey, double mm, boolean adjusting)
	{
		adjustValue(m_SectionWidths, uiKey, mm, adjusting, MODE_SECTION_WIDTH);
	}
	
	private void adjustValue (HashMap<String, Double> values, String uiKey, double mm, boolean adjusting, int mode)
	{
		values.put(uiKey, mm);
		setActionMode(uiKey, mode, !adjusting);
	}
	
	/** The values of a UI key (mm); 0 until set. */
	public double getDistance (String uiKey)
	{
		return m_Distances.getOrDefault(uiKey, 0.0);
	}
	
	public double getThickness (String uiKey)
	{
		return m_Thicknesses.getOrDefault(uiKey, 0.0);
	}
	
	public double getPanoramaThickness (String uiKey)
	{
		return m_PanoramaThicknesses.getOrDefault(uiKey, 0.0);
	}
	
	public double getSectionWidth (String uiKey)
	{
		return m_SectionWidths.getOrDefault(uiKey, 0.0);
	}
	
	/** The implant distances (mm) of the collision tests and the implant extension, for every key. */
	public void setSafetyDistanceImpToImp (double mm, boolean adjusting)
	{
		m_SafetyDistanceImpToImp = mm;
		m_PlanController.setImplantSafetyDistance(mm);
		setActionMode(null, MODE_IMPLANT_DISTANCES, !adjusting);
	}
	
	public void setSafetyDistanceImpToNerve (double mm, boolean adjusting)
	{
		m_SafetyDistanceImpToNerve = mm;
		m_PlanController.setNerveSafetyDistance(mm);
		setActionMode(null, MODE_IMPLANT_DISTANCES, !adjusting);
	}
	
	public void setExtensionDiameter (double mm, boolean adjusting)
	{
		m_ExtensionDiameter = mm;
		setActionMode(null, MODE_IMPLANT_DISTANCES, !adjusting);
	}
	
	public void setExtensionLength (double mm, boolean adjusting)
	{
		m_ExtensionLength = mm;
		setActionMode(null, MODE_IMPLANT_DISTANCES, !adjusting);
	}
	
	public double getSafetyDistanceImpToImp ()
	{
		return m_SafetyDistanceImpToImp;
	}
	
	public double getSafetyDistanceImpToNerve ()
	{
		return m_SafetyDistanceImpToNerve;
	}
	
	public double getExtensionDiameter ()
	{
		return m_ExtensionDiameter;
	}
	
	public double getExtensionLength ()
	{
		return m_ExtensionLength;
	}
	
	/**
	 * The slices of the volume the UI key shows: minY to maxY, counted from the top (0).
	 */
	public void setDataRange (String uiKey, int minY, int maxY)
	{
		m_DataRanges.put(uiKey, new int[] { minY, maxY });
		setActionMode(uiKey, MODE_DATA_RANGE, true);
	}
	
	/**
	 * {minY, maxY} of the UI key, null until set (the whole volume).
	 */
	public int[] getDataRange (String uiKey)
	{
		return m_DataRanges.get(uiKey);
	}
}
