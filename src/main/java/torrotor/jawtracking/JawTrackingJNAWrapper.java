/*
 * Wraps a native jaw tracking library reached through JNA, keeping one opaque native handle per
 * object. There are two ways to build one: the first constructor lets the library open the cameras
 * itself from a frame rate and calibration path. The second starts a session on a Pm3DAPI device,
 * and later calls fetch image pairs from it and hand them to the library. Every instance method
 * first checks the handle and returns JT_ERROR_NOT_INITIALIZED or false when it is null.
 * deinitialize() releases both the device session and the handle, so after it every call reports
 * not initialized.
 */
package torrotor.jawtracking;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import pm3dapi.Pm3DAPI;

import romexis_lib_base.tools.RxTools;

public class JawTrackingJNAWrapper
{
	/**
	 * Status codes returned by the native calls and by this class, turned into text through
	 * JawTrackingController.getStatusText when construction fails.
	 */
	public static final int		JT_SUCCESS = 0;
	public static final int		JT_ERROR_COULD_NOT_CONNECT_TO_GRABBER = 1;
	public static final int		JT_ERROR_ALREADY_INITIALIZED = 2;
	public static final int		JT_ERROR_COULD_NOT_OPEN_CALIBRATION_FILE = 3;
	public static final int		JT_ERROR_COULD_NOT_EXTRACT_ALL_MARKERS = 4;
	public static final int		JT_ERROR_NOT_INITIALIZED = 5;
	public static final int		JT_ERROR_KALMAN_FILTER_DISPARITY = 6;
	public static final int		JT_ERROR_COULD_NOT_SOLVE_POSE = 7;
	public static final int		JT_ERROR_UNEXPECTED_NUMBER_OF_MARKERS = 8;

	public static final int		JT_ERROR_RX_RECOPC_IP_NOT_DEFINED = 100;
	public static final int		JT_ERROR_RX_COULD_NOT_CONNECT_TO_RECOPC = 101;
	public static final int		JT_ERROR_RX_CALIBRATION_DATA_MISSING = 102;
	public static final int		JT_ERROR_RX_ALREADY_INITIALIZED = 103;
	
	/**
	 * Read only when JawTrackingJNALibrary is first initialized, which loads the library, so
	 * changing it after the first INSTANCE access does not load another library.
	 */
	public static String platformSpecificLibraryName = "JawTracking";
	
	private Pm3DAPI				m_pm3dapi = null;
	
	/**
	 * Opaque native handle from get_jaw_tracking_instance or get_jaw_tracking_instance2; null
	 * before a successful construction and after deinitialize().
	 */
	Pointer m_jawTrackingJNAInstance = null;
	
	public JawTrackingJNAWrapper ( String patientMarkerType, int frameRate, String calibrationDataPath) throws Exception
	{
		// The name must be chosen here, before the INSTANCE access below, because that access
		// triggers the native load with whatever name is set.
		if (RxTools.isMacOS())
			platformSpecificLibraryName = "JawTracking";
		else if (RxTools.isWindowsOS())
			platformSpecificLibraryName = "JawTracking.dll";
		else
			platformSpecificLibraryName = "JT";
	
		System.err.println("platformSpecificLibraryName:  " + platformSpecificLibraryName);
		// Checked before any INSTANCE access, so a 32-bit process fails without trying to load the
		// library.
		if (!RxTools.is64bitProcess()) throw new Exception("Jaw tracking suppots only 64 bits process");
		
		// One-element array used as an out parameter that the native side fills with its status
		// code.
		int[] status = new int[1];
		m_jawTrackingJNAInstance = JawTrackingJNALibrary.INSTANCE.get_jaw_tracking_instance(patientMarkerType, frameRate, calibrationDataPath, status);
		// A null handle and a non-success status both count as failure; the status tells why.
		if (m_jawTrackingJNAInstance == null || status[0] != JT_SUCCESS)
			throw new Exception(JawTrackingController.getStatusText(status[0])); 
	}

	/**
	 * Device variant: the Pm3DAPI object becomes owned by this wrapper and is stopped and
	 * disconnected by deinitialize() or by a failed construction.
	 */
	public JawTrackingJNAWrapper ( String patientMarkerType, Pm3DAPI pm3dapi) throws Exception
	{
		m_pm3dapi = pm3dapi;
		
		if (RxTools.isMacOS())
			platformSpecificLibraryName = "JawTracking";
		else if (RxTools.isWindowsOS())
			platformSpecificLibraryName = "JawTracking.dll";
		else
			platformSpecificLibraryName = "JT";
		
		System.err.println("platformSpecificLibraryName:  " + platformSpecificLibraryName);
		if (!RxTools.is64bitProcess()) throw new Exception("Jaw tracking suppots only 64 bits process");
		
		// Start jaw tracking through the API
		int[] status = new int[1];
		
		status[0] = 120;
		int value = m_pm3dapi.initJawTracking(status);
		
		// Only the return value decides failure here, and no native instance exists yet, so there
		// is nothing to release before throwing.
		if (value < 0)
		{
			throw new Exception("Could not start Jaw Motion, " + value);
		}
		
		// Initialize the Jaw Tracking library
		int[] jawTrackingStatus = new int[1];
		m_jawTrackingJNAInstance = JawTrackingJNALibrary.INSTANCE.get_jaw_tracking_instance2(patientMarkerType, jawTrackingStatus);
		
		// The device session is already running at this point, so it is stopped and disconnected
		// before throwing; otherwise a failed constructor would leave it open with no object to
		// close it.
		if ( ( m_jawTrackingJNAInstance == null) || ( jawTrackingStatus[0] != JT_SUCCESS))
		{
    		m_pm3dapi.stopJawTracking();
    		m_pm3dapi.disconnect();
    		m_pm3dapi = null;
    		throw new Exception(JawTrackingController.getStatusText(jawTrackingStatus[0])); 
		}		
	}

	/**
	 * Flattens exactly five points per jaw into 15-element x,y,z arrays, e.g. the third lower
	 * marker goes to p1[6], p1[7], p1[8]; the size check keeps the loops inside the fixed arrays.
	 */
	public void setMarkerPositions(ArrayList<Point3d> lowerMarkers, ArrayList<Point3d> upperMarkers) throws Exception
	{
		if (m_jawTrackingJNAInstance == null)
			throw new Exception("Setting marker positions before connection to grabber has been established!"); 
		if (lowerMarkers.size() != 5 || upperMarkers.size() != 5)
			throw new Exception("Unexpecte number of lower or upper marker points"); 

		double[] p1 = new double[15];
		double[] p2 = new double[15];
		int i = 0;
		for (Point3d p : lowerMarkers)
		{
			p1[i*3] = p.x;
			p1[i*3+1] = p.y;
			p1[i*3+2] = p.z;
			i++;
		}
		i = 0;
		for (Point3d p : upperMarkers)
		{
			p2[i*3] = p.x;
			p2[i*3+1] = p.y;
			p2[i*3+2] = p.z;
			i++;
		}
		JawTrackingJNALibrary.INSTANCE.set_marker_positions(m_jawTrackingJNAInstance, p1, p2);
	}

	/**
	 * Returns fixed dimensions without asking the native library, which is why it is static and
	 * needs no handle.
	 */
	public static boolean getCameraPreviewImageSize(int[] dimensions)
	{

		dimensions[0] = 240;
		dimensions[1] = 376;
		return true;
	}
	
	/**
	 * The device session is closed before the native instance is destroyed; a second call does
	 * nothing because both fields are null afterwards.
	 */
	public void deinitialize()
	{
		if ( m_pm3dapi != null)
		{
			m_pm3dapi.stopJawTracking();
			m_pm3dapi.disconnect();
			m_pm3dapi = null;
		}
		if (m_jawTrackingJNAInstance != null)
			JawTrackingJNALibrary.INSTANCE.destroy_jaw_tracking_instance(m_jawTrackingJNAInstance);
		m_jawTrackingJNAInstance = null;
	}

	/**
	 * Without a device the native library grabs frames itself and its status is returned. With a
	 * device, one image pair is fetched and passed on, and 0 is returned whether or not a pair
	 * arrived.
	 */
	public int updateCameraImages()
	{
		if (m_jawTrackingJNAInstance == null) return JT_ERROR_NOT_INITIALIZED;
		
		if ( m_pm3dapi == null)
		{
			return JawTrackingJNALibrary.INSTANCE.update_cameras(m_jawTrackingJNAInstance);
		}
		else
		{
			int status = 0;
			
			byte[][] images = m_pm3dapi.getJawTrackingPair();
			
			if (images != null)
			{
				JawTrackingJNALibrary.INSTANCE.set_camera_images(m_jawTrackingJNAInstance, images[0], images[1]);
			}
			
			return status;
		}
	}
	/**
	 * The native call writes straight into the images' backing byte arrays, so both images must
	 * use a DataBufferByte raster (otherwise the cast throws) sized for the preview data.
	 */
	public boolean getCameraPreviewImages(BufferedImage i1, BufferedImage i2)
	{
		if (m_jawTrackingJNAInstance == null) return false;
		
		byte[] image1Data = ((DataBufferByte)(i1.getRaster().getDataBuffer())).getData();
		byte[] image2Data = ((DataBufferByte)(i2.getRaster().getDataBuffer())).getData();
		JawTrackingJNALibrary.INSTANCE.get_camera_preview_images(m_jawTrackingJNAInstance, image1Data, image2Data);
		return true;
	}
	
	/**
	 * Fills t1 and t2 through the native library; in device mode the current image pair is passed
	 * in with the call.
	 */
	public int getTransformations(double[] t1, double[] t2)
	{
		if (m_jawTrackingJNAInstance == null) return JT_ERROR_NOT_INITIALIZED;
		
		int status = 0;
		
		if ( m_pm3dapi == null)
		{
			status = JawTrackingJNALibrary.INSTANCE.get_transformations(m_jawTrackingJNAInstance, t1, t2);
		}
		else
		{
			byte[][] images = null;
			
			// The loop body runs at most three times: count is tested as 3, 2 and 1 before each
			// fetch, and the loop stops when the test sees 0 or a pair arrives.
			int count = 3;
			while ( images == null && count-- > 0)
			{
				images = m_pm3dapi.getJawTrackingPair();
			}
			
			if (images == null)
			{
				// Losing the device tears the wrapper down, so from then on every call returns
				// JT_ERROR_NOT_INITIALIZED; the 1 returned here has the same value as
				// JT_ERROR_COULD_NOT_CONNECT_TO_GRABBER.
				deinitialize();
				return 1;
			}
			
			status = JawTrackingJNALibrary.INSTANCE.get_transformations2(m_jawTrackingJNAInstance, t1, t2, images[0], images[1]);
		}
		
		return status;
	}
	
	
	
	public int setKalmanFilterParameters(double p0, double p1, double p2, double p3)
	{
		// The parameters are logged before the handle check, so they are printed even when the
		// call then fails.
		System.err.println("JawTrackingJNAWrapper:setKalmanFilterParameters: p0: " + p0 + " p1: " + p1 + " p2: " + p2 + " p3: " + p3 );
		if (m_jawTrackingJNAInstance == null) return JT_ERROR_NOT_INITIALIZED;
		return JawTrackingJNALibrary.INSTANCE.set_kalman_filter_parameters(m_jawTrackingJNAInstance, p0, p1, p2, p3);
	}
	
	/**
	 * JNA binds each method to the native function of the same name; every Pointer argument must
	 * be a handle returned by one of the two get_jaw_tracking_instance functions.
	 */
	public interface JawTrackingJNALibrary extends Library
	{
		JawTrackingJNALibrary INSTANCE = Native.loadLibrary(
				platformSpecificLibraryName, JawTrackingJNALibrary.class );
		
		Pointer get_jaw_tracking_instance(String patientMarkerType, int frameRate,  String configurationDataPath, int[] status);
		Pointer get_jaw_tracking_instance2(String patient_marker_type, int[] status);
		void set_marker_positions(Pointer jawTrackingJNAInstance, double[]p1, double[]p2);
		int get_transformations(Pointer jawTrackingJNAInstance, double[]p1, double[]p2);
		int get_transformations2(Pointer jawTrackingJNAInstance, double[]p1, double[]p2, byte[] i1, byte[] i2);
		void destroy_jaw_tracking_instance(Pointer jawTrackingJNAInstance);
		int update_cameras(Pointer jawTrackingJNAInstance);
		void get_camera_preview_images(Pointer jawTrackingJNAInstance, byte[] c1, byte[] c2);
		void get_camera_preview_image_size(Pointer jawTrackingJNAInstance, int[] s);
		int set_kalman_filter_parameters(Pointer jawTrackingJNAInstance, double p0, double p1, double p2, double p3);
		void set_camera_images(Pointer jawTrackingJNAInstance, byte[] c1, byte[] c2);
	}

}
