/*
 * Holds a status stamp and writes it as a complete XML document with an XML declaration. By
 * default the stamp is the creation time in milliseconds since the epoch, as a decimal string.
 */
package renvitec.axceph;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "AxCephComData")
public class RxStatusXML implements IIntegrationXML {
	public static final String STATUS_XML = "status.xml";
	public static final long INTERVAL = 3000;
	public static final long TIMEOUT = 10000;
	
	@Element(name = "Status", required = false)
	private String status = new Date().getTime() + "";

	public String getStatus() {
	
		return status;
	}

	/**
	 * Throws NumberFormatException if setStatus stored text that is not a long.
	 */
	public long getStatusValue() {
		return Long.parseLong(status);
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void updateStatus() {
		this.status = Long.toString(new Date().getTime());
	}
	
	@Override
	public String generateXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buffer.append("<AxCephComData>\n");
		// The status is inserted without escaping.
		buffer.append("<Status>" + status + "</Status>\n");
		buffer.append("</AxCephComData>\n");
		
		return buffer.toString();
	}

}
