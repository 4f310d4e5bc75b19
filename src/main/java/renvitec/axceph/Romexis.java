package renvitec.axceph;

import java.util.LinkedList;

import org.simpleframework.xml.ElementList;

/*
 * Start class of the XML structure
 */

public class Romexis {
	
	@ElementList(name = "documents", required = false)
	private LinkedList<AxDocument> documents;
	
	/**
	 * Only this constructor sets up an empty list. The other constructor and setDocuments keep the
	 * list they are given, null included.
	 */
	public Romexis() {
		super();
		documents = new LinkedList<AxDocument>();
	}
	
	public Romexis(LinkedList<AxDocument> documents) {
		super();
		this.documents = documents;
	}

	/**
	 * This fails if the documents list is null.
	 */
	public void addDocument(AxDocument document) {
		this.documents.add(document);
	}
	
	public LinkedList<AxDocument> getDocuments() {
		return documents;
	}

	public void setDocuments(LinkedList<AxDocument> documents) {
		this.documents = documents;
	}
	
	/*
	 * Returns the String that matches the Romexis XML structure. 
	 * Each document that belongs to the Romexis object is added to this string.
	 */
	public String getRomexisString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<Romexis>\n");  //Start Tag
		// With no documents the result is only the Romexis start and end tags.
		if ((documents != null) && (!documents.isEmpty())) {
			buffer.append("<documents>\n"); 
			for (AxDocument doc : documents) {
				buffer.append(doc.getDocumentString());
			}  
			buffer.append("</documents>\n"); 
		}
		buffer.append("</Romexis>\n");  //EndTag

		
		return buffer.toString();
	}
	
    
}
