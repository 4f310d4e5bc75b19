package renvitec.axceph;

/**
 * A file of the exchange with the cephalometric program.
 */
public interface IIntegrationXML {

	/** The file's XML text. */
	public String generateXML();
}
