package torrotor.jawtracking;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import pm3dapi.Pm3DAPI;

import romexis_lib_base.types.CLocalSettings;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CAnnotation;
import sellemex.types.CSurfaceOverlay;
import sellemex.types.Record;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;
import sellemex.typesg.SurfaceOverlay;

import torrotor.res.ResImg3D;

/**
 * The jaw-tracking objects of one 3D image: the segmented upper and lower jaw (surface overlays)
 * and the upper and lower marker annotations. Every change is stored at once and told to the model
 * listeners: 22 the objects were loaded or deleted, 23 a jaw overlay changed, 26 a marker
 * annotation changed. An id of 0 in the setters means all objects of that kind.
 * <p>
 * It also records jaw motion on the image with the jaw tracker and stores the recordings: 24 a
 * frame was recorded (new preview images), 25 the recording ended.
 */
public class JawTrackingController
{
	public static final int JAW_OBJECTS_CHANGED = 22;
	public static final int JAW_OVERLAY_CHANGED = 23;
	public static final int JAW_MARKERS_CHANGED = 26;
	public static final int RECORDING_FRAME = 24;
	public static final int RECORDING_ENDED = 25;
	
	/** Local setting naming the tracker's calibration file: set, the tracker runs directly, else through the X-ray unit. */
	public static final int LS_JAW_TRACKING_CALIBRATION_FILE = 540;
	private static final String MARKER_TYPE = "FIVE_MARKERS";
	private static final int FRAME_RATE = 20;
	/** Process noise of position and velocity, measurement noise, initial uncertainty. */
	private static final double[] KALMAN_PARAMETERS = { 0.001, 0.01, 0.1, 1.0 };
	private static final String[] STATUS_TEXTS = { null, ResImg3D.MSG_JT_STATUS_1, ResImg3D.MSG_JT_STATUS_2,
			ResImg3D.MSG_JT_STATUS_3, ResImg3D.MSG_JT_STATUS_4, ResImg3D.MSG_JT_STATUS_5, ResImg3D.MSG_JT_STATUS_6,
			ResImg3D.MSG_JT_STATUS_7, ResImg3D.MSG_JT_STATUS_8 };
	
	protected EventListenerList m_ModelChangeListeners = new EventListenerList();
	
	private IImagingProxy m_ImagingProxy;
	private int m_ImageID;
	private CSurfaceOverlay m_UpperJawOverlay;
	private CSurfaceOverlay m_LowerJawOverlay;
	private CAnnotation m_UpperMarkersAnnotation;
	private CAnnotation m_LowerMarkersAnnotation;
	private JawTrackingJNAWrapper m_Tracker;
	private Timer m_Timer;
	private Record m_Record;
	private long m_RecordingStart;
	private BufferedImage[] m_PreviewImages;
	private int m_RecordingStatus = JawTrackingJNAWrapper.JT_SUCCESS;
	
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
	
	// ---------------------------------------
	// Jaw motion recording
	
	/**
	 * Connects the tracker (directly with the calibration file the local settings name, else
	 * through the X-ray unit), hands it the marker positions (mm) and the filter parameters, and
	 * records a pose a frame until stopRecording or a tracker error.
	 */
	public void startRecording () throws Exception
	{
		String calibration = CLocalSettings.getStringVal(LS_JAW_TRACKING_CALIBRATION_FILE);
		m_Tracker = calibration != null ? new JawTrackingJNAWrapper(MARKER_TYPE, FRAME_RATE, calibration)
				: new JawTrackingJNAWrapper(MARKER_TYPE, new Pm3DAPI());
		try {
			m_Tracker.setMarkerPositions(getMarkerPositions(m_LowerMarkersAnnotation),
					getMarkerPositions(m_UpperMarkersAnnotation));
			int status = m_Tracker.setKalmanFilterParameters(KALMAN_PARAMETERS[0], KALMAN_PARAMETERS[1],
					KALMAN_PARAMETERS[2], KALMAN_PARAMETERS[3]);
			if (status != JawTrackingJNAWrapper.JT_SUCCESS)
				throw new Exception(getStatusText(status));
		} catch (Exception e) {
			m_Tracker.deinitialize();
			throw e;
		}
		int[] size = new int[2];
		JawTrackingJNAWrapper.getCameraPreviewImageSize(size);
		m_PreviewImages = new BufferedImage[] { new BufferedImage(size[1], size[0], BufferedImage.TYPE_BYTE_GRAY),
				new BufferedImage(size[1], size[0], BufferedImage.TYPE_BYTE_GRAY) };
		m_Record = new Record(m_ImageID);
		m_RecordingStatus = JawTrackingJNAWrapper.JT_SUCCESS;
		m_RecordingStart = System.nanoTime();
		m_Timer = new Timer(1000 / FRAME_RATE, new ActionListener() {
			public void actionPerformed (ActionEvent e)
			{
				recordFrame();
			}
		});
		m_Timer.start();
	}
	
	private static ArrayList<Point3d> getMarkerPositions (CAnnotation markers)
	{
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		if (markers != null)
			for (AnnotationVertex v : markers.getVertices())
				points.add(new Point3d(v.getX() / 1000.0, v.getY() / 1000.0, v.getZ() / 1000.0));
		return points;
	}
	
	private void recordFrame ()
	{
		int status = m_Tracker.updateCameraImages();
		if (status == JawTrackingJNAWrapper.JT_SUCCESS) {
			m_Tracker.getCameraPreviewImages(m_PreviewImages[0], m_PreviewImages[1]);
			double[] lower = new double[16];
			double[] upper = new double[16];
			status = m_Tracker.getTransformations(lower, upper);
			if (status == JawTrackingJNAWrapper.JT_SUCCESS)
				m_Record.addPose(new Matrix4d(upper), new Matrix4d(lower), (System.nanoTime() - m_RecordingStart) / 1e9);
		}
		if (status == JawTrackingJNAWrapper.JT_SUCCESS) {
			fireModelChangeEvent(RECORDING_FRAME);
		} else {
			// the recording so far is dropped
			m_RecordingStatus = status;
			m_Timer.stop();
			m_Tracker.deinitialize();
			fireModelChangeEvent(RECORDING_ENDED);
		}
	}
	
	/**
	 * Ends the recording and stores it for the image. Returns it as stored.
	 */
	public Record stopRecording () throws Exception
	{
		m_Timer.stop();
		m_Tracker.deinitialize();
		fireModelChangeEvent(RECORDING_ENDED);
		return m_ImagingProxy.insertRecord(m_Record);
	}
	
	/**
	 * Ends a running recording without storing it and closes the tracker (the module closes).
	 */
	public void dispose ()
	{
		if (isRecording()) {
			m_Timer.stop();
			m_Tracker.deinitialize();
		}
	}
	
	public boolean isRecording ()
	{
		return m_Timer != null && m_Timer.isRunning();
	}
	
	/** The two camera preview images of the last frame (null before the first recording). */
	public BufferedImage[] getPreviewImages ()
	{
		return m_PreviewImages;
	}
	
	/** JT_SUCCESS, or the tracker status that ended the last recording. */
	public int getRecordingStatus ()
	{
		return m_RecordingStatus;
	}
	
	/**
	 * Stores a simulated recording of the image. Returns it as stored.
	 */
	public Record makeSimulatedRecording () throws Exception
	{
		return m_ImagingProxy.insertRecord(SimulatedRecordingGenerator.getSimulatedRecording(m_ImageID));
	}
	
	/** The tracker status with its meaning. */
	public static String getStatusText (int status)
	{
		String meaning = status > 0 && status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : "";
		return MessageFormat.format(ResImg3D.MSG_JAW_TRACKING_ERROR, status, meaning);
	}
}
