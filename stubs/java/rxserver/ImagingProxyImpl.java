/* Stand-in for the application server's imaging service, kept in memory. Images are seeded from
 * stubs/data/images.txt (files under stubs/data/files) and imageattribs.txt. */
package rxserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.imageio.ImageIO;

import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxTimeTools;

import romexis_lib_resource.types.CPatient;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CAnnotation;
import sellemex.types.CDicomAe;
import sellemex.types.CImage;
import sellemex.types.CImagingPlan;
import sellemex.types.CImplant;
import sellemex.types.CStudy;
import sellemex.types.CTransferImage;
import sellemex.types.CView3d;
import sellemex.types.Record;
import sellemex.typesg.Abutment;
import sellemex.typesg.AbutmentLib;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;
import sellemex.typesg.CephFile;
import sellemex.typesg.DicomAe;
import sellemex.typesg.Image3d;
import sellemex.typesg.ImageAttrib;
import sellemex.typesg.ImageInfo;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.Implant;
import sellemex.typesg.ImplantLib;
import sellemex.typesg.PlanImage;
import sellemex.typesg.SmileDesignImage;
import sellemex.typesg.SmileDesignProject;
import sellemex.typesg.Study;
import sellemex.typesg.StudyImage;
import sellemex.typesg.SurfaceOverlay;
import sellemex.typesg.View3d;
import sellemex.typesg.ViewAttrib;

public class ImagingProxyImpl implements IImagingProxy {

	private final ImagingPlanTables m_PlanTables;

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
		m_PlanTables = new ImagingPlanTables(dataDir);
		load3dPlanning(dataDir);
		loadSurfaceImages(dataDir);
		loadAbutments(dataDir);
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
					&& (example.getImageID() == 0 || row.getImageID() == example.getImageID())
					&& (example.getStatus() == 0 || row.getImageInfo().getStatus() == example.getStatus()))
				result.add(copy(row, null));
		}
		return result;
	}

	public synchronized CImage readImage(int imageID) throws Exception {
		CImage row = findImage(imageID);
		return row == null ? null : copy(row, m_ImageData.get(imageID));
	}

	/** The image row of the id, a face scan's too (its attributes hold the scan's pose). */
	private CImage findImage(int imageID) {
		for (CImage row : m_Images) {
			if (row.getImageID() == imageID)
				return row;
		}
		for (CImage row : m_SurfaceImages) {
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

	/**
	 * The caller's own file gets the new id and becomes the stored row, and selectCephFiles hands
	 * out the stored rows themselves. In this stub, later changes to such an object reach the
	 * table, whereas a client over RMI only ever holds copies.
	 */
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

	/**
	 * Links are handed out as the stored objects rather than copies. In this stub, a caller in the
	 * same JVM that changes one changes the table.
	 */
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

	/* 3D planning: 3D images, saved views with attributes, annotations with vertices, surface overlays */

	private final LinkedList<Image3d> m_Images3d = new LinkedList<Image3d>();
	private final LinkedList<View3d> m_Views3d = new LinkedList<View3d>();
	private final HashMap<Integer, LinkedList<ViewAttrib>> m_ViewAttribs = new HashMap<Integer, LinkedList<ViewAttrib>>();
	private final LinkedList<Annotation> m_Annotations = new LinkedList<Annotation>();
	private final HashMap<Integer, LinkedList<AnnotationVertex>> m_Vertices = new HashMap<Integer, LinkedList<AnnotationVertex>>();
	private final LinkedList<SurfaceOverlay> m_SurfaceOverlays = new LinkedList<SurfaceOverlay>();

	private void load3dPlanning(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "images3d")) {
			Image3d i = new Image3d();
			i.setImageID(Integer.parseInt(r[0]));
			i.setPatientID(Integer.parseInt(r[1]));
			i.setSizeX(Integer.parseInt(r[2]));
			i.setSizeY(Integer.parseInt(r[3]));
			i.setSizeZ(Integer.parseInt(r[4]));
			i.setVoxelSize(Double.parseDouble(r[5]));
			m_Images3d.add(i);
		}
		for (String[] r : SeedData.read(dataDir, "views3d")) {
			View3d v = new View3d();
			v.setViewID(Integer.parseInt(r[0]));
			v.setImageID(Integer.parseInt(r[1]));
			v.setViewType(Integer.parseInt(r[2]));
			v.setViewName(r[3]);
			v.setStatus(1);
			m_Views3d.add(v);
		}
		for (String[] r : SeedData.read(dataDir, "viewattribs")) {
			ViewAttrib a = new ViewAttrib();
			a.setModuleKey(r[1]);
			a.setAttribType(Integer.parseInt(r[2]));
			a.setViewPosition(Integer.parseInt(r[3]));
			a.setDoubleValue(Double.parseDouble(r[4]));
			a.setStatus(1);
			m_ViewAttribs.computeIfAbsent(Integer.parseInt(r[0]), k -> new LinkedList<ViewAttrib>()).add(a);
		}
		for (String[] r : SeedData.read(dataDir, "annotations")) {
			Annotation a = new Annotation();
			a.setAnnotationID(Integer.parseInt(r[0]));
			a.setImageID(Integer.parseInt(r[1]));
			a.setAnnotationType(Integer.parseInt(r[2]));
			a.setStatus(Integer.parseInt(r[3]));
			a.setAnnotationText(r[4]);
			a.setAnnotationColor((int) Long.parseLong(r[5], 16));
			a.setVisibility(Integer.parseInt(r[6]));
			a.setAnnotationSize(Integer.parseInt(r[7]));
			a.setSurfaceOverlayID(Integer.parseInt(r[8]));
			m_Annotations.add(a);
		}
		for (String[] r : SeedData.read(dataDir, "annotationvertices")) {
			AnnotationVertex v = new AnnotationVertex();
			v.setVertexID(Integer.parseInt(r[0]));
			v.setAnnotationID(Integer.parseInt(r[1]));
			v.setX(Integer.parseInt(r[2]));
			v.setY(Integer.parseInt(r[3]));
			v.setZ(Integer.parseInt(r[4]));
			v.setSurfaceOverlayID(Integer.parseInt(r[5]));
			m_Vertices.computeIfAbsent(Integer.parseInt(r[1]), k -> new LinkedList<AnnotationVertex>()).add(v);
		}
		for (String[] r : SeedData.read(dataDir, "surfaceoverlays")) {
			SurfaceOverlay o = new SurfaceOverlay();
			o.setSurfaceOverlayID(Integer.parseInt(r[0]));
			o.setImageID(Integer.parseInt(r[1]));
			o.setOverlayType(Integer.parseInt(r[2]));
			o.setOverlayText(r[3]);
			o.setStatus(Integer.parseInt(r[4]));
			o.setColor(Integer.parseInt(r[5], 16));
			o.setVisibility(Integer.parseInt(r[6]));
			o.setDataPosition(Integer.parseInt(r[7]));
			o.setUpdatedDate(Integer.parseInt(r[8]));
			m_SurfaceOverlays.add(o);
		}
	}

	/** A copy of a row, as a client gets it over RMI, so that rows are shared with no caller. */
	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T copy(T row) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(row);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	public synchronized LinkedList<Image3d> selectImages3d(Image3d example) throws Exception {
		LinkedList<Image3d> result = new LinkedList<Image3d>();
		for (Image3d i : m_Images3d) {
			if ((example.getPatientID() == 0 || i.getPatientID() == example.getPatientID())
					&& (example.getImageID() == 0 || i.getImageID() == example.getImageID()))
				result.add(copy(i));
		}
		return result;
	}

	public synchronized LinkedList<CView3d> selectViews3d(View3d example) throws Exception {
		LinkedList<CView3d> result = new LinkedList<CView3d>();
		for (View3d v : m_Views3d) {
			if ((example.getImageID() == 0 || v.getImageID() == example.getImageID())
					&& (example.getViewType() == 0 || v.getViewType() == example.getViewType())) {
				CView3d view = new CView3d(copy(v));
				view.setViewAttributes(copy(m_ViewAttribs.getOrDefault(v.getViewID(), new LinkedList<ViewAttrib>())));
				result.add(view);
			}
		}
		return result;
	}

	public synchronized LinkedList<CAnnotation> selectAnnotations(Annotation example) throws Exception {
		LinkedList<CAnnotation> result = new LinkedList<CAnnotation>();
		for (Annotation a : m_Annotations) {
			if ((example.getImageID() == 0 || a.getImageID() == example.getImageID())
					&& (example.getAnnotationType() == 0 || a.getAnnotationType() == example.getAnnotationType())
					&& (example.getStatus() == 0 || a.getStatus() == example.getStatus()))
				result.add(new CAnnotation(copy(a), copy(m_Vertices.getOrDefault(a.getAnnotationID(),
						new LinkedList<AnnotationVertex>()))));
		}
		return result;
	}

	public synchronized Annotation updateAnnotation(Annotation annotation) throws Exception {
		for (int i = 0; i < m_Annotations.size(); i++) {
			if (m_Annotations.get(i).getAnnotationID() == annotation.getAnnotationID()) {
				m_Annotations.set(i, copy(annotation));
				return copy(annotation);
			}
		}
		throw new Exception("No annotation " + annotation.getAnnotationID());
	}

	public synchronized LinkedList<SurfaceOverlay> selectSurfaceOverlays(SurfaceOverlay example) throws Exception {
		LinkedList<SurfaceOverlay> result = new LinkedList<SurfaceOverlay>();
		for (SurfaceOverlay o : m_SurfaceOverlays) {
			if ((example.getImageID() == 0 || o.getImageID() == example.getImageID())
					&& (example.getOverlayType() == 0 || o.getOverlayType() == example.getOverlayType())
					&& (example.getStatus() == 0 || o.getStatus() == example.getStatus()))
				result.add(copy(o));
		}
		return result;
	}

	public synchronized SurfaceOverlay updateSurfaceOverlay(SurfaceOverlay overlay) throws Exception {
		for (int i = 0; i < m_SurfaceOverlays.size(); i++) {
			if (m_SurfaceOverlays.get(i).getSurfaceOverlayID() == overlay.getSurfaceOverlayID()) {
				SurfaceOverlay stored = copy(overlay);
				RxDateTime now = RxTimeTools.getRxDateTime();
				stored.setUpdatedDate(now.m_Date);
				stored.setUpdatedTime(now.m_Time);
				m_SurfaceOverlays.set(i, stored);
				return copy(stored);
			}
		}
		throw new Exception("No surface overlay " + overlay.getSurfaceOverlayID());
	}

	/* Placed implants of images: CImplant rows (Implant with its Abutment and ImplantAttribs), copied
	 * in and out through serialisation, as over RMI. */

	private final LinkedList<CImplant> m_PlacedImplants = new LinkedList<CImplant>();
	private int m_LastImplantID = 0, m_LastAbutmentID = 0;

	public synchronized CImplant insertImplant(CImplant implant) throws Exception {
		CImplant row = copyImplant(implant);
		row.getImplant().setImplantID(++m_LastImplantID);
		row.getImplant().setStatus(1);
		row.getImplant().setUpdatedDate(RxTimeTools.getRxDateTime().m_Date);
		Abutment a = row.getAbutment();
		if (a != null) {
			a.setAbutmentID(++m_LastAbutmentID);
			a.setImageID(row.getImplant().getImageID());
			a.setStatus(1);
			a.setUpdatedDate(row.getImplant().getUpdatedDate());
		}
		m_PlacedImplants.add(row);
		return copyImplant(row);
	}

	public synchronized CImplant updateImplant(CImplant implant) throws Exception {
		for (ListIterator<CImplant> it = m_PlacedImplants.listIterator(); it.hasNext();) {
			if (it.next().getImplantId() == implant.getImplantId()) {
				CImplant row = copyImplant(implant);
				row.getImplant().setUpdatedDate(RxTimeTools.getRxDateTime().m_Date);
				it.set(row);
				return copyImplant(row);
			}
		}
		throw new Exception("No implant " + implant.getImplantId());
	}

	public synchronized LinkedList<CImplant> selectImplants(Implant example)
			throws Exception {
		LinkedList<CImplant> result = new LinkedList<CImplant>();
		for (CImplant row : m_PlacedImplants) {
			if ((example.getImageID() == 0 || row.getImplant().getImageID() == example.getImageID())
					&& (example.getImplantID() == 0 || row.getImplantId() == example.getImplantID()))
				result.add(copyImplant(row));
		}
		return result;
	}

	private static CImplant copyImplant(CImplant implant) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(implant);
		}
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (CImplant) in.readObject();
		}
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

	// ---- jaw-motion recordings, kept in memory ----

	private final LinkedList<Record> m_Records = new LinkedList<Record>();

	/**
	 * The caller's own record gets the id and is kept as the row. In this stub, later changes to
	 * that object reach the table, unlike a record passed as a copy over RMI.
	 */
	public synchronized Record insertRecord(Record record) throws Exception {
		record.setRecordID(m_Records.size() + 1);
		m_Records.add(record);
		return record;
	}

	/* Surface scans: rows of surfaceimages.txt (id, patient, grid file under files/, format, date, time);
	 * the PNG texture of a scan lies beside its grid file, with the same name. */

	private final LinkedList<CImage> m_SurfaceImages = new LinkedList<CImage>();
	private final HashMap<Integer, File> m_SurfaceFiles = new HashMap<Integer, File>();
	private int m_LastAnnotationID = -1, m_LastVertexID;

	private void loadSurfaceImages(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "surfaceimages")) {
			ImageInfo ii = new ImageInfo();
			ii.setImageID(Integer.parseInt(r[0]));
			ii.setPatientID(Integer.parseInt(r[1]));
			ii.setImageFormat(r[3]);
			ii.setImageDate(Integer.parseInt(r[4]));
			ii.setImageTime(Integer.parseInt(r[5]));
			ii.setStatus(1);
			m_SurfaceImages.add(new CImage(ii, null));
			m_SurfaceFiles.put(ii.getImageID(), new File(new File(dataDir, "files"), r[2]));
		}
	}

	public synchronized LinkedList<CImage> selectSurfaceImages(ImageInfo example) throws Exception {
		LinkedList<CImage> result = new LinkedList<CImage>();
		for (CImage row : m_SurfaceImages) {
			if (example.getPatientID() == 0 || row.getImageInfo().getPatientID() == example.getPatientID())
				result.add(copy(row, Files.readAllBytes(m_SurfaceFiles.get(row.getImageID()).toPath())));
		}
		return result;
	}

	public synchronized byte[] readSurfaceTexture(int imageID) throws Exception {
		File grid = m_SurfaceFiles.get(imageID);
		File png = grid == null ? null : new File(grid.getParentFile(), grid.getName().replaceFirst("\\.[^.]*$", ".png"));
		return png != null && png.isFile() ? Files.readAllBytes(png.toPath()) : null;
	}

	/** Ids follow the largest stored annotation id and the count of stored vertices (seeded 1..n). */
	public synchronized CAnnotation insertAnnotation(CAnnotation annotation) throws Exception {
		if (m_LastAnnotationID < 0) {
			m_LastAnnotationID = 0;
			for (Annotation a : m_Annotations)
				m_LastAnnotationID = Math.max(m_LastAnnotationID, a.getAnnotationID());
			for (LinkedList<AnnotationVertex> list : m_Vertices.values())
				m_LastVertexID += list.size();
		}
		Annotation row = copy(annotation.getAnnotation());
		row.setAnnotationID(++m_LastAnnotationID);
		LinkedList<AnnotationVertex> vertices = new LinkedList<AnnotationVertex>();
		if (annotation.getVertices() != null) {
			for (AnnotationVertex v : annotation.getVertices()) {
				AnnotationVertex stored = copy(v);
				stored.setAnnotationID(row.getAnnotationID());
				stored.setVertexID(++m_LastVertexID);
				vertices.add(stored);
			}
		}
		m_Annotations.add(row);
		m_Vertices.put(row.getAnnotationID(), vertices);
		return new CAnnotation(copy(row), copy(vertices));
	}

	// ---- abutments planned on 3D images (copied in and out, as over RMI) and the images' panoramic curves ----

	private final LinkedList<Abutment> m_Abutments = new LinkedList<Abutment>();
	private int m_LastPlannedAbutmentID = 0;
	private final HashMap<Integer, LinkedList<javax.vecmath.Point3d>> m_PanoramicCurves = new HashMap<Integer, LinkedList<javax.vecmath.Point3d>>();

	private void loadAbutments(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "abutments")) {
			Abutment a = new Abutment();
			a.setAbutmentID(Integer.parseInt(r[0]));
			a.setImageID(Integer.parseInt(r[1]));
			a.setStatus(Integer.parseInt(r[2]));
			a.setAbutmentLibID(Integer.parseInt(r[3]));
			a.setManufacturer(r[4]);
			a.setProductLine(r[5]);
			a.setModel(r[6]);
			a.setName("");
			a.setSourceFile(r[7].isEmpty() ? null : r[7]);
			a.setColor(Integer.parseInt(r[8], 16));
			a.setAbutmentLength(Double.parseDouble(r[9]));
			a.setCollarLength(Double.parseDouble(r[10]));
			a.setPlatformDiam(Double.parseDouble(r[11]));
			a.setAbutmentDiam(Double.parseDouble(r[12]));
			a.setOcclusalDiam(Double.parseDouble(r[13]));
			a.setRotation(Math.toRadians(Double.parseDouble(r[14])));
			a.setOcclusalX(Double.parseDouble(r[15]));
			a.setOcclusalY(Double.parseDouble(r[16]));
			a.setOcclusalZ(Double.parseDouble(r[17]));
			a.setApicalX(Double.parseDouble(r[18]));
			a.setApicalY(Double.parseDouble(r[19]));
			a.setApicalZ(Double.parseDouble(r[20]));
			m_Abutments.add(a);
			m_LastPlannedAbutmentID = Math.max(m_LastPlannedAbutmentID, a.getAbutmentID());
		}
		for (String[] r : SeedData.read(dataDir, "panoramiccurves")) {
			m_PanoramicCurves.computeIfAbsent(Integer.parseInt(r[0]), k -> new LinkedList<javax.vecmath.Point3d>())
					.add(new javax.vecmath.Point3d(Double.parseDouble(r[1]), Double.parseDouble(r[2]), 0));
		}
	}

	public synchronized LinkedList<Abutment> selectAbutments(Abutment example) throws Exception {
		LinkedList<Abutment> result = new LinkedList<Abutment>();
		for (Abutment a : m_Abutments) {
			if ((example.getImageID() == 0 || a.getImageID() == example.getImageID())
					&& (example.getAbutmentID() == 0 || a.getAbutmentID() == example.getAbutmentID()))
				result.add(copy(a));
		}
		return result;
	}

	public synchronized Abutment insertAbutment(Abutment abutment) throws Exception {
		Abutment row = copy(abutment);
		row.setAbutmentID(++m_LastPlannedAbutmentID);
		row.setStatus(1);
		row.setUpdatedDate(RxTimeTools.getRxDateTime().m_Date);
		m_Abutments.add(row);
		return copy(row);
	}

	public synchronized Abutment updateAbutment(Abutment abutment) throws Exception {
		for (ListIterator<Abutment> it = m_Abutments.listIterator(); it.hasNext();) {
			if (it.next().getAbutmentID() == abutment.getAbutmentID()) {
				Abutment row = copy(abutment);
				row.setUpdatedDate(RxTimeTools.getRxDateTime().m_Date);
				it.set(row);
				return copy(row);
			}
		}
		throw new Exception("No abutment " + abutment.getAbutmentID());
	}

	public synchronized LinkedList<javax.vecmath.Point3d> selectPanoramicCurve(int imageID) throws Exception {
		return copy(m_PanoramicCurves.getOrDefault(imageID, new LinkedList<javax.vecmath.Point3d>()));
	}
}
