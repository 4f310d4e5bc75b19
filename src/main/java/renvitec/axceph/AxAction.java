package renvitec.axceph;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Class that is a AxAction objects that is passed to AxCeph.
 */
@Root(name="Action")
public class AxAction extends CephXmlElement 
{
	public static final String COMMAND_RUN = "run";
	public static final String COMMAND_OPEN = "open";
	public static final String COMMAND_NEW = "new";

	@Attribute(name="command")
	private String command;
	
	@Element(name="targetfilename", required=false)
	private String targetFileName;
	
	public AxAction()
	{
	}
	
	/**
	 * Constructor
	 * 
	 * @param command Specified action for AxCeph
	 * @param targetFileName Optional. Used when "command" is set to "open".
	 */
	public AxAction(String command, String targetFileName)
	{
		this.command = command;
		this.targetFileName = targetFileName;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}
	
	/**
	 * Get AxAction object as string. Used in AxCeph.getAxCephString to generate to complete XML.
	 * 
	 * @return
	 */
	public String getActionString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<action command=\"" + validateElement(command) + "\">\n");
		stringBuffer.append("<targetfilename>" + validateElement(targetFileName) + "</targetfilename>\n");
		stringBuffer.append("</action>\n");
		
		return stringBuffer.toString();
	}
}
