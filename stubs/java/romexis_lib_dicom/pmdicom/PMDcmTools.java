/* Stand-in: small replacement of the maker's romexis_lib_dicom library (DICOM files and services), written from its callers in this program. */
package romexis_lib_dicom.pmdicom;

import java.net.InetAddress;
import java.net.UnknownHostException;

import romexis_lib_dicom.types.CWorklistEntry;
import sellemex.types.CImage;

/**
 * Adds DICOM data to an image as attributes, which DcmImage writes into its DICOM files.
 */
public class PMDcmTools {

	/** Attribute: accession number of the worklist entry the image was taken for. */
	public static final int ATTRIB_ACCESSION_NUMBER = 700;

	/** Attribute: name of the workstation that took the image. */
	public static final int ATTRIB_STATION_NAME = 701;

	public static void addWorklistInfo(CImage image, CWorklistEntry entry) {
		if (entry.getAccessionNumber() != null)
			image.replaceAttribute(ATTRIB_ACCESSION_NUMBER, entry.getAccessionNumber());
	}

	/** The station name is the host name of this computer. */
	public static void addWorkstationInfo(CImage image) {
		String name;
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			name = "localhost";
		}
		image.replaceAttribute(ATTRIB_STATION_NAME, name);
	}
}
