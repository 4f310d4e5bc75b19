/* Stand-in for the application server's resource service: devices and persons, kept in memory. */
package rxserver;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import romexis_lib_resource.iserver.IResourceProxy;
import romexis_lib_resource.types.CPatient;
import romexis_lib_resource.typesg.Device;
import romexis_lib_resource.typesg.Person;

public class ResourceProxyImpl implements IResourceProxy {

	private final LinkedList<Device> m_Devices = new LinkedList<Device>();
	private final LinkedList<Person> m_Persons = new LinkedList<Person>();
	private final LinkedList<CPatient> m_Patients = new LinkedList<CPatient>();

	public ResourceProxyImpl(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "devices")) {
			Device d = new Device();
			d.setDeviceID(Integer.parseInt(r[0]));
			d.setDeviceName(r[1]);
			m_Devices.add(d);
		}
		for (String[] r : SeedData.read(dataDir, "persons")) {
			Person p = new Person();
			p.setPersonID(Integer.parseInt(r[0]));
			p.setFirstName(r[1]);
			p.setLastName(r[2]);
			m_Persons.add(p);
			if (r[3].equals("patient"))
				m_Patients.add(new CPatient(p.getPersonID(), p.getFirstName(), p.getLastName()));
		}
	}

	public synchronized LinkedList<Device> getDevices(Device example) throws Exception {
		LinkedList<Device> result = new LinkedList<Device>();
		for (Device d : m_Devices) {
			if ((example.getDeviceID() == 0 || d.getDeviceID() == example.getDeviceID())
					&& (example.getDeviceName() == null || example.getDeviceName().equals(d.getDeviceName())))
				result.add(d);
		}
		return result;
	}

	public synchronized LinkedList<Person> selectPerson(Person example) throws Exception {
		LinkedList<Person> result = new LinkedList<Person>();
		for (Person p : m_Persons) {
			if ((example.getPersonID() == 0 || p.getPersonID() == example.getPersonID())
					&& (example.getFirstName() == null || example.getFirstName().equals(p.getFirstName()))
					&& (example.getLastName() == null || example.getLastName().equals(p.getLastName())))
				result.add(p);
		}
		return result;
	}

	public synchronized LinkedList<CPatient> selectPatients() throws Exception {
		return new LinkedList<CPatient>(m_Patients);
	}
}
