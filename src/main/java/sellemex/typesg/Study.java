/*
 * Serializable holder of one study's id, instance UID, accession number, and study date and time,
 * with setters for the patient and updater ids.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of an imaging study.
 */
public class Study implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_StudyID;
	private int m_PatientID;
	private int m_UpdatedBy;
	private String m_StudyInstanceUID;
	private String m_AccessionNumber;
	/**
	 * Date and time are separate ints, 0 until set; their encoding is not fixed here, so ordering
	 * studies by time needs both fields.
	 */
	private int m_StudyDate, m_StudyTime;

	/** 0 while the study is not stored. */
	public int getStudyID() { return m_StudyID; }
	public void setStudyID(int studyID) { m_StudyID = studyID; }
	public String getStudyInstanceUID() { return m_StudyInstanceUID; }
	public void setStudyInstanceUID(String uid) { m_StudyInstanceUID = uid; }
	public String getAccessionNumber() { return m_AccessionNumber; }
	public void setAccessionNumber(String number) { m_AccessionNumber = number; }
	/** 0 unset. */
	public int getStudyDate() { return m_StudyDate; }
	public void setStudyDate(int date) { m_StudyDate = date; }
	public int getStudyTime() { return m_StudyTime; }
	public void setStudyTime(int time) { m_StudyTime = time; }
	public void setPatientID(int patientID) { m_PatientID = patientID; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
}
