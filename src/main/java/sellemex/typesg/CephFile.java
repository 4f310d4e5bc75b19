package sellemex.typesg;

import java.io.Serializable;

/**
 * Row of a file of a document the cephalometric-analysis program returned, kept with the patient.
 * A picture is stored as an image of the patient and referred to by its image id; any other file
 * holds its data here.
 */
public class CephFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_FileID;
	private int m_PatientID;
	private String m_DocumentID;
	private String m_DocType;
	private String m_FileName;
	private String m_FileType;
	private String m_DateCreated;
	private String m_RefID;
	private int m_ImageID;
	private byte[] m_Data;

	/** 0 while the row is not stored. */
	public void setFileID(int fileID) { m_FileID = fileID; }
	/** 0 unset. */
	public int getPatientID() { return m_PatientID; }
	public void setPatientID(int patientID) { m_PatientID = patientID; }
	public String getDocumentID() { return m_DocumentID; }
	public void setDocumentID(String documentID) { m_DocumentID = documentID; }
	public String getDocType() { return m_DocType; }
	public void setDocType(String docType) { m_DocType = docType; }
	public String getFileName() { return m_FileName; }
	public void setFileName(String fileName) { m_FileName = fileName; }
	public String getFileType() { return m_FileType; }
	public void setFileType(String fileType) { m_FileType = fileType; }
	public String getDateCreated() { return m_DateCreated; }
	public void setDateCreated(String dateCreated) { m_DateCreated = dateCreated; }
	public String getRefID() { return m_RefID; }
	public void setRefID(String refID) { m_RefID = refID; }
	/** The stored image holding the file's data, 0 if the data is held here. */
	public int getImageID() { return m_ImageID; }
	public void setImageID(int imageID) { m_ImageID = imageID; }
	public byte[] getData() { return m_Data; }
	public void setData(byte[] data) { m_Data = data; }
}
