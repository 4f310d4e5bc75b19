/*
 * Wraps one DicomAe in a serializable holder, keeping the reference passed to the constructor.
 */
package sellemex.types;

import java.io.Serializable;

import sellemex.typesg.DicomAe;

/**
 * A configured DICOM application entity.
 */
public class CDicomAe implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned once, at construction.
	 */
	private final DicomAe m_DicomAe;

	public CDicomAe(DicomAe dicomAe) {
		m_DicomAe = dicomAe;
	}
}
