package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a configured DICOM application entity.
 */
public class DicomAe implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_AeID;

	public DicomAe() {
	}

	public int getAeID() { return m_AeID; }
	public void setAeID(int aeID) { m_AeID = aeID; }
}
