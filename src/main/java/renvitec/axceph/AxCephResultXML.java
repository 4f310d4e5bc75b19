package renvitec.axceph;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Class that represents the result.xml output file Axceph returns when it has completed its transaction.
 */
@Root(name="AxCephComData")
public class AxCephResultXML implements IIntegrationXML
{
	public static final String RESULT_XML="result.xml";
	
	public static final int DATA_READY = 0;
	public static final int AXCEPH_BUSY = 1;
	public static final int ERROR_NO_DATA = 100;
	public static final int ERROR_PATIENT_DATA = 101;
	public static final int AXCEPH_PROCESS_ENDED = 402;
	public static final int AXCEPH_CANCEL_BY_USER = 403;
	public static final int RESULT_FILE_NOT_FOUND = 404;
	
	@Element(name="Command", required=false)
	private String command = "Result";
	
	@Element(name="ResultStatus")
	private String resultStatus = "1";
	
	@Element(name="ResultMessage")
	private String resultMessage = "Busy"; 
	
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getResultStatus() {
		return Integer.parseInt(resultStatus);
	}
	
	public boolean getResultStatusBoolean() {
		return "1".equals(resultStatus) ? true : false;
	}

	public void setResultStatus(int resultStatus) {
		this.resultStatus = Integer.toString(resultStatus);
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	@Override
	public String generateXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<AxCephComData>\n");
		sb.append("<Command>" + this.command + "</Command>\n");
		sb.append("<ResultStatus>" + this.resultStatus + "</ResultStatus>\n");
		sb.append("<ResultMessage>" + this.resultMessage + "</ResultMessage>\n");
		sb.append("</AxCephComData>\n");

		return sb.toString();
	}
}
