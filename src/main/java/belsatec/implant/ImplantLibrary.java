/*
 * Keeps an in-memory copy of the implant, crown and abutment library read through
 * DatabaseController, and notifies registered ModelChangeListeners when it changes. resetData
 * rebuilds everything: m_Implants and m_Abutments keyed "manufacturer|productline", a sorted
 * product-line list per manufacturer, and m_Crowns by model. It fires event 3 after the implant
 * tables and event 5 after the abutment tables. addImplant patches the caches in place, while
 * updateImplant and the delete methods write to the database and then reload through resetData.
 * The current implant, then the current abutment, then the default implant decide the color,
 * length, diameter and shape; without any of them the fallback fields are used.
 */
package belsatec.implant;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import belsatec.tools.DatabaseController;

import romexis_lib_base.types.CLocalSettings;

import sellemex.types.CAbutmentLib;
import sellemex.types.CImplantLib;

public class ImplantLibrary
{
    /**
     * Holds (class, listener) pairs; fireModelChangeEvent walks them in registration order.
     */
    protected EventListenerList m_EventListeners = new EventListenerList();
    
    double [][] m_Implant;
    /**
     * Fallback diameter and length, divided by the caller's factor only when no current or default
     * implant or abutment is set; setDimensions replaces them.
     */
    double      m_Width = 5.0;
    double      m_Height = 10.0;
    
    /**
     * Placeholder only, since the constructor overwrites it with the controller's default color.
     */
    Color       m_DefaultColor = Color.BLUE;
    
    DatabaseController m_DatabaseController;
    
    // hastables: key = Manufacturer, value = Vector with prodlines
    private Hashtable<String, Vector<String>> m_ProdLnByManufacImp = new Hashtable<String, Vector<String>>();
    private Hashtable<String, Vector<String>> m_ProdLnByManufacAbut = new Hashtable<String, Vector<String>>();
    
    // these have key "manufacturer|productline"
    private HashMap<String, Vector<CImplantLib>> m_Implants = new HashMap<String, Vector<CImplantLib>>();
    private HashMap<String, Vector<CAbutmentLib>> m_Abutments = new HashMap<String, Vector<CAbutmentLib>>();
    /**
     * Keyed by model, so two crowns with the same model keep only the one stored last.
     */
    private Hashtable<String, CImplantLib> m_Crowns = new Hashtable<String, CImplantLib>();
    
    private CImplantLib     m_DefaultImplant;
    private CImplantLib     m_CurrentImplant;
    private CAbutmentLib    m_CurrentAbutment;
    
    //
    // Konstruktor
    //
    public ImplantLibrary(DatabaseController controller) 
    {
        m_DatabaseController = controller;
        // The controller must be non-null; the default color is read once here and not again on
        // reload.
        m_DefaultColor = m_DatabaseController.getDefaultImplantColor();
    }
    
    public void resetData()        // get data from database into tables
    {
        // With no connection nothing is reloaded and no event fires, so the caches keep their
        // previous contents.
        if (m_DatabaseController.DBConnection()) {
 
            // A value of 0 or less means no default lookup runs, and m_DefaultImplant keeps
            // whatever it held before.
            int defaultImplantId = CLocalSettings.getIntVal(514, 0);
            // The default named by 514 is looked up anew, so a deleted one is dropped.
            if (defaultImplantId > 0) m_DefaultImplant = null;
            
            // Get the implants in the library
            m_Implants = m_DatabaseController.getLibraryImplants();
            m_ProdLnByManufacImp = new Hashtable<String, Vector<String>>();
            m_Crowns = new Hashtable<String, CImplantLib>();
            for (Vector<CImplantLib> oneModel : m_Implants.values()) {
                // find is declared inside the loop, so it starts false for every vector. The
                // search therefore runs in each vector, and the last matching record across all
                // vectors wins.
                boolean find = false;
                // The first record alone decides whether the whole vector is treated as crowns; an
                // empty vector would throw here.
                CImplantLib oneImplant = oneModel.get(0);
                String mf = oneImplant.getManufacturer(); 
                String prodLine = oneImplant.getProductLine();
                int id = oneImplant.getExternalId();
                // External ids 300 to 399 go only into m_Crowns, keyed by model, and never into
                // the product-line table.
                if (id > 299 && 
                        id < 400) {
                    // Is crown and implant
                    for (CImplantLib implant : oneModel) {
                        m_Crowns.put(implant.getModel(), implant);
                    }
                }
                else {
                    // Each vector adds its product line once, so keys "A|X" and "A|Y" give A → [X,
                    // Y].
                    if (m_ProdLnByManufacImp.containsKey(mf)) {
                        m_ProdLnByManufacImp.get(mf).add(prodLine);
                    }
                    else {
                        Vector<String> prodLnVec = new Vector<String>();
                        prodLnVec.add(prodLine);
                        m_ProdLnByManufacImp.put(mf, prodLnVec);
                    }
                }
                // Get default implant 
                if (defaultImplantId > 0 && !find) {
                    for (CImplantLib implant : oneModel) {
                        if (implant.getExternalId() == defaultImplantId) {
                            this.m_DefaultImplant = implant;
                            find = true;
                        }
                    }
                }
            }
            
            // Sort Productlines alphabetically
            Enumeration<Vector<String>> e = m_ProdLnByManufacImp.elements();
            while (e.hasMoreElements()) {
                Vector<String> v = e.nextElement();
                Collections.sort(v, new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });
            }
            // Fired before the abutments are reloaded, so a listener reacting to event 3 still
            // sees the old abutment maps.
            fireModelChangeEvent(3);
            
            // m_Abutments
            m_Abutments = m_DatabaseController.getLibraryAbutments();
            m_ProdLnByManufacAbut = new Hashtable<String, Vector<String>>();
            // Abutments get the same per-manufacturer grouping, but no crown split and no default
            // lookup.
            for (Vector<CAbutmentLib> oneModel : m_Abutments.values()) {
                CAbutmentLib oneAbutment = oneModel.get(0);
                String mf = oneAbutment.getManufacturer(); 
                String prodLine = oneAbutment.getProductLine();
                
                if (m_ProdLnByManufacAbut.containsKey(mf)) {
                    m_ProdLnByManufacAbut.get(mf).add(prodLine);
                }
                else {
                    Vector<String> prodLnVec = new Vector<String>();
                    prodLnVec.add(prodLine);
                    m_ProdLnByManufacAbut.put(mf, prodLnVec);
                }
            }
            
            // Sort Productlines alphabetically
            Enumeration<Vector<String>> e1 = m_ProdLnByManufacAbut.elements();
            while (e1.hasMoreElements()) {
                Vector<String> v = e1.nextElement();
                Collections.sort(v, new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });
            }
            fireModelChangeEvent(5);
        }
    }
    
    public void addImplant(CImplantLib record) throws Exception
    {
        // Add the implant to the database
        CImplantLib lib = m_DatabaseController.addLibraryImplant(record);
        
        // Add it to m_Implants
        String mf = lib.getManufacturer();
        String prodLine = lib.getProductLine();
        
        String key = mf+"|"+prodLine;
        Vector<CImplantLib> implants = m_Implants.get(key);
        
        int id = lib.getExternalId();
        // The same 300–399 range as resetData; here the crown is also appended to m_Implants under
        // its key.
        if (id > 299 && id < 400) {
            // A crown is filed as resetData files it: in m_Crowns, under no product line.
            m_Crowns.put(lib.getModel(), lib);
            if (implants == null) m_Implants.put(key, implants = new Vector<CImplantLib>());
            implants.add(lib);
        }
        else if (implants == null) {
            Vector<CImplantLib> vec = null;
            boolean found = false;
            for (Enumeration<String> e = m_ProdLnByManufacImp.keys(); e.hasMoreElements();) {
                String key1 = e.nextElement();
                if (key1.equals(mf)) {
                    found = true;
                    m_ProdLnByManufacImp.get(key1).add(prodLine);
                    vec = new Vector<CImplantLib>();
                    vec.add(lib);
                    m_Implants.put(key, vec);
                    break;
                }
            }
            if (!found) {
                Vector<String> vec1 = new Vector<String>();
                vec1.add(prodLine);
                m_ProdLnByManufacImp.put(mf, vec1);
                
                vec = new Vector<CImplantLib>();
                vec.add(lib);
                m_Implants.put(key, vec);
            }
        }
        else {
            // The key already exists, so its product line is already listed and only the vector
            // grows.
            implants.add(lib);
        }
        
        // Fires for all three branches, crowns included, even though the product-line table may be
        // unchanged.
        fireModelChangeEvent(3);
    }
    
    public void updateImplant (CImplantLib lib) throws Exception
    {
        m_DatabaseController.updateLibraryImplant(lib);
        // Reloaded as after a delete: the entry stands under its (maybe new) product line, and the
        // next edit sends the stored entry as the old one.
        resetData(); // updates data and fires events
    }
    
    public void updateAbutment (CAbutmentLib lib) throws Exception
    {
        m_DatabaseController.updateLibraryAbutment(lib);
        // The caches are not reloaded here; only event 5 is fired.
        fireModelChangeEvent(5);
    }
    
    public void deleteImplants(String manufacturer, String prodline) throws Exception
    {
        // Add the records in the hashmap into a vector of records to delete.
        Vector<CImplantLib> deletevector = new Vector<CImplantLib>();
        
        // Loop through the m_Implants dict and collect every entry whose
        // "manufacturer|productline" key matches the given arguments.
        if (manufacturer == null) {
            // When both arguments are null nothing is collected, yet the controller is still
            // called with an empty vector and resetData still runs.
            if (prodline != null) {
                for (String key : m_Implants.keySet()) {
                    // The "|" makes it match the whole product line, so "Plus" leaves "M|SuperPlus".
                    if (key.endsWith("|" + prodline)) {
                        deletevector.addAll(m_Implants.get(key));
                    }
                }
            }
        }
        else if (prodline == null) {
            for (String key : m_Implants.keySet()) {
                // The trailing "|" keeps manufacturer "A" from also taking keys such as "AB|X".
                if (key.startsWith(manufacturer+"|")) {
                    deletevector.addAll(m_Implants.get(key));
                }
            }
        }
        else {
            // Delete this product line only.
            String key = manufacturer+"|"+prodline;
            // Only the exact key matches, so at most one vector is collected.
            for (String key1 : m_Implants.keySet()) {
                if (key1.equals(key)) {
                    deletevector.addAll(m_Implants.get(key1));
                }
            }
        }
        
        // Delete these records, update the cache and fire an event
        m_DatabaseController.deleteLibraryImplants(deletevector);
        // The keys were matched against the cache as it stood, so records added to the database by
        // other means since the last reload are not included.
        resetData(); // updates data and fires events
    }
    
    public void deleteImplant(CImplantLib record) throws Exception
    {
        // Delete this record, update the cache and fire an event
        m_DatabaseController.deleteLibraryImplant(record);
        resetData(); // updates data and fires events
    }
    
    public void deleteAbutments(String manufacturer, String prodline) throws Exception
    {
        // Add the records in the hashmap into a vector of records to delete.
        Vector<CAbutmentLib> deletevector = new Vector<CAbutmentLib>();
        
        // Loop through the m_Abutments dict and collect every entry whose
        // "manufacturer|productline" key matches the given arguments.
        if (manufacturer == null) {
            if (prodline != null) {
                for (String key : m_Abutments.keySet()) {
                    // Same suffix rule as for implants: "|Plus" does not match "M|SuperPlus".
                    if (key.endsWith("|" + prodline)) {
                        deletevector.addAll(m_Abutments.get(key));
                    }
                }
            }
        }
        else if (prodline == null) {
            for (String key : m_Abutments.keySet()) {
                // The "|" stops a manufacturer prefix from matching a longer manufacturer name.
                if (key.startsWith(manufacturer+"|")) {
                    deletevector.addAll(m_Abutments.get(key));
                }
            }
        }
        else {
            // Delete this product line only.
            String key = manufacturer+"|"+prodline;
            for (String key1 : m_Abutments.keySet()) {
                if (key1.equals(key)) {
                    deletevector.addAll(m_Abutments.get(key1));
                }
            }
        }
        
        // Delete these records, update the cache and fire an event
        m_DatabaseController.deleteLibraryAbutments(deletevector);
        resetData(); // updates data and fires events
    }
    
    public void deleteAbutment(CAbutmentLib record) throws Exception
    {
        // Delete this record, update the cache and fire an event
        m_DatabaseController.deleteLibraryAbutment(record);
        resetData(); // updates data and fires events
    }
    
    //
    // Implant and Abutment libraries
    //
    public Hashtable<String, Vector<String>> getImplantProdLinesByManufacturer() 
    {
        // Returns the live table. resetData replaces it rather than clearing it, so a reference
        // taken earlier keeps the old contents.
        return m_ProdLnByManufacImp;
    }
    
    public Hashtable<String, Vector<String>> getAbutmentProdLinesByManufacturer()
    {
        return m_ProdLnByManufacAbut;
    }
    
    public HashMap<String, Vector<CImplantLib>> getImplants() 
    {
        return m_Implants;
    }
    
    public Hashtable<String, CImplantLib> getCrowns() 
    {
        return m_Crowns;
    }
    
    public HashMap<String, Vector<CAbutmentLib>> getAbutments() 
    {
        return m_Abutments;
    }
    
    //
    // Default, current, etc implant and abutment
    //
    public boolean defaultIsSet()
    {
        if (m_DefaultImplant == null)
            return false;
        return true;
    }
    
    public boolean currentImplantIsSet()
    {
        if (m_CurrentImplant == null)
            return false;
        return true;
    }
    
    public boolean currentAbutmentIsSet()
    {
        if (m_CurrentAbutment == null)
            return false;
        return true;
    }
    
    /**
     * Stored as local setting 514 first, which the next load reads back.
     */
    public void setDefaultImplant(CImplantLib defaultImplant) throws Exception
    {
        // The database write comes first, so if it throws, the in-memory default stays as it was.
        m_DatabaseController.setDefaultImplant(defaultImplant);
        m_DefaultImplant = defaultImplant;
    }
    
    public void setCurrentImplant(CImplantLib currentImplant) 
    {
        m_CurrentImplant = currentImplant;
    }
    
    public void setCurrentAbutment(CAbutmentLib currentAbutment) 
    {
        m_CurrentAbutment = currentAbutment;
    }
    
    public CImplantLib getDefaultImplant()
    {
        return m_DefaultImplant;
    }
    
    public CImplantLib getCurrentImplant()
    {
        return m_CurrentImplant;
    }
    
    public CAbutmentLib getCurrentAbutment()
    {
        return m_CurrentAbutment;
    }
    
    public Color getImplantColor()
    {
        // The order of preference is current implant, then current abutment, then default implant,
        // then the fallback color.
        if (m_CurrentImplant != null)
            return m_CurrentImplant.getColor();
        if (m_CurrentAbutment != null)
            return m_CurrentAbutment.getColor();
        if (defaultIsSet())
            return m_DefaultImplant.getColor();
        return m_DefaultColor;
    }
  
    //
    // Rest
    //
    public Color getDefaultImplantColor()
    {
        return m_DefaultColor;
    }
    
    public void setDefaultImplantColor(Color color)
    {
        // Only the in-memory value changes; nothing is written to the controller and no event
        // fires.
        if (!m_DefaultColor.equals(color)) {
            m_DefaultColor = color;
        }
    }
    
    public void setDimensions(double width, double height)
    {
        m_Width = width;
        m_Height = height;
    }
    
    public double getLength(double factor)
    {
        double length;
        // Uses the same preference order as getImplantColor. With factor 0.5, a length of 12
        // becomes 24; a factor of 0 gives an infinite or NaN result from double division.
        if (m_CurrentImplant != null) {
            length = m_CurrentImplant.getLength() / factor;
        }
        else {
            if (m_CurrentAbutment != null) {
                length = m_CurrentAbutment.getAbutmentLength() / factor;
            }
            else {
                if (defaultIsSet()) {
                    length = m_DefaultImplant.getLength() / factor;
                }
                else {
                    length = m_Height / factor;
                }
            }
        }
        return length;
    }
    
    public double getDiameter(double factor)
    {
        double diameter;
        // Implants report their display diameter, abutments their platform diameter, and the
        // fallback is m_Width.
        if (m_CurrentImplant != null) {
            diameter = m_CurrentImplant.getDisplayDiameter() / factor;
        }
        else {
            if (m_CurrentAbutment != null) {
                diameter = m_CurrentAbutment.getPlatformDiameter() / factor;
            }
            else {
                if (defaultIsSet()) {
                    diameter = m_DefaultImplant.getDisplayDiameter() / factor;
                }
                else {
                    diameter = m_Width / factor;
                }
            }
        }
        return diameter;
    }
    
    public RectangularShape getImplantShape(boolean enableShape, double antialiasing, double factor)
    {
        RectangularShape shape = null;
        
        // Any value of 0 or less is treated as 1, so the size is never scaled to zero or flipped
        // negative.
        if (antialiasing <= 0) {
            antialiasing = 1;
        }
        
        // The casts truncate: a diameter of 4.8 with antialiasing 2 gives 9.6, and w becomes 9.
        int w = (int)(antialiasing * getDiameter(factor));
        int h = (int)(antialiasing * getLength(factor));
        
        if (enableShape) {
            // The ellipse is a w-1 square circle and ignores h. With w=9 and h=20 it is 8×8, while
            // the rectangle below is 8×19.
            shape = new Ellipse2D.Float(0, 0, w-1, w-1);
        } 
        else {
            shape = new Rectangle2D.Float(0, 0, w-1, h-1);
        }
        
        return shape;
    }
    
    //    
    // Listener Supports (fire events)
    //
    public void addModelChangeListener(ModelChangeListener listener) 
    {
        m_EventListeners.add(ModelChangeListener.class, listener);
    }

    public void removeModelChangeListener(ModelChangeListener listener)
    {
        m_EventListeners.remove(ModelChangeListener.class, listener);
    }

    protected void fireModelChangeEvent(int eventType) 
    {
        ModelChangeEvent event = new ModelChangeEvent(this, eventType);
        // The array alternates class and listener, so listeners[i+1] is the listener registered
        // with ModelChangeListener.class.
        Object[] listeners = m_EventListeners.getListenerList();
        for (int i = 0; i < listeners.length; i++) {
            // Listeners are called synchronously on the caller's thread; one that throws stops the
            // later ones, and the exception propagates out of resetData or addImplant.
            if (listeners[i] == ModelChangeListener.class) {
                ((ModelChangeListener) listeners[i+1]).modelChangePerformed(event);
            }
        }
    }
}
