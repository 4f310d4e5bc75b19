package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of an image's metadata.
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_ImageID;
	private int m_PatientID;
	private int m_OperatorID;
	private int m_UpdatedBy;
	private int m_ImageSource, m_ImageType, m_ImageSubType;
	private int m_ImageSize;
	private int m_PixelSize;
	private short m_BitDepth;
	private String m_ImageFormat;
	private int m_ImageDate, m_ImageTime;
	private int m_Status;

	public ImageInfo() {
	}

	public short getBitDepth() { return m_BitDepth; }
	public void setBitDepth(short depth) { m_BitDepth = depth; }
	/** "jpg", "tif" or "dcm". */
	public String getImageFormat() { return m_ImageFormat; }
	public void setImageFormat(String format) { m_ImageFormat = format; }
	public void setImageSize(int size) { m_ImageSize = size; }
	/** 0 unset. */
	public int getPatientID() { return m_PatientID; }
	public void setPatientID(int patientID) { m_PatientID = patientID; }
	public void setUpdatedBy(int personID) { m_UpdatedBy = personID; }
	public void setOperatorID(int personID) { m_OperatorID = personID; }
	/** Type of the device that captured the image (4 image-plate scanner). */
	public int getImageSource() { return m_ImageSource; }
	public void setImageSource(int source) { m_ImageSource = source; }
	public void setImageType(int type) { m_ImageType = type; }
	public void setImageSubType(int subType) { m_ImageSubType = subType; }
	/** 0 while the image is not stored. */
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	/** Pixel size in µm, 0 unknown. */
	public int getPixelSize() { return m_PixelSize; }
	public void setPixelSize(int size) { m_PixelSize = size; }
	/** yyyymmdd, 0 unset. */
	public int getImageDate() { return m_ImageDate; }
	public void setImageDate(int date) { m_ImageDate = date; }
	/** hhmmss. */
	public int getImageTime() { return m_ImageTime; }
	public void setImageTime(int time) { m_ImageTime = time; }
	/** 1 active, 2 inactive (deleted by the user). */
	public int getStatus() { return m_Status; }
	public void setStatus(int status) { m_Status = status; }
}
