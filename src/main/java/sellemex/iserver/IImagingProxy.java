package sellemex.iserver;

import java.rmi.Remote;

import sellemex.types.CDicomAe;
import sellemex.typesg.DicomAe;

/**
 * Proxy of the imaging server.
 */
public interface IImagingProxy extends Remote {

	/** The DICOM AE with the id set in the example, or null. */
	public CDicomAe selectDicomAe(DicomAe example) throws Exception;
}
