/* Stand-in for the application server's imaging service, kept in memory. */
package rxserver;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CDicomAe;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImplantLib;

public class ImagingProxyImpl implements IImagingProxy {

	private final LinkedList<DicomAe> m_DicomAes = new LinkedList<DicomAe>();

	public ImagingProxyImpl(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "dicomae")) {
			DicomAe ae = new DicomAe();
			ae.setAeID(Integer.parseInt(r[0]));
			m_DicomAes.add(ae);
		}
		loadImplantLibrary(dataDir);
	}

	public synchronized CDicomAe selectDicomAe(DicomAe example) throws Exception {
		for (DicomAe ae : m_DicomAes) {
			if (ae.getAeID() == example.getAeID())
				return new CDicomAe(ae);
		}
		return null;
	}

	/* Implant library: tables implantlib and abutmentlib. Rows are copied in and out, as over RMI. */

	private final LinkedList<ImplantLib> m_LibraryImplants = new LinkedList<ImplantLib>();
	private final LinkedList<AbutmentLib> m_LibraryAbutments = new LinkedList<AbutmentLib>();
	private int m_LastImplantLibID = 0;

	private void loadImplantLibrary(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "implantlib")) {
			ImplantLib i = new ImplantLib();
			i.setImplantLibID(Integer.parseInt(r[0]));
			i.setExternalID(Integer.parseInt(r[1]));
			i.setStatus(Integer.parseInt(r[2]));
			i.setManufacturer(r[3]);
			i.setProductLine(r[4]);
			i.setModel(r[5]);
			i.setSourceFile(r[6]);
			i.setColor(Integer.parseInt(r[7], 16));
			i.setImplantLength(Double.parseDouble(r[8]));
			i.setCollarLength(Double.parseDouble(r[9]));
			i.setOcclusalDiam(Double.parseDouble(r[10]));
			i.setApicalDiam(Double.parseDouble(r[11]));
			i.setDisplayDiam(Double.parseDouble(r[12]));
			m_LibraryImplants.add(i);
			m_LastImplantLibID = Math.max(m_LastImplantLibID, i.getImplantLibID());
		}
		for (String[] r : SeedData.read(dataDir, "abutmentlib")) {
			AbutmentLib a = new AbutmentLib();
			a.setAbutmentLibID(Integer.parseInt(r[0]));
			a.setStatus(Integer.parseInt(r[1]));
			a.setManufacturer(r[2]);
			a.setProductLine(r[3]);
			a.setModel(r[4]);
			a.setSourceFile(r[5]);
			a.setColor(Integer.parseInt(r[6], 16));
			a.setAbutmentLength(Double.parseDouble(r[7]));
			a.setPlatformDiam(Double.parseDouble(r[8]));
			m_LibraryAbutments.add(a);
		}
	}

	public synchronized ImplantLib insertLibraryImplant(ImplantLib implant) throws Exception {
		ImplantLib row = new ImplantLib(implant);
		row.setImplantLibID(++m_LastImplantLibID);
		row.setStatus(1);
		m_LibraryImplants.add(row);
		return new ImplantLib(row);
	}

	public synchronized ImplantLib updateLibraryImplant(ImplantLib old, ImplantLib neu) throws Exception {
		for (ListIterator<ImplantLib> it = m_LibraryImplants.listIterator(); it.hasNext();) {
			if (it.next().getImplantLibID() == neu.getImplantLibID()) {
				it.set(new ImplantLib(neu));
				return new ImplantLib(neu);
			}
		}
		throw new Exception("No library implant " + neu.getImplantLibID());
	}

	public synchronized LinkedList<ImplantLib> getLibraryImplants() throws Exception {
		LinkedList<ImplantLib> result = new LinkedList<ImplantLib>();
		for (ImplantLib i : m_LibraryImplants)
			result.add(new ImplantLib(i));
		return result;
	}

	public synchronized AbutmentLib updateLibraryAbutment(AbutmentLib old, AbutmentLib neu) throws Exception {
		for (ListIterator<AbutmentLib> it = m_LibraryAbutments.listIterator(); it.hasNext();) {
			if (it.next().getAbutmentLibID() == neu.getAbutmentLibID()) {
				it.set(new AbutmentLib(neu));
				return new AbutmentLib(neu);
			}
		}
		throw new Exception("No library abutment " + neu.getAbutmentLibID());
	}

	public synchronized LinkedList<AbutmentLib> getLibraryAbutments() throws Exception {
		LinkedList<AbutmentLib> result = new LinkedList<AbutmentLib>();
		for (AbutmentLib a : m_LibraryAbutments)
			result.add(new AbutmentLib(a));
		return result;
	}
}
