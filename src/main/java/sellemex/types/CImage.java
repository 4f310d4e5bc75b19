package sellemex.types;

import java.io.Serializable;
import java.util.LinkedList;

import romexis_lib_base.tools.RxTimeTools;

import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImageParam;

/**
 * A stored image: its ImageInfo row, the encoded image data, its typed attributes (2 comment,
 * 19 RFID, 20 pixel size, 23 operator, 50 pregnant, 600/601 width/height) and device parameters.
 */
@SuppressWarnings("serial")
public class CImage implements Serializable {

    private ImageInfo m_ImageInfo;

    /**
     * Encoded image data (the file as stored), or null when not loaded.
     */
    private byte[] m_ImageData;

    private LinkedList<ImageAttrib> m_Attribs = new LinkedList<ImageAttrib>();

    private LinkedList<ImageParam> m_ImageParams;

    public CImage(ImageInfo imageInfo, byte[] imageData) {
        m_ImageInfo = imageInfo;
        m_ImageData = imageData;
    }

    public ImageInfo getImageInfo() {
        return m_ImageInfo;
    }

    public byte[] getImageData() {
        return m_ImageData;
    }

    /**
     * Drops the encoded data once it is decoded and no longer needed.
     */
    void releaseImageData() {
        m_ImageData = null;
    }

    public int getImageID() {
        return m_ImageInfo.getImageID();
    }

    /**
     * Date and time of the image as "yyyy-mm-dd hh:mm", or "" when the date is not set.
     */
    public String getImageDateTime() {
        if (m_ImageInfo.getImageDate() == 0)
            return "";
        int time = m_ImageInfo.getImageTime();
        return RxTimeTools.formatDate(m_ImageInfo.getImageDate())
                + String.format(" %02d:%02d", time / 10000, time / 100 % 100);
    }

    /**
     * Size of one pixel in mm, 0 if unknown.
     */
    public double getCalibScale() {
        return m_ImageInfo.getPixelSize() / 1000.0;
    }

    /**
     * All attributes of the image.
     */
    public LinkedList<ImageAttrib> getAttribs() {
        return m_Attribs;
    }

    /**
     * The attribute of the given type, or null.
     */
    public ImageAttrib getAttrib(int type) {
        for (ImageAttrib a : m_Attribs) {
            if (a.getAttribType() == type)
                return a;
        }
        return null;
    }

    /**
     * The string value of the attribute of the given type, or null.
     */
    public String getStringAttrib(int type) {
        ImageAttrib a = getAttrib(type);
        return a == null ? null : a.getStringValue();
    }

    /**
     * Replaces the attribute of the same type, or adds it.
     */
    public void replaceAttribute(ImageAttrib attrib) {
        ImageAttrib old = getAttrib(attrib.getAttribType());
        if (old != null)
            m_Attribs.set(m_Attribs.indexOf(old), attrib);
        else
            m_Attribs.add(attrib);
    }

    public void replaceAttribute(int type, int value) {
        attribOfType(type).setIntValue(value);
    }

    /**
     * A decimal value is kept as text.
     */
    public void replaceAttribute(int type, double value) {
        attribOfType(type).setStringValue(Double.toString(value));
    }

    public void replaceAttribute(int type, String value) {
        attribOfType(type).setStringValue(value);
    }

    /*
     * The attribute of the given type; a new one is added if the image has none.
     */
    private ImageAttrib attribOfType(int type) {
        ImageAttrib a = getAttrib(type);
        if (a == null) {
            a = new ImageAttrib();
            a.setAttribType(type);
            a.setImageID(getImageID());
            m_Attribs.add(a);
        }
        return a;
    }

    public LinkedList<ImageParam> getImageParams() {
        return m_ImageParams;
    }

    public void setImageParams(LinkedList<ImageParam> imageParams) {
        m_ImageParams = imageParams;
    }
}
