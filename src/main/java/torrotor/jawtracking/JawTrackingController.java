package torrotor.jawtracking;

import java.awt.Color;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CAnnotation;
import sellemex.types.CSurfaceOverlay;
import sellemex.typesg.Annotation;
import sellemex.typesg.SurfaceOverlay;

/**
 * The jaw-tracking objects of one 3D image: the segmented upper and lower jaw (surface overlays)
 * and the upper and lower marker annotations. Every change is stored at once and told to the model
 * listeners: 22 the objects were loaded or deleted, 23 a jaw overlay changed, 26 a marker
 * annotation changed. An id of 0 in the setters means all objects of that kind.
 */
public class JawTrackingController
{
	public static final int JAW_OBJECTS_CHANGED = 22;
	public static final int JAW_OVERLAY_CHANGED = 23;
	public static final int JAW_MARKERS_CHANGED = 26;
	
	protected EventListenerList m_ModelChangeListeners = new EventListenerList();
	
	private IImagingProxy m_ImagingProxy;
	private int m_ImageID;
	private CSurfaceOverlay m_UpperJawOverlay;
	private CSurfaceOverlay m_LowerJawOverlay;
	private CAnnotation m_UpperMarkersAnnotation;
	private CAnnotation m_LowerMarkersAnnotation;
	
	public JawTrackingController (IImagingProxy imagingProxy, int imageID)
	{
		m_ImagingProxy = imagingProxy;
		m_ImageID = imageID;
	}
	
	/**
	 * Loads the image's active jaw overlays and marker annotations.
	 */
	public void loadJaws () throws Exception
	{
		SurfaceOverlay example = new SurfaceOverlay();
		example.setImageID(m_ImageID);
		example.setStatus(1);
		
		m_UpperJawOverlay = null;
		m_LowerJawOverlay = null;
		for (SurfaceOverlay o : m_ImagingProxy.selectSurfaceOverlays(example)) {
			if (o.getOverlayType() == CSurfaceOverlay.TYPE_UPPER_JAW)
				m_UpperJawOverlay = new CSurfaceOverlay(o);
			else if (o.getOverlayType() == CSurfaceOverlay.TYPE_LOWER_JAW)
				m_LowerJawOverlay = new CSurfaceOverlay(o);
		}
		m_UpperMarkersAnnotation = selectMarkers(CAnnotation.TYPE_JAW_TRACKING_UPPER_MARKERS);
		m_LowerMarkersAnnotation = selectMarkers(CAnnotation.TYPE_JAW_TRACKING_LOWER_MARKERS);
		fireModelChangeEvent(JAW_OBJECTS_CHANGED);
	}
	
	private CAnnotation selectMarkers (int type) throws Exception
	{
		Annotation example = new Annotation();
		example.setImageID(m_ImageID);
		example.setAnnotationType(type);
		LinkedList<CAnnotation> markers = m_ImagingProxy.selectAnnotations(example);
		return markers.isEmpty() ? null : markers.getFirst();
	}
	
	public CSurfaceOverlay getUpperJawOverlay ()
	{
		return m_UpperJawOverlay;
	}
	
	public CSurfaceOverlay getLowerJawOverlay ()
	{
		return m_LowerJawOverlay;
	}
	
	public CAnnotation getUpperMarkersAnnotation ()
	{
		return m_UpperMarkersAnnotation;
	}
	
	public CAnnotation getLowerMarkersAnnotation ()
	{
		return m_LowerMarkersAnnotation;
	}
	
	public void setJawSegmentationColor (int overlayId, Color color) throws Exception
	{
		for (CSurfaceOverlay o : getOverlays(overlayId)) {
			o.setColor(color);
			m_ImagingProxy.updateSurfaceOverlay(o.getSurfaceOverlay());
		}
		fireModelChangeEvent(JAW_OVERLAY_CHANGED);
	}
	
	public void setJawSegmentationVisibility (int overlayId, boolean visible) throws Exception
	{
		for (CSurfaceOverlay o : getOverlays(overlayId)) {
			o.setVisible(visible);
			m_ImagingProxy.updateSurfaceOverlay(o.getSurfaceOverlay());
		}
		fireModelChangeEvent(JAW_OVERLAY_CHANGED);
	}
	
	/**
	 * @param annotationId the identifier id of the marker annotation (CAnnotation.getIdentifierId)
	 */
	public void setJawMarkerColor (int annotationId, Color color) throws Exception
	{
		for (CAnnotation a : getMarkers(annotationId)) {
			a.setColor(color);
			m_ImagingProxy.updateAnnotation(a.getAnnotation());
		}
		fireModelChangeEvent(JAW_MARKERS_CHANGED);
	}
	
	public void setJawMarkerVisibility (int annotationId, boolean visible) throws Exception
	{
		for (CAnnotation a : getMarkers(annotationId)) {
			a.setVisible(visible);
			m_ImagingProxy.updateAnnotation(a.getAnnotation());
		}
		fireModelChangeEvent(JAW_MARKERS_CHANGED);
	}
	
	/**
	 * Marks both jaw overlays and both marker annotations deleted on the server and drops them.
	 */
	public void deleteJawSegmentations () throws Exception
	{
		for (CSurfaceOverlay o : getOverlays(0)) {
			o.delete();
			m_ImagingProxy.updateSurfaceOverlay(o.getSurfaceOverlay());
		}
		for (CAnnotation a : getMarkers(0)) {
			a.setDeleted();
			m_ImagingProxy.updateAnnotation(a.getAnnotation());
		}
		m_UpperJawOverlay = null;
		m_LowerJawOverlay = null;
		m_UpperMarkersAnnotation = null;
		m_LowerMarkersAnnotation = null;
		fireModelChangeEvent(JAW_OBJECTS_CHANGED);
	}
	
	/**
	 * The existing jaw overlays with the id, or all of them for 0.
	 */
	private LinkedList<CSurfaceOverlay> getOverlays (int overlayId)
	{
		LinkedList<CSurfaceOverlay> overlays = new LinkedList<CSurfaceOverlay>();
		for (CSurfaceOverlay o : new CSurfaceOverlay[] { m_UpperJawOverlay, m_LowerJawOverlay })
			if (o != null && (overlayId == 0 || o.getId() == overlayId))
				overlays.add(o);
		return overlays;
	}
	
	private LinkedList<CAnnotation> getMarkers (int annotationId)
	{
		LinkedList<CAnnotation> markers = new LinkedList<CAnnotation>();
		for (CAnnotation a : new CAnnotation[] { m_UpperMarkersAnnotation, m_LowerMarkersAnnotation })
			if (a != null && (annotationId == 0 || a.getIdentifierId() == annotationId))
				markers.add(a);
		return markers;
	}
	
	/**
	 * Standard pattern for notifying any GUI elements
	 */
	public void addModelChangeListener (ModelChangeListener l)
	{
		// A listener already registered is skipped, so it is not notified twice.
		Object[] l_Listeners = m_ModelChangeListeners.getListenerList();
		for (int i = 0; i < l_Listeners.length; ++i) {
			if (l_Listeners[i].equals(l))
				return;
		}
		m_ModelChangeListeners.add(ModelChangeListener.class, l);
	}
	
	public void removeModelChangeListener (ModelChangeListener l)
	{
		m_ModelChangeListeners.remove(ModelChangeListener.class, l);
	}
	
	protected void fireModelChangeEvent (int id)
	{
		try {
			ModelChangeEvent eve = new ModelChangeEvent(this, id);
			Object[] l_Listeners = m_ModelChangeListeners.getListenerList();
			// Pairs are walked from the end, so the newest listener is notified first.
			for (int i = l_Listeners.length - 2; i >= 0; i -= 2) {
				if (l_Listeners[i] == ModelChangeListener.class)
					((ModelChangeListener) l_Listeners[i + 1]).modelChangePerformed(eve);
			}
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}
}
