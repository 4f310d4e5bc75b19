package sellemex.types;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * An imaging template: the image slots a study is to fill.
 */
@SuppressWarnings("serial")
public class CTemplate implements Serializable {

    private LinkedList<CTemplateImage> m_CTemplateImages;

    public CTemplate(LinkedList<CTemplateImage> cTemplateImages) {
        m_CTemplateImages = cTemplateImages;
    }

    /**
     * Returns the template's image slots, or null if it has none.
     */
    public LinkedList<CTemplateImage> getCTemplateImages() {
        return m_CTemplateImages;
    }
}
