package renvitec.smiledesign;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.event.EventListenerList;

import belsatec.imodule.IRxApplication;
import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import renvitec.smiledesign.interfaces.IShell;
import renvitec.smiledesign.ui.LayerImage;

import romexis_lib_base.tools.RxLogWriter;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CDecodedImage;
import sellemex.types.CImage;
import sellemex.typesg.SmileDesignImage;
import sellemex.typesg.SmileDesignProject;

/**
 * A patient's smile-design project: its active photos, stored images of the patient, in image
 * groups (shells), and its assigned photo. Changes are told to ModelChangeListeners with the ids
 * IMAGE_SELECTED, PHOTO_ASSIGNED and IMAGE_DEACTIVATED. A failed server call is logged and changes
 * nothing.
 */
public class Project
{
    public static final int IMAGE_SELECTED = 1;
    public static final int PHOTO_ASSIGNED = 2;
    public static final int IMAGE_DEACTIVATED = 3;

    /** Image status of an active and of a deactivated image. */
    public static final int STATUS_ACTIVE = 1, STATUS_INACTIVE = 2;

    protected EventListenerList m_ModelChangeListeners = new EventListenerList();

    private final IRxApplication m_App;
    private SmileDesignProject m_Row;
    private final ArrayList<IShell> m_Items = new ArrayList<IShell>();
    private LayerImage m_SelectedImage;

    private Project(IRxApplication app, SmileDesignProject row)
    {
	m_App = app;
	m_Row = row;
    }

    /**
     * The patient's smile-design project from the server with its active photos decoded, or null
     * if the patient has none.
     */
    public static Project load(IRxApplication app, int patientID) throws Exception
    {
	IImagingProxy proxy = app.getImagingProxy();
	SmileDesignProject example = new SmileDesignProject();
	example.setPatientID(patientID);
	LinkedList<SmileDesignProject> rows = proxy.selectSmileDesignProjects(example);
	if (rows.isEmpty())
	    return null;
	Project project = new Project(app, rows.getFirst());
	SmileDesignImage linkExample = new SmileDesignImage();
	linkExample.setProjectID(project.m_Row.getProjectID());
	for (SmileDesignImage link : proxy.selectSmileDesignImages(linkExample)) {
	    CImage cImage = proxy.readImage(link.getImageID());
	    if (cImage == null || cImage.getImageInfo().getStatus() != STATUS_ACTIVE)
		continue;
	    CDecodedImage cdImage = new CDecodedImage(cImage);
	    cdImage.decode(false);
	    while (project.m_Items.size() <= link.getGroupNumber())
		project.m_Items.add(new ImageShell());
	    ((ImageShell) project.m_Items.get(link.getGroupNumber())).addImage(new LayerImage(cdImage, link.getLayerType()));
	}
	return project;
    }

    public String getName()
    {
	return m_Row.getProjectName();
    }

    /**
     * The image groups.
     */
    public ArrayList<IShell> getItems()
    {
	return m_Items;
    }

    public void onSelectImage(int shell, int image)
    {
	m_SelectedImage = (LayerImage) m_Items.get(shell).getImage(image);
	fireModelChangeEvent(IMAGE_SELECTED);
    }

    /**
     * The selected image, or null.
     */
    public LayerImage getSelectedImage()
    {
	return m_SelectedImage;
    }

    /**
     * Makes the image the project's photo and stores that with the project on the server.
     */
    public void onAssignPhoto(int shell, int image)
    {
	LayerImage photo = (LayerImage) m_Items.get(shell).getImage(image);
	SmileDesignProject row = new SmileDesignProject(m_Row);
	row.setAssignedImageID(photo.getDecodedImage().getImageID());
	row.setUpdatedBy(m_App.getCurrentUser().getPersonID());
	try {
	    m_Row = m_App.getImagingProxy().updateSmileDesignProject(m_Row, row);
	} catch (Exception e) {
	    RxLogWriter.writeLogMsg("Project: assigning photo " + row.getAssignedImageID() + " failed", e);
	    return;
	}
	fireModelChangeEvent(PHOTO_ASSIGNED);
    }

    /**
     * The assigned photo among the project's active images, or null.
     */
    public LayerImage getAssignedPhoto()
    {
	for (IShell shell : m_Items) {
	    for (int i = 0; i < shell.getImageCount(); i++) {
		LayerImage image = (LayerImage) shell.getImage(i);
		if (image.getDecodedImage().getImageID() == m_Row.getAssignedImageID())
		    return image;
	    }
	}
	return null;
    }

    /**
     * Deactivates the image on the server and takes it out of its group.
     */
    public void onDeactivateImage(int shell, int image)
    {
	ImageShell group = (ImageShell) m_Items.get(shell);
	LayerImage layer = (LayerImage) group.getImage(image);
	try {
	    m_App.getImagingProxy().updateImageStatus(layer.getDecodedImage().getImageID(), STATUS_INACTIVE,
		    m_App.getCurrentUser().getPersonID());
	} catch (Exception e) {
	    RxLogWriter.writeLogMsg("Project: deactivating image " + layer.getDecodedImage().getImageID() + " failed", e);
	    return;
	}
	group.removeImage(image);
	if (m_SelectedImage == layer)
	    m_SelectedImage = null;
	fireModelChangeEvent(IMAGE_DEACTIVATED);
    }

    /**
     * Standard pattern for notifying any GUI elements
     */
    public void addModelChangeListener(ModelChangeListener l)
    {
	m_ModelChangeListeners.add(ModelChangeListener.class, l);
    }

    /**
     * Notifies the listeners, the most recently added first.
     */
    protected void fireModelChangeEvent(int id)
    {
	ModelChangeEvent eve = new ModelChangeEvent(this, id);
	Object[] l_Listeners = m_ModelChangeListeners.getListenerList();
	for (int i = l_Listeners.length - 2; i >= 0; i -= 2) {
	    if (l_Listeners[i] == ModelChangeListener.class)
		((ModelChangeListener) l_Listeners[i + 1]).modelChangePerformed(eve);
	}
    }
}
