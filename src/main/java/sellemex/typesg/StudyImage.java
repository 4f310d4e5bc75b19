/*
 * Serializable link row that joins a stored image to a study and to the template slot it fills,
 * with its own id and an updater id.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row linking an image to a study and its template slot.
 */
public class StudyImage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Own id of the link row, separate from the study, slot and image ids it joins; 0 until set.
	 */
	private int m_StudyImageID;
	private int m_StudyID;
	private int m_TemplateImageID;
	private int m_ImageID;
	private int m_UpdatedBy;

	public StudyImage() {
	}

	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	public int getStudyImageID() { return m_StudyImageID; }
	public void setStudyImageID(int id) { m_StudyImageID = id; }
	public int getStudyID() { return m_StudyID; }
	public void setStudyID(int studyID) { m_StudyID = studyID; }
	public int getTemplateImageID() { return m_TemplateImageID; }
	public void setTemplateImageID(int id) { m_TemplateImageID = id; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
}
