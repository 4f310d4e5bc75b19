/*
 * Holds one patient record. Simple XML reads it from a Patient element in which only NameOfPatient
 * is required, and getPatientString writes it back as XML by hand, passing each value through the
 * inherited validateElement. The date of birth is kept as a string but can only be set from an
 * int, so code that sets it through this class stores plain decimal digits.
 */
package renvitec.axceph;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Patient")
public class AxPatient extends CephXmlElement {
	@Element(name = "PIDOutside", required = false)
	private String PIDOutside = "";

	@Element(name = "NameOfPatient")
	private String NameOfPatient = "";

	@Element(name = "DateOfBirth", required = false)
	private String DateOfBirth = "";

	@Element(name = "Sex", required = false)
	private String Sex = "";

	@Element(name = "Description", required = false)
	private String Description = "";
	
	public AxPatient() {
		super();
	}
	
	/**
	 * The date of birth is stored as its decimal string, so 42 becomes "42" and a negative value
	 * keeps its minus sign.
	 */
	public AxPatient(String pidOutside, String nameOfPatient, int dateOfBirth, String sex, String description) {
		super();
		this.PIDOutside = pidOutside;
		this.NameOfPatient = nameOfPatient;
		this.DateOfBirth = Integer.toString(dateOfBirth);
		this.Sex = sex;
		this.Description = description;
	}

	public String getPIDOutside() {
		return PIDOutside;
	}

	public void setPIDOutside(String pidOutside) {
		this.PIDOutside = pidOutside;
	}

	public String getNameOfPatient() {
		return NameOfPatient;
	}

	public void setNameOfPatient(String nameOfPatient) {
		this.NameOfPatient = nameOfPatient;
	}

	/**
	 * Returns the string as stored. After parsing it can be any text, not only digits.
	 */
	public String getDateOfBirth() {		
		return DateOfBirth;
	}
	
	/**
	 * Same int-to-string conversion as the constructor, overwriting any parsed text.
	 */
	public void setDateOfBirth(int dateOfBirth) {
		this.DateOfBirth = Integer.toString(dateOfBirth);
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPatientString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<patient>\n");
		buffer.append("<PIDOutside>" + validateElement(this.PIDOutside) + "</PIDOutside>\n");
		buffer.append("<NameOfPatient>" + validateElement(this.NameOfPatient) + "</NameOfPatient>\n");
		buffer.append("<DateOfBirth>" + validateElement(this.DateOfBirth) + "</DateOfBirth>\n");
		buffer.append("<Sex>" + validateElement(this.Sex) + "</Sex>\n");
		buffer.append("<Description>" + validateElement(this.Description) + "</Description>\n");
		buffer.append("</patient>\n");
		
		return buffer.toString();
	}
	


}
