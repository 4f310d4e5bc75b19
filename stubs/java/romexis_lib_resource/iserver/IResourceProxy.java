/* Stand-in: small replacement of the maker's romexis_lib_resource library, written from its callers in this program. */
package romexis_lib_resource.iserver;

import java.rmi.Remote;
import java.util.LinkedList;

import romexis_lib_resource.types.CPatient;
import romexis_lib_resource.typesg.Device;
import romexis_lib_resource.typesg.Person;

/**
 * Proxy of the resource server: devices, persons and patients.
 */
public interface IResourceProxy extends Remote {

	LinkedList<Device> getDevices(Device example) throws Exception;

	LinkedList<Person> selectPerson(Person example) throws Exception;

	LinkedList<CPatient> selectPatients() throws Exception;
}
