/*
 * Holds the implant currently selected on an image and tells registered ModelChangeListener
 * objects when it changes. setCurrentImplant replaces the implant and fires id 2.
 * matchCurrentImplant and updateCurrentImplant edit the held implant in place, from a library
 * entry or from a field set, and fire id 1. Both edits do nothing while no implant is held. A new
 * listener is called once with id 2 as it registers, so it can pick up the current state before
 * any later event.
 */
package belsatec.implant;

import javax.swing.event.EventListenerList;
import javax.vecmath.Point2d;

import sellemex.types.CImplant;
import sellemex.types.CImplantLib;
import sellemex.typesg.Abutment;
import sellemex.typesg.Implant;

public class ImplantControl implements IImplantStateNotifier
{
    /**
     * EventListenerList keeps a flat array of (class, listener) pairs, which fireModelChangeEvent
     * walks from the end, so the most recently added listener is told first.
     */
    protected EventListenerList m_ModelChangeListeners = new EventListenerList();

    /**
     * Null until setCurrentImplant is called; both edit methods test it before touching the
     * implant.
     */
    private CImplant m_CurrentImplant;

    /**
     * CImplant + Abutment + Crown
     */
    @Override
    public CImplant getCurrentImplant() {
    	return m_CurrentImplant;
    }

    public Abutment getCurrentAbutment() {
    	return null;
    }

    @Override
    public int getImplantType() { return IImplantStateNotifier.TYPE_IMPLANT; }

    /**
     * The implant selected on the current slice.
     */
    public void setCurrentImplant(CImplant current) {    	
    	m_CurrentImplant = current;
    	// Id 2 means a new current implant. ImplantActionController's listener refreshes an open
    	// properties dialog on it but writes to the database only on id 1.
    	fireModelChangeEvent(2);
    }
    
    /**
     * Match a library implant to the current selected implant
     * in the current view.
     */
    public void matchCurrentImplant(CImplantLib implantLib)
    {
        if (m_CurrentImplant != null) {    	
        Implant i = m_CurrentImplant.getImplant();
	    // match the length of implant
	    if (i.getImplantLength() != implantLib.getLength()) {
	        Point2d o = new Point2d(
	        i.getOcclusalX(),
	        i.getOcclusalY());
	        Point2d a = new Point2d(
	        i.getApicalX(),
	        i.getApicalY());
	        Point2d b = new Point2d();
	        // Scales the occlusal-to-apical segment by new length over old, keeping the occlusal
	        // end and the direction fixed; for example occlusal (0,0), apical (0,10), old length
	        // 10 and library length 20 give a factor of 2 and a new apical end of (0,20).
	        b.interpolate(o,a,implantLib.getLength()/i.getImplantLength());
	        i.setApicalX(b.x);
	        i.setApicalY(b.y);
	    }
	    i.setManufacturer(implantLib.getManufacturer());
	    i.setProductLine(implantLib.getProductLine());
	    i.setModel(implantLib.getModel());
	    i.setImplantLength(implantLib.getLength());
	    i.setCollarLength(implantLib.getCollarLength());
	    i.setOcclusalDiam(implantLib.getOcclusalDiameter());
	    i.setApicalDiam(implantLib.getApicalDiameter());
	    i.setDisplayDiam(implantLib.getDisplayDiameter());
	    i.setColor(implantLib.getColor().getRGB());
	    i.setImplantLibID(implantLib.getExternalId());
	    i.setSourceFile(implantLib.getSourceFile());
	    
        // Id 1 makes ImplantActionController's listener store the edited implant in the database
        // when its implant id is above zero.
        fireModelChangeEvent(1);
        }
    }
    
    /** 
     * User was (possibly) activated from the implant properties dialog. 
     * Change the length of the current implant.
     */
    public void updateCurrentImplant(Implant implantFields) {
	    if (m_CurrentImplant != null) {    	
	    Implant i = m_CurrentImplant.getImplant();
	    // change the length of implant
	    if (i.getImplantLength() != implantFields.getImplantLength()) {
	        Point2d o = new Point2d(
	        i.getOcclusalX(),
	        i.getOcclusalY());
	        Point2d a = new Point2d(
	        i.getApicalX(),
	        i.getApicalY());
	        Point2d b = new Point2d();
	        // Same rescaling as in matchCurrentImplant; the end points in implantFields are
	        // ignored on this path.
	        b.interpolate(o, a, implantFields.getImplantLength()/i.getImplantLength());
	        i.setApicalX(b.x);
	        i.setApicalY(b.y);
	    } else {
	        // the length has not changed, take the end points as given
	        i.setOcclusalX(implantFields.getOcclusalX());
	        // End points are copied from the field set only when the length is unchanged.
	        i.setOcclusalY(implantFields.getOcclusalY());
	        i.setApicalX(implantFields.getApicalX());
	        i.setApicalY(implantFields.getApicalY());
	    }
	    i.setManufacturer(implantFields.getManufacturer());
	    i.setProductLine(implantFields.getProductLine());
	    i.setModel(implantFields.getModel());
	    // Unlike matchCurrentImplant, this copies the name and leaves the library id as it was.
	    i.setName(implantFields.getName());
	    i.setImplantLength(implantFields.getImplantLength());
	    i.setCollarLength(implantFields.getCollarLength());
	    i.setOcclusalDiam(implantFields.getOcclusalDiam());
	    i.setApicalDiam(implantFields.getApicalDiam());
	    i.setDisplayDiam(implantFields.getDisplayDiam());
	    i.setColor(implantFields.getColor());
	    i.setSourceFile(implantFields.getSourceFile());
	    
	    fireModelChangeEvent(1);
	    }
	}

    /**
     * Add a listener and send it an initial change event.
     * @param l
     */
    public void addModelChangeListener(ModelChangeListener l) {
      Object[] l_Listeners = m_ModelChangeListeners.getListenerList();
      for (int i = 0; i < l_Listeners.length; ++i) {
		  // The scan covers every slot of the pair array, class entries included; if the listener
		  // is already present, it is not added again and receives no initial event.
		  if (l_Listeners[i].equals(l)) {
			  System.out.println("ActionController:addModeChangeListener:already a listener:"+l.getClass().getName());
			  return; 
		  }
      }    	    
      m_ModelChangeListeners.add(ModelChangeListener.class, l);
      // This initial event goes only to the new listener, not to those already registered.
      l.modelChangePerformed(new ModelChangeEvent(this, 2));
    }

    /**
     * Remove it.
     * @param l
     */
    public void removeModelChangeListener(ActionStateChangeListener l) {
      m_ModelChangeListeners.remove(ActionStateChangeListener.class, l);
    }

    /**
     * Remove it.
     * @param l
     */
    public void removeModelChangeListener(ModelChangeListener l) {
      m_ModelChangeListeners.remove(ModelChangeListener.class, l);
    }

    /**
     * Notify listeners about a change in the data.
     */
    protected void fireModelChangeEvent(int id)
    {
	  try {
	    ModelChangeEvent eve = new ModelChangeEvent(this, id);
	    Object[] l_Listeners = m_ModelChangeListeners.getListenerList();
	    for (int i = l_Listeners.length - 2; i >= 0; i -= 2) {
		  // Only slots keyed by ModelChangeListener.class are called; the listener sits in the
		  // slot after its key.
		  if (l_Listeners[i] == ModelChangeListener.class) {
			  ((ModelChangeListener) l_Listeners[i + 1]).modelChangePerformed(eve);
		  }
	    }
	  } catch (Throwable t) {
		// The catch is outside the loop, so a Throwable from one listener stops the remaining
		// listeners from being told; it is printed and not rethrown.
		t.printStackTrace(System.out);
	  }
    }
}
