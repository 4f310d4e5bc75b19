package renvitec.axceph;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * AxCeph class that contains list of AxDocument objects.
 */
public class AxCeph 
{
	@Element(required=false)
	private AxAction action;
	
	@ElementList(name="documents", required=false)
	private List<AxDocument> documents;
	
	public AxCeph()
	{
		// For example action is not necessary if input files are not send for processing.
		// documents is list of AxDocument objects, and it has to be initialized.
		this.documents = new LinkedList<AxDocument>();
	}
	
	/**
	 * Constructor
	 * 
	 * @param action
	 * @param documents
	 */
	public AxCeph(AxAction action, List<AxDocument> documents)
	{
		this.action = action;
		this.documents = documents;
	}
	
	/**
	 * Adds a AxDocument object to this AxCeph list.
	 * 
	 * @param document AxDocument to add.
	 */
	public void addDocument(AxDocument document)
	{
		this.documents.add(document);
	}

	public AxAction getAction() {
		return action;
	}

	public void setAction(AxAction action) {
		this.action = action;
	}

	public List<AxDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(List<AxDocument> documents) {
		this.documents = documents;
	}
	
	/**
	 * Gets this AxCeph object as XML string. This string is used in AxCephRomexisXML object.
	 * 
	 * @return XML string.
	 */
	public String getAxCephString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<AxCeph>\n");
		if (this.action != null)
			stringBuffer.append(this.action.getActionString());
		
		if (this.documents != null && !documents.isEmpty())
		{
			stringBuffer.append("<documents>\n");
			for (AxDocument document : this.documents)
				stringBuffer.append(document.getDocumentString());
			stringBuffer.append("</documents>\n");
		}
		
		stringBuffer.append("</AxCeph>\n");
		return stringBuffer.toString();
	}
}
