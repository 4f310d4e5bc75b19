/* Stand-in: small replacement of the maker's romexis_lib_dicom library (DICOM files and services), written from its callers in this program. */
package romexis_lib_dicom.types;

/**
 * The data of a DICOM modality performed procedure step (MPPS). The program only passes it on.
 */
public class PerformedProcedureStep {
}
