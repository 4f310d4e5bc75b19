/* Stand-in for the application server's imaging service, kept in memory. */
package rxserver;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CDicomAe;
import sellemex.typesg.DicomAe;

public class ImagingProxyImpl implements IImagingProxy {

	private final LinkedList<DicomAe> m_DicomAes = new LinkedList<DicomAe>();

	public ImagingProxyImpl(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "dicomae")) {
			DicomAe ae = new DicomAe();
			ae.setAeID(Integer.parseInt(r[0]));
			m_DicomAes.add(ae);
		}
	}

	public synchronized CDicomAe selectDicomAe(DicomAe example) throws Exception {
		for (DicomAe ae : m_DicomAes) {
			if (ae.getAeID() == example.getAeID())
				return new CDicomAe(ae);
		}
		return null;
	}
}
