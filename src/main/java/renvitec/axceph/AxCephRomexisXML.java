package renvitec.axceph;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import romexis_lib_base.tools.TxtEncrypter;

/**
 * This XML document describes how AxCeph will be called from Romexis.
 * It contains among other things information about AxCeph commands, AxCeph documents, Romexis images and 
 * patient data.
 */
@Namespace(reference="http://www.w3.org/2001/XMLSchema-instance", prefix="xsi")
@Root(name="AxCephRomexisData")
public class AxCephRomexisXML extends CephXmlElement implements IIntegrationXML 
{
	public static final String INTEGRATION_XML = "integration.xml";
	@Attribute(name="xsi:noNamespaceSchemaLocation", required=false)
	String schemaLocation = "AxCephRomexisData.xsd";
	@Attribute(required=false)
	String noNamespaceSchemaLocation;
	@Element(name="comID", required=false)
	private String comID = "";
	
	@Element(name="language", required=false)
	private String language = "";
	
	@Element(name="patient")
	private AxPatient patient = new AxPatient();
	
	@Element(name="AxCeph")
	private AxCeph axCeph = new AxCeph();
	
	@Element(name="Romexis")
	private Romexis romexis = new Romexis();
	
	public String getComID() {
		return comID;
	}

	public void setComID(String comID) {
		this.comID = comID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public AxPatient getPatient() {
		return patient;
	}

	public void setPatient(AxPatient patient) {
		this.patient = patient;
	}

	public AxCeph getAxCeph() {
		return axCeph;
	}

	public void setAxCeph(AxCeph axCeph) {
		this.axCeph = axCeph;
	}

	public Romexis getRomexis() {
		return romexis;
	}

	public void setRomexis(Romexis romexis) {
		this.romexis = romexis;
	}
	
	@Override
	public String generateXML()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		stringBuffer.append("<AxCephRomexisData" + " " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + " " + "xsi:noNamespaceSchemaLocation=\"AxCephRomexisData.xsd\"" + ">\n");
		stringBuffer.append("<comID>" + validateElement(this.comID) + "</comID>\n");
		stringBuffer.append("<language>" + validateElement(this.language) + "</language>\n");
		stringBuffer.append(this.patient.getPatientString());
		stringBuffer.append(this.axCeph.getAxCephString());
		stringBuffer.append(this.romexis.getRomexisString());
		stringBuffer.append("</AxCephRomexisData>\n");
		
		return stringBuffer.toString();
	}
	
	public static String GeneratePassPhrase()
	{
		Calendar c = Calendar.getInstance();
		String plainTextPassphrase = "VENDORPW";
		String encryptionKey = "AES_KEY_16_BYTES";
		
		String dateDay = "" + c.get(Calendar.DATE);
		String dateMonth = "" + (c.get(Calendar.MONTH) + 1);
		String dateYear = "" + c.get(Calendar.YEAR);
		
		// Add 0-character in front of 1-digit numbers.
		if (dateDay.length() < 2)
			dateDay = "0" + dateDay;
		if (dateMonth.length() < 2)
			dateMonth = "0" + dateMonth;
		
		// Concatenate date as a string.
		String dateWithKey = dateDay + dateMonth + dateYear + plainTextPassphrase;

		String passPhrase = "";
		
		try
		{
			// Encrypt plainText string with AES encryption
			passPhrase = TxtEncrypter.encryptUsingAES(encryptionKey.getBytes("UTF-8"), dateWithKey.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException ex) 
		{
			ex.printStackTrace(System.out);
		}
		catch (Exception e) 
		{
			e.printStackTrace(System.out);
		}
		
		return passPhrase;
	}
}
