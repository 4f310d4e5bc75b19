package sellemex.types;

import java.io.Serializable;

import sellemex.typesg.StudyImage;

/**
 * CStudyImage wrapper to StudyImage object access. Updates the in-memory
 * 
 * CImage and CDecodedImage references when setCDecodedImage call is executed.
 */

@SuppressWarnings("serial")
public class CStudyImage implements Serializable {
    /**
     * Database row representing a study image.
     */
    private StudyImage m_StudyImage;

    /**
     * CImage object wrapped inside the image.
     */
    private CImage m_CImage;

    /**
     * CDecodedImage reference to CDecodedImage object.
     */
    private transient CDecodedImage m_CDImage;

    /**
     * Private constructor to make default constructor non-accessible.
     */
    private CStudyImage() {
    }

    /**
     * @param studyImage
     */
    public CStudyImage(StudyImage studyImage) {
        m_StudyImage = studyImage;
    }

    /**
     * @param cImage
     */
    public void setCImage(CImage cImage) {
        m_CImage = cImage;
    }

    /**
     * Sets the CDecodedImage object and takes its CImage as the in-memory
     * 
     * image reference.
     * @param cDecodedImage
     */
    public void setCDecodedImage(CDecodedImage cDecodedImage) {
        // Get CImage and store it.
        m_CImage = cDecodedImage.getCImage();
        m_CDImage = cDecodedImage;

        // Link the CDecodedImage back to this study image.
        m_CDImage.setIsInStudy(this);
    }

    /**
     * Returns the database row representing the study image.
     * 
     * @return
     */
    public StudyImage getStudyImage() {
        return m_StudyImage;
    }

    /**
     * Sets the StudyImage object.
     * 
     */
    public void setStudyImage(StudyImage studyImage) {
        m_StudyImage = studyImage;
    }

    /**
     * Returns the CDecodedImage object.
     * 
     * @return
     */
    public CDecodedImage getCDecodedImage() {
        return m_CDImage;
    }
}
