package sellemex.typesg;

import java.io.Serializable;

/**
 * Row linking an image to an imaging plan.
 */
public class PlanImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_PlanImageID;
	private int m_PlanID;
	private int m_TemplateImageID;
	private int m_ImageID;

	public PlanImage() {
	}

	public PlanImage(PlanImage p) {
		m_PlanImageID = p.m_PlanImageID;
		m_PlanID = p.m_PlanID;
		m_TemplateImageID = p.m_TemplateImageID;
		m_ImageID = p.m_ImageID;
	}

	/** 0 while the image is not taken. */
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	public int getPlanImageID() { return m_PlanImageID; }
	public void setPlanImageID(int planImageID) { m_PlanImageID = planImageID; }
	/** 0 unset. */
	public int getPlanID() { return m_PlanID; }
	public void setPlanID(int planID) { m_PlanID = planID; }
	/** The template slot the image is taken for. */
	public int getTemplateImageID() { return m_TemplateImageID; }
	public void setTemplateImageID(int id) { m_TemplateImageID = id; }
}
