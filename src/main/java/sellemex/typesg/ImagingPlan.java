package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of an imaging plan.
 */
public class ImagingPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_StudyID;
	private int m_HistoryID;
	private int m_UpdatedBy;
	private int m_UpdatedDate, m_UpdatedTime;

	public ImagingPlan() {
	}

	public ImagingPlan(ImagingPlan p) {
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
	public void setStudyID(int studyID) { m_StudyID = studyID; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
	public int getHistoryID() { return m_HistoryID; }
	public void setHistoryID(int historyID) { m_HistoryID = historyID; }
}
