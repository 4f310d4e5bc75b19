/* Stand-in for the application server: an RMI registry with the three proxies, tables in memory
 * seeded from stubs/data. */
package rxserver;

import java.io.File;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;
import java.util.List;

/**
 * Settings: rx.server.port (1099), rx.data (the seed folder, stubs/data).
 */
public class StubServer {

	/** Keeps the exported proxies reachable for the life of the server. */
	private static final List<Remote> m_Proxies = new LinkedList<Remote>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(System.getProperty("rx.server.port", "1099"));
		File dataDir = new File(System.getProperty("rx.data", "stubs/data"));
		Registry registry = LocateRegistry.createRegistry(port);
		bind(registry, "BaseProxy", new BaseProxyImpl(dataDir));
		bind(registry, "ImagingProxy", new ImagingProxyImpl(dataDir));
		bind(registry, "ResourceProxy", new ResourceProxyImpl(dataDir));
		System.out.println("Server ready on port " + port + " with data of " + dataDir.getAbsolutePath());
	}

	private static void bind(Registry registry, String name, Remote impl) throws Exception {
		m_Proxies.add(impl);
		registry.rebind(name, UnicastRemoteObject.exportObject(impl, 0));
	}
}
