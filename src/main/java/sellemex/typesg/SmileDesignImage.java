package sellemex.typesg;

import java.io.Serializable;

/**
 * Row linking a stored image to a smile-design project: the image group it is in and its layer
 * type (0 frontal photo, else angled).
 */
public class SmileDesignImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ProjectID;
	private int m_ImageID;
	private int m_GroupNumber;
	private int m_LayerType;

	public SmileDesignImage() {
	}

	/** 0 unset. */
	public int getProjectID() { return m_ProjectID; }
	public void setProjectID(int projectID) { m_ProjectID = projectID; }
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	/** Image group, 0 the first. */
	public int getGroupNumber() { return m_GroupNumber; }
	public void setGroupNumber(int group) { m_GroupNumber = group; }
	public int getLayerType() { return m_LayerType; }
	public void setLayerType(int type) { m_LayerType = type; }
}
