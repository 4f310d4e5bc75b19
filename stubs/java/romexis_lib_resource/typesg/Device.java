/* Stand-in: small replacement of the maker's romexis_lib_resource library, written from its callers in this program. */
package romexis_lib_resource.typesg;

import java.io.Serializable;

/**
 * Row of an imaging device.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private int m_DeviceID;
	private String m_DeviceName;

	public int getDeviceID() { return m_DeviceID; }
	public void setDeviceID(int deviceID) { m_DeviceID = deviceID; }
	public String getDeviceName() { return m_DeviceName; }
	public void setDeviceName(String deviceName) { m_DeviceName = deviceName; }
}
