/* Stand-in for the application server's imaging service, kept in memory. */
package rxserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxTimeTools;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CAnnotation;
import sellemex.types.CDicomAe;
import sellemex.types.CView3d;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;
import sellemex.typesg.DicomAe;
import sellemex.typesg.Image3d;
import sellemex.typesg.SurfaceOverlay;
import sellemex.typesg.View3d;
import sellemex.typesg.ViewAttrib;

public class ImagingProxyImpl implements IImagingProxy {

	private final LinkedList<DicomAe> m_DicomAes = new LinkedList<DicomAe>();

	public ImagingProxyImpl(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "dicomae")) {
			DicomAe ae = new DicomAe();
			ae.setAeID(Integer.parseInt(r[0]));
			m_DicomAes.add(ae);
		}
		load3dPlanning(dataDir);
	}

	public synchronized CDicomAe selectDicomAe(DicomAe example) throws Exception {
		for (DicomAe ae : m_DicomAes) {
			if (ae.getAeID() == example.getAeID())
				return new CDicomAe(ae);
		}
		return null;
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
}
