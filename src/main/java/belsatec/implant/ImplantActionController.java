package belsatec.implant;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import belsatec.tools.DatabaseController;

import romexis_lib_base.res.RxText;

import sellemex.tools.IVoxelSource;
import sellemex.types.CAbutmentLib;
import sellemex.types.CImplant;
import sellemex.types.CImplantLib;
import sellemex.typesg.Abutment;
import sellemex.typesg.Implant;

/**
 * Dialogs are created on first use. Adding-mode changes go to ActionStateChangeListeners. Model
 * changes are routed through ImplantControl.
 */
public class ImplantActionController implements IImplantActionController
{
    protected EventListenerList m_ModeChangeListeners = new EventListenerList();

    private ImplantLibrary m_ImplantLibrary;
    private DatabaseController m_DatabaseController;	
    private ImplantLibraryDlg m_ImplantLibraryDlg;
    private ImplantPropertiesDlg m_ImplantPropDlg;
    private ImplantControl m_ImplantControl;
    
    private boolean m_RenderingEnabled;
    private Frame m_ParentFrame;

    public ImplantActionController(Frame frame, DatabaseController databaseController, boolean renderingEnabled)
    {
	m_DatabaseController = databaseController;
	m_RenderingEnabled = renderingEnabled;
	m_ParentFrame = frame;
	m_ImplantLibrary = new ImplantLibrary(m_DatabaseController);
	m_ImplantControl = new ImplantControl();
	// Edits of the current implant placed on an image are stored, whichever windows are open.
	m_ImplantControl.addModelChangeListener(new ModelChangeListener() {
	    public void modelChangePerformed(ModelChangeEvent e) {
		// an open properties dialog shows the new current implant (this oldest listener runs after the library dialog's)
		if (e.getID() == 2 && m_ImplantPropDlg != null && m_ImplantPropDlg.isVisible()) m_ImplantPropDlg.setValues();
		CImplant current = m_ImplantControl.getCurrentImplant();
		if (e.getID() != 1 || current.getImplantId() <= 0) return;
		try {
		    m_DatabaseController.updateImplant(current);
		} catch (Exception ex) {
		    JOptionPane.showMessageDialog(m_ParentFrame, ex.toString(), RxText.T_ERR_DB, JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
    }

    /**
     * Get the database controller
     * @return DatabaseController
     */
    @Override
	public DatabaseController getDatabaseController() {
    	return m_DatabaseController;
    }
    
    public ImplantLibrary getImplantLibrary() {
	return m_ImplantLibrary;
    }

    public CImplantLib getCurrentImplantLib() {
	return m_ImplantLibrary.getCurrentImplant();    
    }

    public CAbutmentLib getCurrentAbutmentLib() {
	return m_ImplantLibrary.getCurrentAbutment();
    }
    
    @Override
	public void setImplantAdding(CImplantLib implantLib)
    {
	// The library entry is set before the event, so listeners reacting to ADD_IMPLANT see it.
	m_ImplantLibrary.setCurrentImplant(implantLib);
	setImplantAdding(true);
    }

    @Override
	public void setAbutmentAdding(CAbutmentLib abutmentLib)
    {
	// The entry is set before ADD_ABUTMENT fires, for the same reason as the implant case.
	m_ImplantLibrary.setCurrentAbutment(abutmentLib);
	setAbutmentAdding(true);
    }

    @Override
	public void addAbutment(CAbutmentLib abutmentLib) {
    }

    @Override
	public void addAbutment(Abutment a, IVoxelSource source) {
    }
    
    @Override
	public void addAllImplants(Vector<CImplantLib> implants) {
    }

    @Override
	public void addAllAbutments(Vector<CAbutmentLib> abutments) {
    }

    @Override
	public void deleteAbutmentOfCurrentImplant() {
    }
    
    @Override
	public void matchCurrentImplant(CImplantLib implantLib)
    {
    	m_ImplantControl.matchCurrentImplant(implantLib);        
    }

    @Override
	public void matchCurrentAbutment(CAbutmentLib abutmentLib)
    {
    }

    @Override
	public void matchCurrentAbutment(Abutment a)
    {
    }
    
    public void setCrownScales(double[] scales) {
    }
    
    @Override    
	public void setDefaultImplant(CImplantLib implantLib) throws Exception {
	m_ImplantLibrary.setDefaultImplant(implantLib);
    }

    @Override
	public void addLibraryImplant(CImplantLib implantLib) throws Exception {
      m_ImplantLibrary.addImplant(implantLib);
    }    

    @Override	
	public void updateLibraryImplant(CImplantLib implantLib) throws Exception {
      m_ImplantLibrary.updateImplant(implantLib);
    }    

    @Override
	public void deleteLibraryImplant(CImplantLib implantLib) throws Exception {
      m_ImplantLibrary.deleteImplant(implantLib);
    }
    
    @Override 
	public void deleteLibraryImplants(String manufacturer, String productLine) throws Exception {
    	m_ImplantLibrary.deleteImplants(manufacturer, productLine);
    }
    
    @Override
	public void deleteLibraryAbutment(CAbutmentLib abutmentLib) throws Exception {
      m_ImplantLibrary.deleteAbutment(abutmentLib);
    }

    @Override
	public void deleteLibraryAbutments(String manufacturer, String productLine) throws Exception {
    	m_ImplantLibrary.deleteAbutments(manufacturer, productLine);
    }
    
    @Override
	public void updateCurrentImplant(Implant i) {
    	m_ImplantControl.updateCurrentImplant(i);
    }

    @Override
	public void updateLibraryAbutment(CAbutmentLib abutmentLib) throws Exception {
	m_ImplantLibrary.updateAbutment(abutmentLib);
    }
    
    @Override
	public void updateCurrentAbutment(Abutment a)
    {
    }

    @Override
	public void updateCurrentImplant(Implant i, Abutment a) {
        m_ImplantControl.updateCurrentImplant(i);
    }
    
    @Override 
	public void axisRotateImplant(double rotyCos, boolean rotXPlus, boolean viewZZ) {
    }

    @Override
	public IVoxelSource getAbutmentVoxelSource() {
    	return null;
    }
        
    /**
     * Set the ImplantLibraryDlg object's source component.
     */
	public void setImplantLibSource(JToggleButton source)
	{
	    // The dialog is built lazily on first access.
	    if (m_ImplantLibraryDlg == null) initImplantLibraryDlg();
	    m_ImplantLibraryDlg.setSource(source);
	}

	private void initImplantLibraryDlg()
	{
	    // Register the dialog with the library before resetData(), so it receives the reset.
	    // Registering with ImplantControl then sends it an immediate id-2 event.
	    m_ImplantLibraryDlg = new ImplantLibraryDlg(m_ParentFrame, this, false, m_RenderingEnabled, false, true);
	    m_ImplantLibrary.addModelChangeListener(m_ImplantLibraryDlg);
		m_ImplantLibrary.resetData();
	    m_ImplantControl.addModelChangeListener(m_ImplantLibraryDlg);	    
	}
	
    public void setImplantLibDlgVisible(boolean visible) {
    	if (m_ImplantLibraryDlg == null) {
    		initImplantLibraryDlg();
    	}
	    m_ImplantLibraryDlg.setVisible(visible);
    }
	

    /**
     * Set the ImplantPropDlg object's source component.
     */
	public void setImplantPropSource(JToggleButton source)
	{
	    if (m_ImplantPropDlg == null) initImplantPropDlg();
	    m_ImplantPropDlg.setSource(source);
	}

	private void initImplantPropDlg()
	{    
		// The properties dialog is handed the library dialog, so that one must exist first.
		if (m_ImplantLibraryDlg == null) {
		    initImplantLibraryDlg();
		}
	    m_ImplantPropDlg = new ImplantPropertiesDlg(m_ParentFrame, this, m_ImplantLibraryDlg, null, false, true);
	}

    /**
	 * Open the implant properties dialog
	*/
    public boolean setImplantPropDlgVisible(boolean visible) {
    	if (m_ImplantPropDlg == null) initImplantPropDlg();
	    // setValues() must succeed before anything is shown, even when visible is false. False leaves
	    // visibility unchanged and is reported to the caller.
	    if (m_ImplantPropDlg.setValues()) {
	    	m_ImplantPropDlg.setVisible(visible);
	    	return true;
	    } else
	    	return false;
    }

	/**
	 * Set the current implant added to the images. 
	 * Note: This does not mean that routines that detect this active implant are called.
	 *       This does not mean that the implant properties dialog will 
	 *       change the selected implant but only means that it can be changed. 
	 */
    public void setCurrentImplant(CImplant current) {    	
    	m_ImplantControl.setCurrentImplant(current);
    }
    
    /**
     * Activate/deactivate the adding of implants to the images.
     */
    public void setImplantAdding(boolean on) {
      // listeners receive ADD_IMPLANT with on() equal to on.
      fireModeChangeEvent(ActionStateChangeEvent.ADD_IMPLANT, on);
    }    
    
    /**
     * Activate/deactivate the adding of abutments to the images.
     */
    public void setAbutmentAdding(boolean on) {
    	fireModeChangeEvent(ActionStateChangeEvent.ADD_ABUTMENT, on);
    }    

    /**
     * Add a view to be notified in case of structure or other changes.
     */
    @Override
    public void addModelChangeListener(ModelChangeListener listener) {
    	m_ImplantControl.addModelChangeListener(listener);    	
    }
    
    /**
     * Remove it.
     * @param listener
     */
    public void removeModelChangeListener(ModelChangeListener listener) {
    	m_ImplantControl.removeModelChangeListener(listener);    	
    }

    /**
     * Standard pattern for notifying any GUI elements
     */
    public void addModeChangeListener(ActionStateChangeListener l) {
        // The listener array alternates class and listener. Scanning every entry skips a listener
        // already present, so it is not notified twice.
        Object[] l_Listeners = m_ModeChangeListeners.getListenerList();
        for (int i = 0; i < l_Listeners.length; ++i) {
		  if (l_Listeners[i].equals(l)) {
			  System.out.println("ActionController:addModeChangeListener:already a listener:"+l.getClass().getName());
			  return; 
		  }
        }    	
		m_ModeChangeListeners.add(ActionStateChangeListener.class, l);
    }
  
    /**
     * Remove it.
     * @param l
     */
    public void removeModeChangeListener(ActionStateChangeListener l) {
      m_ModeChangeListeners.remove(ActionStateChangeListener.class, l);
    }

    /**
     * Notify a change event.
     * @param id
     */
    protected void fireModeChangeEvent(int id, boolean on) {
	  try {
	    ActionStateChangeEvent eve = new ActionStateChangeEvent(this, id, on);
	    Object[] l_Listeners = m_ModeChangeListeners.getListenerList();
	    // Pairs are walked from the end: class at i, listener at i+1. The most recently added
	    // listener is notified first.
	    for (int i = l_Listeners.length - 2; i >= 0; i -= 2) {
		  if (l_Listeners[i] == ActionStateChangeListener.class) {
			  ((ActionStateChangeListener) l_Listeners[i + 1]).actionModeChangePerformed(eve);
		  }
	    }
	  } catch (Throwable t) {
		t.printStackTrace(System.out);
	  }
}

}
