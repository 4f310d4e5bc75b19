package sellemex.typesg;

import java.io.Serializable;

/**
 * Row linking an image to an imaging plan.
 */
public class PlanImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ImageID;

	public PlanImage() {
	}

	public PlanImage(PlanImage p) {
		m_ImageID = p.m_ImageID;
	}

	public void setImageID(int imageID) { m_ImageID = imageID; }
}
