package torrotor.panoramic;

import java.awt.Color;
import java.util.HashMap;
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
	
	public void setJawSegmentionVisibility (int overlayId, boolean visible)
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
}
