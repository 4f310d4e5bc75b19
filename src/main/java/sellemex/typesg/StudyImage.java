package sellemex.typesg;

import java.io.Serializable;

/**
 * Row linking an image to a study and its template slot.
 */
public class StudyImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_StudyID;
	private int m_TemplateImageID;
	private int m_ImageID;
	private int m_UpdatedBy;

	public StudyImage() {
	}

	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	public void setStudyID(int studyID) { m_StudyID = studyID; }
	public void setTemplateImageID(int id) { m_TemplateImageID = id; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
}
