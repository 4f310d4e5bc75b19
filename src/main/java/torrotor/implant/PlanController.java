package torrotor.implant;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.j3d.Shape3D;
import javax.swing.event.EventListenerList;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;
import belsatec.implant.STLObjectJ3D;
import belsatec.tools.DatabaseController;

import sellemex.iserver.IImagingProxy;
import sellemex.spline.SplineFactory;
import sellemex.types.CAbutmentLib;
import sellemex.types.CAnnotation;
import sellemex.typesg.Abutment;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;

import torrotor.panoramic.SplineModel;
import torrotor.panoramic.tools.RxMathTools3D;
import torrotor.ui.CubeOrientation;

/**
 * The plan of one 3D image: its nerves, stored on the server as nerve annotations (text = name,
 * size = diameter in 0.01 mm, vertices = points in micrometres), and its abutments, stored as
 * Abutment rows (end points in voxels; a row without model file is a generated abutment). Every
 * change is stored (a moved abutment when the move ends) and told to the model listeners: 6 the
 * nerve list changed (also when a nerve's collision alert changed), 12 a nerve's colour, name,
 * diameter or visibility changed, 7 a nerve was activated, 4 the active nerve was cleared, 40 the
 * abutment list changed, 41 an abutment changed, 42 the current overlay changed. After each change
 * of an abutment every nerve is tested against the abutments' cylinders within the implant-nerve
 * safety distance, and every abutment against the others within the implant-implant one.
 */
public class PlanController
{
	public static final int NERVE_DEACTIVATED = 4;
	public static final int NERVE_LIST_CHANGED = 6;
	public static final int NERVE_ACTIVATED = 7;
	public static final int NERVE_CHANGED = 12;
	public static final int OVERLAY_LIST_CHANGED = 40;
	public static final int OVERLAY_CHANGED = 41;
	public static final int OVERLAY_ACTIVATED = 42;
	
	protected EventListenerList m_ModelChangeListeners = new EventListenerList();
	
	private IImagingProxy m_ImagingProxy;
	private int m_ImageID;
	private HashMap<Integer, SplineModel> m_Nerves = new HashMap<Integer, SplineModel>();
	private HashMap<Integer, CAnnotation> m_NerveAnnotations = new HashMap<Integer, CAnnotation>();
	private SplineModel m_CurrentNerve;
	private CubeOrientation m_Orientation;
	private DatabaseController m_DatabaseController;
	private LinkedList<AbutmentModel> m_Abutments = new LinkedList<AbutmentModel>();
	private AbutmentModel m_CurrentOverlay;
	private double m_NerveSafetyDistance;
	private double m_ImplantSafetyDistance;
	/** The abutments within the implant-implant safety distance of another one. */
	private HashSet<AbutmentModel> m_Colliding = new HashSet<AbutmentModel>();
	private boolean m_ShowExtension;
	
	/**
	 * @param databaseController finds the files of library models
	 */
	public PlanController (IImagingProxy imagingProxy, int imageID, CubeOrientation orientation,
			DatabaseController databaseController)
	{
		m_ImagingProxy = imagingProxy;
		m_ImageID = imageID;
		m_Orientation = orientation;
		m_DatabaseController = databaseController;
	}
	
	public int getImageID ()
	{
		return m_ImageID;
	}
	
	public CubeOrientation getOrientation ()
	{
		return m_Orientation;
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
		
		Abutment abutmentExample = new Abutment();
		abutmentExample.setImageID(m_ImageID);
		m_Abutments = new LinkedList<AbutmentModel>();
		m_CurrentOverlay = null;
		for (Abutment row : m_ImagingProxy.selectAbutments(abutmentExample)) {
			if (row.getStatus() != 3)
				join(new AbutmentModel(row, m_Orientation.getVoxelSize(), m_Orientation, row.getSourceFile() == null));
		}
		fireModelChangeEvent(OVERLAY_LIST_CHANGED);
		testCollisions();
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
	 * The STL model of the file (a library model's file, found or fetched by the database
	 * controller) as a shape in the colour; null if it cannot be read.
	 */
	public Shape3D getSTLShape (String file, Color color)
	{
		String local = m_DatabaseController.getImplantStlFile(file);
		return local == null ? null : new STLObjectJ3D(local, new Color3f(color)).getShape();
	}
	
	/**
	 * The nerve's spline through its points, in voxels.
	 */
	public Point3d[] getNervePoints (SplineModel nerve)
	{
		double[] xyz = new double[nerve.getPoints().size() * 3];
		int i = 0;
		for (Point3d p : nerve.getPoints()) {
			Point3d v = m_Orientation.toVoxels(p);
			xyz[i++] = v.x;
			xyz[i++] = v.y;
			xyz[i++] = v.z;
		}
		double[] spline = SplineFactory.createCatmullRom(xyz, 20);
		Point3d[] points = new Point3d[spline.length / 3];
		for (int k = 0; k < points.length; k++)
			points[k] = new Point3d(spline[3 * k], spline[3 * k + 1], spline[3 * k + 2]);
		return points;
	}
	
	// ---------------------------------------  abutments
	
	public LinkedList<AbutmentModel> getAbutments ()
	{
		return m_Abutments;
	}
	
	/**
	 * The selected overlay, or null.
	 */
	public AbutmentModel getCurrentOverlay ()
	{
		return m_CurrentOverlay;
	}
	
	public void setCurrentOverlay (AbutmentModel overlay)
	{
		m_CurrentOverlay = overlay;
		fireModelChangeEvent(OVERLAY_ACTIVATED);
	}
	
	private void join (AbutmentModel abutment)
	{
		abutment.setPlan(this, m_Orientation);
		abutment.showExtension(m_ShowExtension);
		abutment.updateVoxelFile();
		m_Abutments.add(abutment);
	}
	
	/**
	 * Places the library abutment with its occlusal end at the point (voxels), pointing down, stores
	 * it and makes it current.
	 */
	public AbutmentModel addAbutment (CAbutmentLib lib, Point3d occlusal) throws Exception
	{
		AbutmentModel abutment = new AbutmentModel(m_ImageID, lib, occlusal, occlusal, m_Orientation.getVoxelSize(),
				m_Orientation);
		Abutment row = m_ImagingProxy.insertAbutment(abutment.getAbutment());
		abutment.setId(row.getAbutmentID());
		abutment.getAbutment().setStatus(row.getStatus());
		join(abutment);
		m_CurrentOverlay = abutment;
		fireModelChangeEvent(OVERLAY_LIST_CHANGED);
		testCollisions();
		return abutment;
	}
	
	/**
	 * Moves a control point (1 occlusal, 2 apical: turned about the other end) or the whole abutment
	 * (0: its occlusal end to pos); stored by storeAbutment.
	 */
	public void moveAbutment (AbutmentModel abutment, Point3d pos, int controlPoint)
	{
		abutment.move(pos, controlPoint, m_Orientation);
		fireModelChangeEvent(OVERLAY_CHANGED);
	}
	
	/**
	 * Turns the abutment about its axis (radians).
	 */
	public void turnAbutment (AbutmentModel abutment, double angle) throws Exception
	{
		abutment.setAxisRotation(angle, true);
		storeAbutment(abutment);
	}
	
	/**
	 * Gives the abutment the library abutment's model and sizes; it is no more a generated one.
	 */
	public void matchAbutment (AbutmentModel abutment, CAbutmentLib lib) throws Exception
	{
		abutment.match(lib, m_Orientation);
		abutment.setGenerated(false);
		storeAbutment(abutment);
	}
	
	public void setAbutmentColor (AbutmentModel abutment, Color color) throws Exception
	{
		abutment.setColor(color);
		storeAbutment(abutment);
	}
	
	/**
	 * Stores the abutment's row and tests the nerves.
	 */
	public void storeAbutment (AbutmentModel abutment) throws Exception
	{
		m_ImagingProxy.updateAbutment(abutment.getAbutment());
		fireModelChangeEvent(OVERLAY_CHANGED);
		testCollisions();
	}
	
	/**
	 * Marks the abutment deleted on the server and drops it from the plan.
	 */
	public void deleteAbutment (AbutmentModel abutment) throws Exception
	{
		abutment.getAbutment().setStatus(3);
		m_ImagingProxy.updateAbutment(abutment.getAbutment());
		m_Abutments.remove(abutment);
		if (m_CurrentOverlay == abutment)
			m_CurrentOverlay = null;
		fireModelChangeEvent(OVERLAY_LIST_CHANGED);
		testCollisions();
	}
	
	/**
	 * Shows or hides the extension of every abutment (and of those added later).
	 */
	public void setExtensionShown (boolean show)
	{
		m_ShowExtension = show;
		for (AbutmentModel abutment : m_Abutments)
			abutment.showExtension(show);
		fireModelChangeEvent(OVERLAY_CHANGED);
	}
	
	/**
	 * The implant-nerve safety distance (mm) of the collision test.
	 */
	public void setNerveSafetyDistance (double mm)
	{
		m_NerveSafetyDistance = mm;
		testCollisions();
	}
	
	/**
	 * The implant-implant safety distance (mm) of the collision test.
	 */
	public void setImplantSafetyDistance (double mm)
	{
		m_ImplantSafetyDistance = mm;
		testCollisions();
	}
	
	/**
	 * Whether the abutment is within the implant-implant safety distance of another one.
	 */
	public boolean isCollisionDetected (AbutmentModel abutment)
	{
		return m_Colliding.contains(abutment);
	}
	
	/**
	 * Tests each nerve against every abutment's cylinder, the nerve widened by the safety distance;
	 * a changed alert is told with 6. Tests each abutment against the others, widened by the
	 * implant-implant safety distance; a changed alert is told with 41.
	 */
	private void testCollisions ()
	{
		HashSet<AbutmentModel> colliding = new HashSet<AbutmentModel>();
		double distance = m_ImplantSafetyDistance / m_Orientation.getVoxelSize();
		for (AbutmentModel a : m_Abutments) {
			for (AbutmentModel b : m_Abutments) {
				if (a != b && RxMathTools3D.testCylinderToCylinderCollision(a.getCtrlPoints().get(0), a.getCtrlPoints().get(1),
						a.getCylinderDiameter() / 2, b.getCtrlPoints().get(0), b.getCtrlPoints().get(1),
						b.getCylinderDiameter() / 2 + distance, 0))
					colliding.add(a);
			}
		}
		if (!colliding.equals(m_Colliding)) {
			m_Colliding = colliding;
			fireModelChangeEvent(OVERLAY_CHANGED);
		}
		boolean changed = false;
		for (SplineModel nerve : m_Nerves.values()) {
			Point3d[] points = getNervePoints(nerve);
			double radius = (nerve.getDiameter_mm() / 2 + m_NerveSafetyDistance) / m_Orientation.getVoxelSize();
			boolean collision = false;
			for (AbutmentModel a : m_Abutments) {
				collision = collision || RxMathTools3D.testCylinderToObjectCollision(a.getCtrlPoints().get(0),
						a.getCtrlPoints().get(1), a.getCylinderDiameter() / 2, radius, points, 0);
			}
			if (collision != nerve.isCollisionDetected()) {
				nerve.setCollisionDetected(collision);
				changed = true;
			}
		}
		if (changed)
			fireModelChangeEvent(NERVE_LIST_CHANGED);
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
