package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a patient's smile-design project. Its photos are stored images of the patient, linked
 * by SmileDesignImage rows.
 */
public class SmileDesignProject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ProjectID;
	private int m_PatientID;
	private String m_ProjectName;
	private int m_AssignedImageID;
	private int m_UpdatedBy;

	public SmileDesignProject() {
	}

	public SmileDesignProject(SmileDesignProject p) {
		m_ProjectID = p.m_ProjectID;
		m_PatientID = p.m_PatientID;
		m_ProjectName = p.m_ProjectName;
		m_AssignedImageID = p.m_AssignedImageID;
		m_UpdatedBy = p.m_UpdatedBy;
	}

	/** 0 unset. */
	public int getProjectID() { return m_ProjectID; }
	public void setProjectID(int projectID) { m_ProjectID = projectID; }
	/** 0 unset. */
	public int getPatientID() { return m_PatientID; }
	public void setPatientID(int patientID) { m_PatientID = patientID; }
	public String getProjectName() { return m_ProjectName; }
	public void setProjectName(String name) { m_ProjectName = name; }
	/** Image id of the project's assigned photo, 0 none. */
	public int getAssignedImageID() { return m_AssignedImageID; }
	public void setAssignedImageID(int imageID) { m_AssignedImageID = imageID; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
}
