package sellemex.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import sellemex.types.CAnnotation;
import sellemex.types.CDicomAe;
import sellemex.types.CView3d;
import sellemex.typesg.Annotation;
import sellemex.typesg.DicomAe;
import sellemex.typesg.Image3d;
import sellemex.typesg.SurfaceOverlay;
import sellemex.typesg.View3d;

/**
 * Proxy of the imaging server.
 */
public interface IImagingProxy extends Remote {

	/** The DICOM AE with the id set in the example, or null. */
	public CDicomAe selectDicomAe(DicomAe example) throws Exception;

	/* 3D planning: 3D images, their saved views, annotations (nerves, jaw markers) and surface overlays */

	/** The 3D images with the patient id (and image id) set in the example. */
	public LinkedList<Image3d> selectImages3d(Image3d example) throws Exception;

	/** The saved views, with their attributes, of the image (and view type) set in the example. */
	public LinkedList<CView3d> selectViews3d(View3d example) throws Exception;

	/** The annotations, with their vertices, of the image, type and status set in the example. */
	public LinkedList<CAnnotation> selectAnnotations(Annotation example) throws Exception;

	/** Replaces the stored annotation row of the same id (its vertices stay). */
	public Annotation updateAnnotation(Annotation annotation) throws Exception;

	/** The surface overlays of the image, overlay type and status set in the example. */
	public LinkedList<SurfaceOverlay> selectSurfaceOverlays(SurfaceOverlay example) throws Exception;

	/** Replaces the stored overlay row of the same id and sets its updated date and time. */
	public SurfaceOverlay updateSurfaceOverlay(SurfaceOverlay overlay) throws Exception;
}
