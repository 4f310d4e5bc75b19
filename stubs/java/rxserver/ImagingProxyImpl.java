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
import sellemex.typesg.CephFile;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.ImplantLib;
import sellemex.typesg.SmileDesignImage;
import sellemex.typesg.SmileDesignProject;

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
			ii.setStatus(1);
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
		loadSmileDesign(dataDir);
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
		ii.setStatus(1);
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

	/** Files of the documents the cephalometric program returned, kept with the patient. */
	private final LinkedList<CephFile> m_CephFiles = new LinkedList<CephFile>();
	private int m_LastCephFileID = 0;

	public synchronized CephFile insertCephFile(CephFile file) throws Exception {
		file.setFileID(++m_LastCephFileID);
		m_CephFiles.add(file);
		return file;
	}

	public synchronized LinkedList<CephFile> selectCephFiles(CephFile example) throws Exception {
		LinkedList<CephFile> result = new LinkedList<CephFile>();
		for (CephFile row : m_CephFiles) {
			if (example.getPatientID() == 0 || row.getPatientID() == example.getPatientID())
				result.add(row);
		}
		return result;
	}
	// Smile design: projects seeded from smiledesignprojects.txt, their image links from smiledesignimages.txt

	private final LinkedList<SmileDesignProject> m_SmileDesignProjects = new LinkedList<SmileDesignProject>();
	private final LinkedList<SmileDesignImage> m_SmileDesignImages = new LinkedList<SmileDesignImage>();

	private void loadSmileDesign(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "smiledesignprojects")) {
			SmileDesignProject p = new SmileDesignProject();
			p.setProjectID(Integer.parseInt(r[0]));
			p.setPatientID(Integer.parseInt(r[1]));
			p.setProjectName(r[2]);
			p.setAssignedImageID(Integer.parseInt(r[3]));
			m_SmileDesignProjects.add(p);
		}
		for (String[] r : SeedData.read(dataDir, "smiledesignimages")) {
			SmileDesignImage link = new SmileDesignImage();
			link.setProjectID(Integer.parseInt(r[0]));
			link.setImageID(Integer.parseInt(r[1]));
			link.setGroupNumber(Integer.parseInt(r[2]));
			link.setLayerType(Integer.parseInt(r[3]));
			m_SmileDesignImages.add(link);
		}
	}

	public synchronized LinkedList<SmileDesignProject> selectSmileDesignProjects(SmileDesignProject example)
			throws Exception {
		LinkedList<SmileDesignProject> result = new LinkedList<SmileDesignProject>();
		for (SmileDesignProject p : m_SmileDesignProjects) {
			if ((example.getProjectID() == 0 || p.getProjectID() == example.getProjectID())
					&& (example.getPatientID() == 0 || p.getPatientID() == example.getPatientID()))
				result.add(new SmileDesignProject(p));
		}
		return result;
	}

	public synchronized SmileDesignProject updateSmileDesignProject(SmileDesignProject oldProject,
			SmileDesignProject newProject) throws Exception {
		for (int i = 0; i < m_SmileDesignProjects.size(); i++) {
			if (m_SmileDesignProjects.get(i).getProjectID() == oldProject.getProjectID()) {
				SmileDesignProject stored = new SmileDesignProject(newProject);
				stored.setProjectID(oldProject.getProjectID());
				m_SmileDesignProjects.set(i, stored);
				return new SmileDesignProject(stored);
			}
		}
		throw new Exception("No smile-design project " + oldProject.getProjectID());
	}

	public synchronized LinkedList<SmileDesignImage> selectSmileDesignImages(SmileDesignImage example)
			throws Exception {
		LinkedList<SmileDesignImage> result = new LinkedList<SmileDesignImage>();
		for (SmileDesignImage link : m_SmileDesignImages) {
			if (example.getProjectID() == 0 || link.getProjectID() == example.getProjectID())
				result.add(link);
		}
		return result;
	}

	public synchronized ImageInfo updateImageStatus(int imageID, int status, int updatedBy) throws Exception {
		CImage row = findImage(imageID);
		if (row == null)
			throw new Exception("No image " + imageID);
		row.getImageInfo().setStatus(status);
		row.getImageInfo().setUpdatedBy(updatedBy);
		return row.getImageInfo();
	}
}
