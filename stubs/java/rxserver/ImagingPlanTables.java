/* Stand-in for the application server's imaging plans, templates and studies, kept in memory for
 * ImagingProxyImpl. Templates, their image slots, plans and plan images are seeded from
 * stubs/data (templates.txt, templateimages.txt, imagingplans.txt, planimages.txt). */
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
import java.util.function.ToIntFunction;

import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxTimeTools;

import sellemex.types.CImagingPlan;
import sellemex.types.CStudy;
import sellemex.types.CStudyImage;
import sellemex.types.CTemplate;
import sellemex.types.CTemplateImage;
import sellemex.typesg.ImagingPlan;
import sellemex.typesg.PlanImage;
import sellemex.typesg.Study;
import sellemex.typesg.StudyImage;

class ImagingPlanTables {

	private final HashMap<Integer, String> m_TemplateNames = new HashMap<Integer, String>();
	/** template image id → template id, in id order */
	private final LinkedList<int[]> m_TemplateImages = new LinkedList<int[]>();
	private final LinkedList<ImagingPlan> m_Plans = new LinkedList<ImagingPlan>();
	private final LinkedList<PlanImage> m_PlanImages = new LinkedList<PlanImage>();
	private final LinkedList<Study> m_Studies = new LinkedList<Study>();
	private final LinkedList<StudyImage> m_StudyImages = new LinkedList<StudyImage>();

	ImagingPlanTables(File dataDir) throws IOException {
		for (String[] r : SeedData.read(dataDir, "templates"))
			m_TemplateNames.put(Integer.parseInt(r[0]), r[1]);
		for (String[] r : SeedData.read(dataDir, "templateimages"))
			m_TemplateImages.add(new int[] { Integer.parseInt(r[0]), Integer.parseInt(r[1]) });
		for (String[] r : SeedData.read(dataDir, "imagingplans")) {
			ImagingPlan p = new ImagingPlan();
			p.setPlanID(Integer.parseInt(r[0]));
			p.setPatientID(Integer.parseInt(r[1]));
			p.setTemplateID(Integer.parseInt(r[2]));
			p.setUpdatedDate(Integer.parseInt(r[3]));
			p.setUpdatedTime(Integer.parseInt(r[4]));
			m_Plans.add(p);
		}
		for (String[] r : SeedData.read(dataDir, "planimages")) {
			PlanImage pi = new PlanImage();
			pi.setPlanImageID(Integer.parseInt(r[0]));
			pi.setPlanID(Integer.parseInt(r[1]));
			pi.setTemplateImageID(Integer.parseInt(r[2]));
			m_PlanImages.add(pi);
		}
	}

	/** The plans of the patient set in the example (all if 0), titled by their template. */
	LinkedList<CImagingPlan> selectImagingPlans(ImagingPlan example) {
		LinkedList<CImagingPlan> result = new LinkedList<CImagingPlan>();
		for (ImagingPlan p : m_Plans) {
			if (example.getPatientID() == 0 || p.getPatientID() == example.getPatientID())
				result.add(new CImagingPlan(copy(p), m_TemplateNames.get(p.getTemplateID())));
		}
		return result;
	}

	/** The images of the plan set in the example (all if 0), in id order. */
	LinkedList<PlanImage> selectPlanImages(PlanImage example) {
		LinkedList<PlanImage> result = new LinkedList<PlanImage>();
		for (PlanImage pi : m_PlanImages) {
			if (example.getPlanID() == 0 || pi.getPlanID() == example.getPlanID())
				result.add(copy(pi));
		}
		return result;
	}

	/**
	 * The plan's study (a new, unstored one while the plan has none) with the plan's template: its
	 * slots, each holding the study's images taken for it.
	 */
	CStudy readStudy(ImagingPlan plan) {
		Study study = new Study();
		for (Study s : m_Studies) {
			if (s.getStudyID() == plan.getStudyID())
				study = copy(s);
		}
		LinkedList<CTemplateImage> slots = new LinkedList<CTemplateImage>();
		for (int[] ti : m_TemplateImages) {
			if (ti[1] != plan.getTemplateID())
				continue;
			CTemplateImage slot = new CTemplateImage(ti[0]);
			for (StudyImage si : m_StudyImages) {
				if (si.getStudyID() == study.getStudyID() && si.getTemplateImageID() == ti[0])
					slot.addCStudyImage(new CStudyImage(copy(si)));
			}
			slots.add(slot);
		}
		return new CStudy(study, new CTemplate(slots));
	}

	/** Replaces the row of oldImage's id. */
	PlanImage updatePlanImage(PlanImage oldImage, PlanImage newImage) throws Exception {
		int i = indexOf(m_PlanImages, oldImage.getPlanImageID(), PlanImage::getPlanImageID);
		PlanImage stored = copy(newImage);
		stored.setPlanImageID(oldImage.getPlanImageID());
		m_PlanImages.set(i, stored);
		return copy(stored);
	}

	/** Replaces the row of oldPlan's id as its next version. */
	ImagingPlan updateImagingPlan(ImagingPlan oldPlan, ImagingPlan newPlan) throws Exception {
		int i = indexOf(m_Plans, oldPlan.getPlanID(), ImagingPlan::getPlanID);
		ImagingPlan stored = copy(newPlan);
		stored.setPlanID(oldPlan.getPlanID());
		stored.setHistoryID(m_Plans.get(i).getHistoryID() + 1);
		RxDateTime now = RxTimeTools.getRxDateTime();
		stored.setUpdatedDate(now.m_Date);
		stored.setUpdatedTime(now.m_Time);
		m_Plans.set(i, stored);
		return copy(stored);
	}

	Study insertStudy(Study study) {
		Study stored = copy(study);
		stored.setStudyID(m_Studies.isEmpty() ? 1 : m_Studies.getLast().getStudyID() + 1);
		m_Studies.add(stored);
		return copy(stored);
	}

	StudyImage insertStudyImage(StudyImage studyImage) {
		StudyImage stored = copy(studyImage);
		stored.setStudyImageID(m_StudyImages.isEmpty() ? 1 : m_StudyImages.getLast().getStudyImageID() + 1);
		m_StudyImages.add(stored);
		return copy(stored);
	}

	private static <T> int indexOf(LinkedList<T> rows, int id, ToIntFunction<T> idOf)
			throws Exception {
		for (int i = 0; i < rows.size(); i++) {
			if (idOf.applyAsInt(rows.get(i)) == id)
				return i;
		}
		throw new Exception("No row " + id);
	}

	/*
	 * A copy of a row as RMI would pass it, so that callers in the same JVM do not share rows
	 * with the tables.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T copy(T row) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(row);
			}
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
