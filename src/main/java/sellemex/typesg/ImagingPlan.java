/*
 * Serializable holder of one plan's ids and its last-update stamp, with a copy constructor for
 * working on a duplicate.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of an imaging plan.
 */
public class ImagingPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_PlanID;
	private int m_PatientID;
	private int m_TemplateID;
	private int m_StudyID;
	/**
	 * Id of a history entry; like every int field here, it is 0 until set.
	 */
	private int m_HistoryID;
	private int m_UpdatedBy;
	/**
	 * Date and time are kept in separate ints, and their encoding is not fixed in this class.
	 */
	private int m_UpdatedDate, m_UpdatedTime;

	public ImagingPlan() {
	}

	/**
	 * Copies every field of p; all of them are primitives, so later setter calls on the copy leave
	 * p unchanged. A null p throws NullPointerException.
	 */
	public ImagingPlan(ImagingPlan p) {
		m_PlanID = p.m_PlanID;
		m_PatientID = p.m_PatientID;
		m_TemplateID = p.m_TemplateID;
		m_StudyID = p.m_StudyID;
		m_HistoryID = p.m_HistoryID;
		m_UpdatedBy = p.m_UpdatedBy;
		m_UpdatedDate = p.m_UpdatedDate;
		m_UpdatedTime = p.m_UpdatedTime;
	}

	/** 0 while the plan is not stored. */
	public int getUpdatedDate() { return m_UpdatedDate; }
	public void setUpdatedDate(int date) { m_UpdatedDate = date; }
	public void setUpdatedTime(int time) { m_UpdatedTime = time; }
	/** 0 while the plan has no study. */
	public int getStudyID() { return m_StudyID; }
	public void setStudyID(int studyID) { m_StudyID = studyID; }
	public int getPlanID() { return m_PlanID; }
	public void setPlanID(int planID) { m_PlanID = planID; }
	/** 0 unset. */
	public int getPatientID() { return m_PatientID; }
	public void setPatientID(int patientID) { m_PatientID = patientID; }
	/** The template whose slots the plan's images fill. */
	public int getTemplateID() { return m_TemplateID; }
	public void setTemplateID(int templateID) { m_TemplateID = templateID; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
	public int getHistoryID() { return m_HistoryID; }
	public void setHistoryID(int historyID) { m_HistoryID = historyID; }
}
