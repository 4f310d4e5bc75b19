/*
 * Carries one typed attribute of an image, with an int and a string value slot and the person id
 * of the last updater. It keeps no dirty flag, and the int value and updater can be set but are
 * not read back through any getter here.
 */
package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a typed image attribute (2 comment, 600/601 width/height, ...).
 */
public class ImageAttrib implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_AttribID;
	private int m_AttribType;
	private int m_ImageID;
	private int m_IntValue;
	private String m_StringValue;
	private int m_UpdatedBy;

	public ImageAttrib() {
	}

	/**
	 * Copies all six fields; the only object field is a String, so the copy shares nothing
	 * mutable.
	 */
	public ImageAttrib(ImageAttrib a) {
		m_AttribID = a.m_AttribID;
		m_AttribType = a.m_AttribType;
		m_ImageID = a.m_ImageID;
		m_IntValue = a.m_IntValue;
		m_StringValue = a.m_StringValue;
		m_UpdatedBy = a.m_UpdatedBy;
	}

	/** 0 while the row is not stored. */
	public int getAttribID() { return m_AttribID; }
	public void setAttribID(int attribID) { m_AttribID = attribID; }
	public int getAttribType() { return m_AttribType; }
	public void setAttribType(int type) { m_AttribType = type; }
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	public void setIntValue(int value) { m_IntValue = value; }
	public String getStringValue() { return m_StringValue; }
	public void setStringValue(String value) { m_StringValue = value; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
}
