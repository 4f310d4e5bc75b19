package sellemex.types;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import sellemex.typesg.Study;

/**
 * CStudy wrapper to Study object access. Also contains the Study's
 * 
 * CTemplate.
 */

@SuppressWarnings("serial")
public class CStudy implements Serializable {
    /**
     * Database row representing a Study instance.
     */
    private Study m_Study;

    /**
     * CTemplate object.
     */
    private CTemplate m_CTemplate;

    /**
     * Private constructor to make default constructor non-accessible.
     */
    private CStudy() {
    }

    /**
     * @param study
     * @param cTemplate
     */
    public CStudy(Study study, CTemplate cTemplate) {
        m_Study = study;
        m_CTemplate = cTemplate;
    }

    /**
     * Returns the CTemplate object.
     * 
     * @return
     */
    public CTemplate getCTemplate() {
        return m_CTemplate;
    }

    /**
     * Returns the study ID.
     * 
     * @return
     */
    public int getStudyID() {
        int id = 0;

        if (m_Study != null) {
            id = m_Study.getStudyID();
        }

        return id;
    }

    /**
     * Returns the Study object.
     * 
     * @return
     */
    public Study getStudy() {
        return m_Study;
    }

    /**
     * Sets the Study object.
     * 
     */
    public void setStudy(Study study) {
        m_Study = study;
    }

    /**
     * Returns all images in the study.
     * 
     * @return
     */
    public LinkedList<CTemplateImage> getCTemplateImages() {
        if (m_CTemplate == null) {
            return new LinkedList<CTemplateImage>();
        } else {
            return m_CTemplate.getCTemplateImages();
        }
    }

    /**
     * Finds an image based on given image ID.
     * 
     * @param imageID
     * @return
     */
    public CStudyImage findImageByID(int imageID) {
        // Ask for all the template images.
        if (m_CTemplate == null)
            return null;

        LinkedList<CTemplateImage> cTemplateImages = m_CTemplate.getCTemplateImages();

        if (cTemplateImages == null)
            return null;

        // Iterate through the images.
        Iterator<CTemplateImage> iterator = cTemplateImages.iterator();

        while (iterator.hasNext()) {
            // Ask for all the currently available images for this template
            // image.
            CTemplateImage cTemplateImage = iterator.next();

            LinkedList<CStudyImage> cStudyImages = cTemplateImage.getCStudyImages();

            if (cStudyImages == null) {
                // There weren't any currently available images for this
                // template image.
                // Next please.
                continue;
            }

            // Iterate through the study images.
            Iterator<CStudyImage> iterator2 = cStudyImages.iterator();

            while (iterator2.hasNext()) {
                // Ask image ID from the StudyImage.
                CStudyImage cStudyImage = iterator2.next();

                int imgID = cStudyImage.getStudyImage().getImageID();

                // image ID match?
                if (imgID == imageID)
                    return cStudyImage;
            }
        }

        return null;
    }
}
