package torrotor.implant;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.j3d.Shape3D;
import javax.swing.event.EventListenerList;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;
import belsatec.implant.STLObjectJ3D;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CAnnotation;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;

import torrotor.panoramic.SplineModel;

/**
 * The plan of one 3D image: its nerves, stored on the server as nerve annotations (text = name,
 * size = diameter in 0.01 mm, vertices = points in micrometres). Every change is stored at once
 * and told to the model listeners: 6 the nerve list changed, 12 a nerve's colour, name, diameter or
 * visibility changed, 7 a nerve was activated, 4 the active nerve was cleared.
 */
public class PlanController
{
	public static final int NERVE_DEACTIVATED = 4;
	public static final int NERVE_LIST_CHANGED = 6;
	public static final int NERVE_ACTIVATED = 7;
	public static final int NERVE_CHANGED = 12;
	
	protected EventListenerList m_ModelChangeListeners = new EventListenerList();
	
	private IImagingProxy m_ImagingProxy;
	private int m_ImageID;
	private HashMap<Integer, SplineModel> m_Nerves = new HashMap<Integer, SplineModel>();
	private HashMap<Integer, CAnnotation> m_NerveAnnotations = new HashMap<Integer, CAnnotation>();
	private SplineModel m_CurrentNerve;
	
	public PlanController (IImagingProxy imagingProxy, int imageID)
	{
		m_ImagingProxy = imagingProxy;
		m_ImageID = imageID;
	}
	
	/**
	 * Loads the image's active nerve annotations as the nerves of the plan.
	 */
	public void loadPlan () throws Exception
	{
		Annotation example = new Annotation();
		example.setImageID(m_ImageID);
		example.setAnnotationType(CAnnotation.TYPE_NERVE);
		
		m_Nerves = new HashMap<Integer, SplineModel>();
		m_NerveAnnotations = new HashMap<Integer, CAnnotation>();
		m_CurrentNerve = null;
		for (CAnnotation a : m_ImagingProxy.selectAnnotations(example)) {
			LinkedList<Point3d> points = new LinkedList<Point3d>();
			for (AnnotationVertex v : a.getVertices())
				points.add(new Point3d(v.getX() / 1000.0, v.getY() / 1000.0, v.getZ() / 1000.0));
			SplineModel nerve = new SplineModel(a.getAnnotationID(), a.getText(),
					a.getAnnotation().getAnnotationSize() / 100.0, a.getColor(), points);
			nerve.setVisible(a.isVisible());
			m_Nerves.put(nerve.getId(), nerve);
			m_NerveAnnotations.put(nerve.getId(), a);
		}
		fireModelChangeEvent(NERVE_LIST_CHANGED);
	}
	
	public HashMap<Integer, SplineModel> getNerves ()
	{
		return m_Nerves;
	}
	
	/**
	 * The active nerve, or null.
	 */
	public SplineModel getCurrentNerve ()
	{
		return m_CurrentNerve;
	}
	
	public void activateNerve (int id)
	{
		m_CurrentNerve = m_Nerves.get(id);
		fireModelChangeEvent(NERVE_ACTIVATED);
	}
	
	public void deactivateNerve ()
	{
		m_CurrentNerve = null;
		fireModelChangeEvent(NERVE_DEACTIVATED);
	}
	
	/**
	 * Stores the name, diameter (mm) and colour of a nerve.
	 */
	public void updateNerve (int id, String name, double diameter, Color color) throws Exception
	{
		SplineModel nerve = m_Nerves.get(id);
		CAnnotation a = m_NerveAnnotations.get(id);
		nerve.setName(name);
		nerve.setDiameter_mm(diameter);
		nerve.setColor(color);
		a.setText(name);
		a.getAnnotation().setAnnotationSize((int) Math.round(diameter * 100));
		a.setColor(color);
		store(a);
		fireModelChangeEvent(NERVE_CHANGED);
	}
	
	public void setNervesColor (Vector<Integer> ids, Color color) throws Exception
	{
		for (Integer id : ids) {
			m_Nerves.get(id).setColor(color);
			m_NerveAnnotations.get(id).setColor(color);
			store(m_NerveAnnotations.get(id));
		}
		fireModelChangeEvent(NERVE_CHANGED);
	}
	
	/**
	 * Shows or hides every nerve.
	 */
	public void showNerves (boolean visible) throws Exception
	{
		for (SplineModel nerve : m_Nerves.values()) {
			nerve.setVisible(visible);
			m_NerveAnnotations.get(nerve.getId()).setVisible(visible);
			store(m_NerveAnnotations.get(nerve.getId()));
		}
		fireModelChangeEvent(NERVE_CHANGED);
	}
	
	/**
	 * Marks the nerves deleted on the server and drops them from the plan.
	 */
	public void deleteNerves (Vector<Integer> ids) throws Exception
	{
		for (Integer id : ids) {
			CAnnotation a = m_NerveAnnotations.remove(id);
			a.setDeleted();
			store(a);
			if (m_Nerves.remove(id) == m_CurrentNerve)
				m_CurrentNerve = null;
		}
		fireModelChangeEvent(NERVE_LIST_CHANGED);
	}
	
	private void store (CAnnotation a) throws Exception
	{
		m_ImagingProxy.updateAnnotation(a.getAnnotation());
	}
	
	/**
	 * The STL model of the file as a shape in the colour.
	 */
	public Shape3D getSTLShape (String file, Color color)
	{
		return new STLObjectJ3D(file, new Color3f(color)).getShape();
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
