package renvitec.axceph;

/**
 * Base of the elements of the exchange XML with the cephalometric program.
 */
public abstract class CephXmlElement {

	/**
	 * The value as XML text: null gives "", and the XML special characters are escaped.
	 */
	protected String validateElement(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
