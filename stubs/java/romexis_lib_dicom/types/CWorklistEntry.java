/* Stand-in: small replacement of the maker's romexis_lib_dicom library (DICOM files and services), written from its callers in this program. */
package romexis_lib_dicom.types;

import java.io.Serializable;

/**
 * An entry of a DICOM modality worklist: the study a capture is scheduled for.
 */
public class CWorklistEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String m_StudyInstanceUID;
	private final String m_AccessionNumber;

	public CWorklistEntry(String studyInstanceUID, String accessionNumber) {
		m_StudyInstanceUID = studyInstanceUID;
		m_AccessionNumber = accessionNumber;
	}

	public String getStudyInstanceUID() {
		return m_StudyInstanceUID;
	}

	public String getAccessionNumber() {
		return m_AccessionNumber;
	}
}
