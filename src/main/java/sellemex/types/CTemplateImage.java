package sellemex.types;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * One image slot of a template, with the study images taken for it.
 */
@SuppressWarnings("serial")
public class CTemplateImage implements Serializable {

    private int m_TemplateImageID;

    private LinkedList<CStudyImage> m_CStudyImages;

    public CTemplateImage(int templateImageID) {
        m_TemplateImageID = templateImageID;
    }

    public int getTemplateImageID() {
        return m_TemplateImageID;
    }

    /**
     * Returns the study images of this slot, or null if none was added.
     */
    public LinkedList<CStudyImage> getCStudyImages() {
        return m_CStudyImages;
    }

    public void addCStudyImage(CStudyImage cStudyImage) {
        if (m_CStudyImages == null) {
            m_CStudyImages = new LinkedList<CStudyImage>();
        }
        m_CStudyImages.add(cStudyImage);
    }
}
