/* Stand-in: small replacement of the maker's romexis_lib_dicom library (DICOM files and services), written from its callers in this program. */
package romexis_lib_dicom.service;

/**
 * DICOM MPPS service user: the DIMSE commands it sends.
 */
public class DcmMppsScu {

	/** N-SET request: completes or updates a performed procedure step. */
	public static int N_SET = 0x0120;
}
