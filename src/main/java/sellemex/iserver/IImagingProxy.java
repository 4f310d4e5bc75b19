package sellemex.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import sellemex.types.CDicomAe;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImplantLib;

/**
 * Proxy of the imaging server.
 */
public interface IImagingProxy extends Remote {

	/** The DICOM AE with the id set in the example, or null. */
	public CDicomAe selectDicomAe(DicomAe example) throws Exception;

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
}
