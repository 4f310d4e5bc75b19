/* Stand-in for the application server's imaging service, kept in memory. Images are seeded from
 * stubs/data/images.txt (files under stubs/data/files) and imageattribs.txt. */
package rxserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.imageio.ImageIO;

import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxTimeTools;
import romexis_lib_resource.types.CPatient;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CTransferImage;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.ImplantLib;

public class ImagingProxyImpl implements IImagingProxy {

	private final LinkedList<DicomAe> m_DicomAes = new LinkedList<DicomAe>();
	/** Image rows with their attributes and parameters, without data. */
	private final LinkedList<CImage> m_Images = new LinkedList<CImage>();
	private final HashMap<Integer, byte[]> m_ImageData = new HashMap<Integer, byte[]>();
	private int m_LastImageID = 0, m_LastAttribID = 0;

	public ImagingProxyImpl(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "dicomae")) {
			DicomAe ae = new DicomAe();
			ae.setAeID(Integer.parseInt(r[0]));
			m_DicomAes.add(ae);
		}
		File fileDir = new File(dataDir, "files");
		for (String[] r : SeedData.read(dataDir, "images")) {
			ImageInfo ii = new ImageInfo();
			ii.setImageID(Integer.parseInt(r[0]));
			ii.setPatientID(Integer.parseInt(r[1]));
			byte[] data = Files.readAllBytes(new File(fileDir, r[2]).toPath());
			ii.setImageFormat(r[3]);
			ii.setBitDepth(Short.parseShort(r[4]));
			ii.setPixelSize(Integer.parseInt(r[5]));
			ii.setImageDate(Integer.parseInt(r[6]));
			ii.setImageTime(Integer.parseInt(r[7]));
			ii.setImageType(Integer.parseInt(r[8]));
			ii.setImageSize(data.length);
			m_Images.add(new CImage(ii, null));
			m_ImageData.put(ii.getImageID(), data);
			m_LastImageID = Math.max(m_LastImageID, ii.getImageID());
		}
		for (String[] r : SeedData.read(dataDir, "imageattribs")) {
			ImageAttrib a = new ImageAttrib();
			a.setAttribID(Integer.parseInt(r[0]));
			a.setImageID(Integer.parseInt(r[1]));
			a.setAttribType(Integer.parseInt(r[2]));
			a.setIntValue(Integer.parseInt(r[3]));
			a.setStringValue(r[4].isEmpty() ? null : r[4]);
			findImage(a.getImageID()).getAttribs().add(a);
			m_LastAttribID = Math.max(m_LastAttribID, a.getAttribID());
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

	public CTransferImage readAsTransferImage(byte[] data, String format) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null)
			throw new IOException("Cannot decode the " + format + " image");
		return new CTransferImage(img);
	}

	/** Stores at once, threaded or not; relatedImageID is not kept. */
	public synchronized CImage insertImage(CPatient patient, Integer relatedImageID, CImage cImage, byte[] data,
			int clientWsID, boolean threaded) throws Exception {
		ImageInfo ii = cImage.getImageInfo();
		ii.setImageID(++m_LastImageID);
		ii.setPatientID(patient.getPersonID());
		ii.setImageSize(data.length);
		RxDateTime now = RxTimeTools.getRxDateTime();
		ii.setImageDate(now.m_Date);
		ii.setImageTime(now.m_Time);
		CImage row = new CImage(ii, null);
		for (ImageAttrib a : cImage.getAttribs()) {
			ImageAttrib stored = new ImageAttrib(a);
			stored.setImageID(ii.getImageID());
			stored.setAttribID(++m_LastAttribID);
			row.getAttribs().add(stored);
		}
		row.setImageParams(cImage.getImageParams());
		m_Images.add(row);
		m_ImageData.put(ii.getImageID(), data);
		return copy(row, data);
	}

	public synchronized ImageAttrib updateImageAttrib(ImageAttrib oldAttrib, ImageAttrib newAttrib) throws Exception {
		CImage row = findImage(newAttrib.getImageID());
		if (row == null)
			throw new Exception("No image " + newAttrib.getImageID());
		ImageAttrib stored = new ImageAttrib(newAttrib);
		if (oldAttrib == null) {
			stored.setAttribID(++m_LastAttribID);
			row.getAttribs().add(stored);
			return new ImageAttrib(stored);
		}
		LinkedList<ImageAttrib> attribs = row.getAttribs();
		for (int i = 0; i < attribs.size(); i++) {
			if (attribs.get(i).getAttribID() == oldAttrib.getAttribID()) {
				stored.setAttribID(oldAttrib.getAttribID());
				attribs.set(i, stored);
				return new ImageAttrib(stored);
			}
		}
		throw new Exception("No image attribute " + oldAttrib.getAttribID());
	}

	public synchronized LinkedList<CImage> selectImages(ImageInfo example) throws Exception {
		LinkedList<CImage> result = new LinkedList<CImage>();
		for (CImage row : m_Images) {
			if ((example.getPatientID() == 0 || row.getImageInfo().getPatientID() == example.getPatientID())
					&& (example.getImageID() == 0 || row.getImageID() == example.getImageID()))
				result.add(copy(row, null));
		}
		return result;
	}

	public synchronized CImage readImage(int imageID) throws Exception {
		CImage row = findImage(imageID);
		return row == null ? null : copy(row, m_ImageData.get(imageID));
	}

	private CImage findImage(int imageID) {
		for (CImage row : m_Images) {
			if (row.getImageID() == imageID)
				return row;
		}
		return null;
	}

	/** A copy of the row to hand out, so that callers in the same JVM do not change the table. */
	private static CImage copy(CImage row, byte[] data) {
		CImage c = new CImage(row.getImageInfo(), data);
		for (ImageAttrib a : row.getAttribs())
			c.getAttribs().add(new ImageAttrib(a));
		c.setImageParams(row.getImageParams());
		return c;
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

	/* Placed implants of images: CImplant rows (Implant with its Abutment and ImplantAttribs), copied
	 * in and out through serialisation, as over RMI. */

	private final LinkedList<sellemex.types.CImplant> m_PlacedImplants = new LinkedList<sellemex.types.CImplant>();
	private int m_LastImplantID = 0, m_LastAbutmentID = 0;

	public synchronized sellemex.types.CImplant insertImplant(sellemex.types.CImplant implant) throws Exception {
		sellemex.types.CImplant row = copyImplant(implant);
		row.getImplant().setImplantID(++m_LastImplantID);
		row.getImplant().setStatus(1);
		row.getImplant().setUpdatedDate(RxTimeTools.getRxDateTime().m_Date);
		sellemex.typesg.Abutment a = row.getAbutment();
		if (a != null) {
			a.setAbutmentID(++m_LastAbutmentID);
			a.setImageID(row.getImplant().getImageID());
			a.setStatus(1);
			a.setUpdatedDate(row.getImplant().getUpdatedDate());
		}
		m_PlacedImplants.add(row);
		return copyImplant(row);
	}

	public synchronized sellemex.types.CImplant updateImplant(sellemex.types.CImplant implant) throws Exception {
		for (ListIterator<sellemex.types.CImplant> it = m_PlacedImplants.listIterator(); it.hasNext();) {
			if (it.next().getImplantId() == implant.getImplantId()) {
				sellemex.types.CImplant row = copyImplant(implant);
				row.getImplant().setUpdatedDate(RxTimeTools.getRxDateTime().m_Date);
				it.set(row);
				return copyImplant(row);
			}
		}
		throw new Exception("No implant " + implant.getImplantId());
	}

	public synchronized LinkedList<sellemex.types.CImplant> selectImplants(sellemex.typesg.Implant example)
			throws Exception {
		LinkedList<sellemex.types.CImplant> result = new LinkedList<sellemex.types.CImplant>();
		for (sellemex.types.CImplant row : m_PlacedImplants) {
			if ((example.getImageID() == 0 || row.getImplant().getImageID() == example.getImageID())
					&& (example.getImplantID() == 0 || row.getImplantId() == example.getImplantID()))
				result.add(copyImplant(row));
		}
		return result;
	}

	private static sellemex.types.CImplant copyImplant(sellemex.types.CImplant implant) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(implant);
		}
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (sellemex.types.CImplant) in.readObject();
		}
	}
}
