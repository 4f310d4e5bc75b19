package sellemex.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import romexis_lib_resource.types.CPatient;

import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CImagingPlan;
import sellemex.types.CStudy;
import sellemex.types.CTransferImage;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.PlanImage;
import sellemex.typesg.Study;
import sellemex.typesg.StudyImage;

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
}
