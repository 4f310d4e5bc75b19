package sellemex.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import javax.vecmath.Point3d;

import romexis_lib_resource.types.CPatient;

import sellemex.types.CAnnotation;
import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CImagingPlan;
import sellemex.types.CImplant;
import sellemex.types.CStudy;
import sellemex.types.CTransferImage;
import sellemex.types.CView3d;
import sellemex.types.Record;
import sellemex.typesg.Abutment;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.Annotation;
import sellemex.typesg.CephFile;
import sellemex.typesg.DicomAe;
import sellemex.typesg.Image3d;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.Implant;
import sellemex.typesg.ImplantLib;
import sellemex.typesg.PlanImage;
import sellemex.typesg.SmileDesignImage;
import sellemex.typesg.SmileDesignProject;
import sellemex.typesg.Study;
import sellemex.typesg.StudyImage;
import sellemex.typesg.SurfaceOverlay;
import sellemex.typesg.View3d;

/**
 * Proxy of the imaging server.
 */
public interface IImagingProxy extends Remote {

	/** The DICOM AE with the id set in the example, or null. */
	public CDicomAe selectDicomAe(DicomAe example) throws Exception;

	/** Decodes image data of the given format ("jpg", "png", "tif", ...) into a picture. */
	public CTransferImage readAsTransferImage(byte[] data, String format) throws Exception;

	/**
	 * Stores a new image of the patient with its attributes and parameters. Returns it holding the
	 * data, with its id, date and time set. relatedImageID: image it derives from, or null.
	 */
	public CImage insertImage(CPatient patient, Integer relatedImageID, CImage cImage, byte[] data, int clientWsID,
			boolean threaded) throws Exception;

	/** oldAttrib null: stores newAttrib as a new row; else replaces the row of oldAttrib. Returns the stored row. */
	public ImageAttrib updateImageAttrib(ImageAttrib oldAttrib, ImageAttrib newAttrib) throws Exception;

	/** The images (row, attributes, parameters; no data) matching the patient and image id set in the example. */
	public LinkedList<CImage> selectImages(ImageInfo example) throws Exception;

	/** The image with its data, or null. */
	public CImage readImage(int imageID) throws Exception;

	/* Implant library */

	/** Stores a new library implant; the returned row has its id and status 1. */
	public ImplantLib insertLibraryImplant(ImplantLib implant) throws Exception;

	/** Replaces the stored row with the id of neu (status 3 marks it deleted). */
	public ImplantLib updateLibraryImplant(ImplantLib old, ImplantLib neu) throws Exception;

	/** Every library implant, deleted ones (status 3) included. */
	public LinkedList<ImplantLib> getLibraryImplants() throws Exception;

	/** Replaces the stored row with the id of neu (status 3 marks it deleted). */
	public AbutmentLib updateLibraryAbutment(AbutmentLib old, AbutmentLib neu) throws Exception;

	/** Every library abutment, deleted ones (status 3) included. */
	public LinkedList<AbutmentLib> getLibraryAbutments() throws Exception;

	/* Cephalometric exchange */

	/** Stores a file of a document the cephalometric program returned. Returns it with its id set. */
	public CephFile insertCephFile(CephFile file) throws Exception;

	/** The stored cephalometric files (with their data) matching the patient set in the example, in storing order. */
	public LinkedList<CephFile> selectCephFiles(CephFile example) throws Exception;
	// Smile design

	/** The smile-design projects matching the project and patient id set in the example. */
	public LinkedList<SmileDesignProject> selectSmileDesignProjects(SmileDesignProject example) throws Exception;

	/** Replaces the row of oldProject. Returns the stored row. */
	public SmileDesignProject updateSmileDesignProject(SmileDesignProject oldProject, SmileDesignProject newProject)
			throws Exception;

	/** The image links of the project set in the example, in stored order. */
	public LinkedList<SmileDesignImage> selectSmileDesignImages(SmileDesignImage example) throws Exception;

	/** Sets the status of the image (1 active, 2 inactive). Returns its row. */
	public ImageInfo updateImageStatus(int imageID, int status, int updatedBy) throws Exception;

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

	/* Placed implants of images */

	/**
	 * Stores a new placed implant (row, abutment, attributes) of the image whose id its row holds.
	 * The returned one has its ids, status 1 and updated date set.
	 */
	public CImplant insertImplant(CImplant implant) throws Exception;

	/** Replaces the stored implant with the id of the given one; returns it as stored. */
	public CImplant updateImplant(CImplant implant) throws Exception;

	/** The placed implants matching the image and implant id set in the example. */
	public LinkedList<CImplant> selectImplants(Implant example) throws Exception;

	// ---- imaging plans and studies (PSP capture) ----

	/** The imaging plans of the patient set in the example, titled by their template. */
	public LinkedList<CImagingPlan> selectImagingPlans(ImagingPlan example) throws Exception;

	/** The images of the plan set in the example, in the plan's order. */
	public LinkedList<PlanImage> selectPlanImages(PlanImage example) throws Exception;

	/**
	 * The plan's study (a new, unstored one while the plan has none) with the plan's template,
	 * whose slots hold the study's images.
	 */
	public CStudy readStudy(ImagingPlan plan) throws Exception;

	/** Replaces the row of oldImage. Returns the stored row. */
	public PlanImage updatePlanImage(PlanImage oldImage, PlanImage newImage) throws Exception;

	/** Replaces the row of oldPlan; the stored row gets the next history id. Returns it. */
	public ImagingPlan updateImagingPlan(ImagingPlan oldPlan, ImagingPlan newPlan) throws Exception;

	/** Stores a new study. Returns it with its id. */
	public Study insertStudy(Study study) throws Exception;

	/** Stores a new study image. Returns it with its id. */
	public StudyImage insertStudyImage(StudyImage studyImage) throws Exception;

	/* Jaw-motion recordings */

	/** Stores a new jaw-motion recording of the 3D image it names. Returns it with its id set. */
	public Record insertRecord(Record record) throws Exception;

	/* Surface scans: face scans of the patients and measurements on them */

	/** The face scans of the patient set in the example, each with its grid file as data. */
	public LinkedList<CImage> selectSurfaceImages(ImageInfo example) throws Exception;

	/** The PNG texture of the face scan, or null. */
	public byte[] readSurfaceTexture(int imageID) throws Exception;

	/** Stores a new annotation with its vertices. Returns it with its ids set. */
	public CAnnotation insertAnnotation(CAnnotation annotation) throws Exception;

	/* Abutments planned on 3D images, the images' panoramic curves */

	/** The abutments of the image (and abutment id) set in the example, deleted ones (status 3) included. */
	public LinkedList<Abutment> selectAbutments(Abutment example) throws Exception;

	/** Stores a new abutment of the image its row names. Returns it with its id, status 1 and updated date set. */
	public Abutment insertAbutment(Abutment abutment) throws Exception;

	/** Replaces the stored abutment of the same id (status 3 marks it deleted); returns it as stored. */
	public Abutment updateAbutment(Abutment abutment) throws Exception;

	/** The points (mm; x, y) of the image's panoramic curve, in order; empty if it has none. */
	public LinkedList<Point3d> selectPanoramicCurve(int imageID) throws Exception;
}
