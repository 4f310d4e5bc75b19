package renvitec.axceph;

import java.util.LinkedList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This is list that contains AxFile objects that are indented to be processed by AxCeph.
 */
@Root(name="document")
public class AxDocument extends CephXmlElement
{
	public static final String DOCUMENT_TYPE_IMAGE = "image";
	public static final String DOCUMENT_TYPE_ANALYSIS = "analysis";
	public static final String DOCUMENT_TYPE_SUPERIMPOSITION = "superimposition";
	public static final String DOCUMENT_TYPE_VTO = "vto";
	
	@Attribute(name="id", empty="")
	private String identifier = "";
	
	@Attribute(name="docType", empty="", required=false)
	private String docType = "";
	
	@ElementList(name="files", required=false)
	private LinkedList<AxFile> files;

	/**
	 * Constructor. Initializes list of files.
	 */
	public AxDocument() 
	{
		this.files = new LinkedList<AxFile>();
	}
	
	/**
	 * Constructor
	 * 
	 * @param identifier
	 * @param docType
	 * @param files
	 */
	public AxDocument(String identifier, String docType, LinkedList<AxFile> files)
	{
		this.identifier = identifier;
		this.docType = docType;
		this.files = files;
	}
	
	/**
	 * Adds a AxFile object to this list.
	 * 
	 * @param file Objects that is to be added to list.
	 */
	public void addFile(AxFile file)
	{
		this.files.add(file);
	}

	public String getId() {
		return identifier;
	}

	public void setId(String identifier) {
		this.identifier = identifier;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public LinkedList<AxFile> getFiles() {
		return files;
	}

	public void setFiles(LinkedList<AxFile> files) {
		this.files = files;
	}
	
	/**
	 * Gets a subset of files that are identified by given fileType. If asked 
	 * "image" it would return all the image files.
	 * 
	 * @param fileType The file type that user wants to get. E.g. image, analysis or superimposition.
	 * @return A list containing files of specified type
	 */
	public LinkedList<AxFile> getFilesByFileType(String fileType)
	{
		LinkedList<AxFile> ret = new LinkedList<AxFile>();
		
		for (AxFile file : this.files)
		{
			if (file.getFileType().equalsIgnoreCase(fileType))
				ret.add(file);
		}
		
		return ret;
	}
	
	/**
	 * Get AxDocument object as string. Used in AxCeph.getAxCephString to generate to complete XML.
	 * 
	 * @return
	 */
	public String getDocumentString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<document " + "id=\"" + validateElement(this.identifier) + "\"" +
								" docType=\"" + validateElement(this.docType) + "\"" + ">\n");
		stringBuffer.append("<files>\n");
		for (AxFile file : this.files)
		{
			stringBuffer.append(file.getFileString());
		}
		stringBuffer.append("</files>\n");
		stringBuffer.append("</document>\n");
		
		return stringBuffer.toString();
	}
}
