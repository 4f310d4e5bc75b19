package sellemex.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import romexis_lib_resource.types.CPatient;

import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CTransferImage;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;

import sellemex.typesg.AbutmentLib;
import sellemex.typesg.ImplantLib;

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

	/* Placed implants of images */

	/**
	 * Stores a new placed implant (row, abutment, attributes) of the image whose id its row holds.
	 * The returned one has its ids, status 1 and updated date set.
	 */
	public sellemex.types.CImplant insertImplant(sellemex.types.CImplant implant) throws Exception;

	/** Replaces the stored implant with the id of the given one; returns it as stored. */
	public sellemex.types.CImplant updateImplant(sellemex.types.CImplant implant) throws Exception;

	/** The placed implants matching the image and implant id set in the example. */
	public LinkedList<sellemex.types.CImplant> selectImplants(sellemex.typesg.Implant example) throws Exception;
}
