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

import javax.imageio.ImageIO;

import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxTimeTools;
import romexis_lib_resource.types.CPatient;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CImagingPlan;
import sellemex.types.CStudy;
import sellemex.types.CTransferImage;
import sellemex.typesg.DicomAe;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.PlanImage;
import sellemex.typesg.Study;
import sellemex.typesg.StudyImage;

public class ImagingProxyImpl implements IImagingProxy {

	private final LinkedList<DicomAe> m_DicomAes = new LinkedList<DicomAe>();
	/** Image rows with their attributes and parameters, without data. */
	private final LinkedList<CImage> m_Images = new LinkedList<CImage>();
	private final HashMap<Integer, byte[]> m_ImageData = new HashMap<Integer, byte[]>();
	private int m_LastImageID = 0, m_LastAttribID = 0;
	private final ImagingPlanTables m_PlanTables;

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
		m_PlanTables = new ImagingPlanTables(dataDir);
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

	// ---- imaging plans and studies (PSP capture) ----

	public synchronized LinkedList<CImagingPlan> selectImagingPlans(ImagingPlan example) throws Exception {
		return m_PlanTables.selectImagingPlans(example);
	}

	public synchronized LinkedList<PlanImage> selectPlanImages(PlanImage example) throws Exception {
		return m_PlanTables.selectPlanImages(example);
	}

	public synchronized CStudy readStudy(ImagingPlan plan) throws Exception {
		return m_PlanTables.readStudy(plan);
	}

	public synchronized PlanImage updatePlanImage(PlanImage oldImage, PlanImage newImage) throws Exception {
		return m_PlanTables.updatePlanImage(oldImage, newImage);
	}

	public synchronized ImagingPlan updateImagingPlan(ImagingPlan oldPlan, ImagingPlan newPlan) throws Exception {
		return m_PlanTables.updateImagingPlan(oldPlan, newPlan);
	}

	public synchronized Study insertStudy(Study study) throws Exception {
		return m_PlanTables.insertStudy(study);
	}

	public synchronized StudyImage insertStudyImage(StudyImage studyImage) throws Exception {
		return m_PlanTables.insertStudyImage(studyImage);
	}
}
