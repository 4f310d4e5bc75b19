/*
 * Models one file entry of the XML structure. Simple XML annotations map its seven string fields
 * to child elements of a file element when parsing, and getFileString writes the same elements
 * back by hand. getFileTypeSuffix maps the file type to an extension, and takes the extension from
 * the file name for images and export reports, with getSuffixFromFilename handling the image case.
 */
package renvitec.axceph;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="file")
public class AxFile extends CephXmlElement {
	//Files attributes
	public static final String FILE_TYPE_IMAGE 				= "image";
	public static final String FILE_TYPE_ANALYSIS 			= "analysis";
	public static final String FILE_TYPE_SUPERIMPOSITION 	= "superimposition";
	public static final String FILE_TYPE_PREVIEW 			= "preview";	
	public static final String FILE_TYPE_EXPORT_REPORT 		= "exportreport";
	public static final String FILE_TYPE_VTO 				= "vto";
	public static final String FILE_TYPE_VTO_PREDICTION		= "vtoprediction";
	
	/**
	 * Several types share one extension: png serves image, export report and VTO prediction, and
	 * emf serves both preview and export report.
	 */
	public static final String FILE_SUFFIX_IMAGE 			= "png";	
	public static final String FILE_SUFFIX_ANALYSIS 		= "acx";	
	public static final String FILE_SUFFIX_SUPERIMPOSITION 	= "acxs";
	public static final String FILE_SUFFIX_PREVIEW 			= "emf";
	public static final String FILE_SUFFIX_EXPORTREPORT_PDF	= "pdf";
	public static final String FILE_SUFFIX_EXPORTREPORT_EMF	= "emf";
	public static final String FILE_SUFFIX_EXPORTREPORT_PNG	= "png";
	public static final String FILE_SUFFIX_VTO 				= "acxvto";
	public static final String FILE_SUFFIX_VTO_PREDICTION 	= "png";
	
	/**
	 * Simple requires the elements not marked required = false when it parses a file element; any
	 * of the others that are absent keep their empty-string defaults.
	 */
	@Element(name = "filename")
	private String fileName = "";

	@Element(name = "filetype")
	private String fileType = "";

	@Element(name = "datecreated")
	private String dateCreated = "";

	@Element(name = "refID", required = false)
	private String refID = "";
	
	@Element(name = "calibration", required = false)
	private String calibration = "";
	
	@Element(name = "stageID", required = false)
	private String stageID = "";
	
	@Element(name = "stagedate", required = false)
	private String stageDate = "";
		
	public AxFile() {
		super();
	}

	/**
	 * Calibration, stageID and stageDate stay at their empty-string defaults.
	 */
	public AxFile(String fileName, String fileType, String dateCreated, String refID) {
		super();
		this.fileName = fileName;
		this.fileType = fileType;
		this.dateCreated = dateCreated;
		this.refID = refID;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}
	
	/**
	 * fileType must not be null here, or the first equalsIgnoreCase call throws
	 * NullPointerException. Every check ignores case, so a type of "Analysis" gives "acx". The
	 * type names differ, so at most one branch matches. A type with no branch, such as preview,
	 * returns an empty string.
	 */
	public String getFileTypeSuffix() {
		String suffix = "";
		
		if (fileType.equalsIgnoreCase(FILE_TYPE_IMAGE)) {
			suffix = getSuffixFromFilename();
		}
		
		if (fileType.equalsIgnoreCase(FILE_TYPE_ANALYSIS)) {
			suffix = FILE_SUFFIX_ANALYSIS;
		}
		
		if (fileType.equalsIgnoreCase(FILE_TYPE_SUPERIMPOSITION)) {
			suffix = FILE_SUFFIX_SUPERIMPOSITION;
		}
		// The lowercased file name's ending is tested in the order emf, pdf, png. If none of these
		// match, the suffix stays empty.
		if (fileType.equalsIgnoreCase(FILE_TYPE_EXPORT_REPORT)) {
			if (fileName.toLowerCase().endsWith(FILE_SUFFIX_EXPORTREPORT_EMF))
				suffix = FILE_SUFFIX_EXPORTREPORT_EMF;
			else if (fileName.toLowerCase().endsWith(FILE_SUFFIX_EXPORTREPORT_PDF))
				suffix = FILE_SUFFIX_EXPORTREPORT_PDF;
			else if (fileName.toLowerCase().endsWith(FILE_SUFFIX_EXPORTREPORT_PNG))
				suffix = FILE_SUFFIX_EXPORTREPORT_PNG;
		}
		
		if (fileType.equalsIgnoreCase(FILE_TYPE_VTO)) {
			suffix = FILE_SUFFIX_VTO;
		}
		
		if (fileType.equalsIgnoreCase(FILE_TYPE_VTO_PREDICTION)) {
			suffix = FILE_SUFFIX_VTO_PREDICTION;
		}
		
		return suffix;
	}
	
	/**
	 * Returns the lowercased text after the last character with code 46, or an empty string when
	 * that character ends the name. When the character is absent, the whole lowercased name is
	 * returned. A null or empty name gives an empty string.
	 */
	private String getSuffixFromFilename() {		
		String suffix = "";
		if ((fileName != null) && (!fileName.isEmpty())) {
			int lastIndexOf = fileName.lastIndexOf(46);
			
			if (lastIndexOf < fileName.length()){
				if (lastIndexOf >= 0) {
					suffix = fileName.substring(lastIndexOf + 1, fileName.length());
				} else {
					// For example, a name "SCAN" that lacks the character yields "scan".
					suffix = fileName;
				}
			}
		}
		return suffix.toLowerCase();
    }

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getRefID() {
		return refID;
	}

	public void setRefID(String refID) {
		this.refID = refID;
	}

	public String getCalibration() {
		return calibration;
	}

	public void setCalibration(String calibration) {
		this.calibration = calibration;
	}

	public String getStageID() {
		return stageID;
	}

	public void setStageID(String stageID) {
		this.stageID = stageID;
	}

	public String getStagedate() {
		return stageDate;
	}

	public void setStagedate(String stagedate) {
		this.stageDate = stagedate;
	}

	/**
	 * Builds the file XML by hand in the same element order as the annotated fields, passing each
	 * value through the inherited validateElement.
	 */
	public String getFileString() {
		StringBuffer buffer = new StringBuffer();

		
		// An unset or empty stage date falls back to the creation date, so in that case the
		// stagedate element repeats the datecreated value. The stageDate field itself is left
		// unchanged.
		String stageDateValue = "";
		if (this.stageDate == null || this.stageDate.isEmpty()) {
			stageDateValue = validateElement(this.dateCreated);
		} else {
			stageDateValue = validateElement(this.stageDate);
		}	
		buffer.append("<file>\n");
		buffer.append("<filename>" + validateElement(this.fileName) + "</filename>\n");
		buffer.append("<filetype>" + validateElement(this.fileType) + "</filetype>\n");
		buffer.append("<datecreated>" + validateElement(this.dateCreated) + "</datecreated>\n");
		buffer.append("<refID>" + validateElement(this.refID) + "</refID>\n");
		buffer.append("<calibration>" + validateElement(this.calibration) + "</calibration>\n");
		buffer.append("<stageID>" + validateElement(this.stageID) + "</stageID>\n");
		buffer.append("<stagedate>" + stageDateValue + "</stagedate>\n");
		buffer.append("</file>\n");
		
		return buffer.toString();
	}	

}
