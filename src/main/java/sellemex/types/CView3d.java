package sellemex.types;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import sellemex.typesg.View3d;
import sellemex.typesg.ViewAttrib;

/**
 * <pre>
 * CView3d encapsulates View3d object along with its  attributes and derived subviews.
 * CView3d has attributes encapsulated by ViewAttributes stored in m_Attributes 
 * and subviews for each view type. 
 * </pre>
 */
public class CView3d implements Serializable {
 
	private View3d m_View3d;
	private LinkedList<ViewAttrib> m_Attributes = new LinkedList<ViewAttrib>();
	private LinkedList<CView3d> m_SubViews = new LinkedList<CView3d>();
    /**
     * Holds exactly one slot, so only two images can be grouped: this view and the one stored
     * here. Index 1 in the accessors below maps to slot 0.
     */
    private CView3d[] m_SubImageViews = new CView3d[1]; // holds the second image
                                               // for image grouping
    
	/** view attribute types. */
	public static final int AT_PANORAMIC_ID = 1;
	/**
	 * Attribute types are matched against getAttribType(), so every value here must stay unique.
	 */
	public static final int AT_RANGE_MIN = 2;
	public static final int AT_RANGE_MAX = 3;
	public static final int AT_THICKNESS = 4;
	public static final int AT_DISTANCE = 5;
	public static final int AT_GRID_PANEL_CNT = 6;
	public static final int AT_GRID_ROW_CNT = 7;
	public static final int AT_SLICE = 8;
	public static final int AT_WIDTH = 9;
	public static final int AT_TMJ_LINE = 10;
	public static final int AT_REND_TRANSPARENCY = 11;
	public static final int AT_REND_THRESHOLD = 12;
	public static final int AT_REND_BRIGHTNESS = 13;
	public static final int AT_REND_CONTRAST = 14;
	public static final int AT_REND_ROTATION = 15;
	public static final int AT_REND_TILT = 16;
	public static final int AT_REND_SCALE = 17;
	public static final int AT_REND_CUT = 18;
	public static final int AT_REND_TRANSLATION_X = 19;
	public static final int AT_REND_TRANSLATION_Y = 20;
	public static final int AT_REND_TRANSLATION_Z = 21;
	public static final int AT_SHARPEN = 22;
	public static final int AT_DSLICE = 23;
	public static final int AT_FOCUS = 24;
	public static final int AT_FULL_ARC_MODE = 25;
	public static final int AT_TMJ_LOCK_MODE = 26;
	public static final int AT_REND_MODE = 27;
	public static final int AT_UI_KEY = 28;
	public static final int AT_ARCH_MIRROR_MODE = 29;
	public static final int AT_PAN_AUTOLEVELS = 30;
	public static final int AT_PAN_AUTOFOCUS = 31;
	public static final int AT_CROSS_VECX_X = 32;
	public static final int AT_CROSS_VECX_Y = 33;
	public static final int AT_CROSS_VECX_Z = 34;
	public static final int AT_CROSS_VECY_X = 35;
	public static final int AT_CROSS_VECY_Y = 36;
	public static final int AT_CROSS_VECY_Z = 37;
	public static final int AT_CROSS_VECZ_X = 38;
	public static final int AT_CROSS_VECZ_Y = 39;
	public static final int AT_CROSS_VECZ_Z = 40;
	public static final int AT_CROSS_CENTER_X = 41;
	public static final int AT_CROSS_CENTER_Y = 42;
	public static final int AT_CROSS_CENTER_Z = 43;
	public static final int AT_REND_GAMMA = 44;
	public static final int AT_SUB_THICKNESS = 45;
	public static final int AT_SUB_DISTANCE = 46;
	public static final int AT_SUB_AUTOFOCUS = 47;
	public static final int AT_SUB_REND_BRIGHTNESS = 48;
	public static final int AT_SUB_REND_CONTRAST = 49;
	public static final int AT_SUB_REND_GAMMA = 50;
	public static final int AT_SUB_REND_THRESHOLD = 51;
	public static final int AT_SUB_REND_TRANSPARENCY = 52;
	public static final int AT_SUB_REND_MODE = 53;
	public static final int AT_MIRROR_MODE = 54;
	public static final int AT_COMPARE_TFX = 55;
	public static final int AT_CENTRIC_VIEW_MODE = 56;
	public static final int AT_CENTRIC_VIEW_ANGLE = 57;
	public static final int AT_CENTRIC_VIEW_WIDTH = 58;
	public static final int AT_CENTRIC_VIEW_HEIGHT = 59;
    public final static int AT_TANGENT_CROSS_SEC = 60;

	/* Offset to be added to position or view id in order to get range index value for sub position */
	public final static int SUB_POSITION_OFFSET = 1000;
      
	/**
	 * These are the AT_SUB_* values, leaving out AT_SUB_AUTOFOCUS.
	 */
	public static final int[] SLICEVIEWOPTS = { AT_SUB_THICKNESS,AT_SUB_DISTANCE,AT_SUB_REND_BRIGHTNESS,AT_SUB_REND_CONTRAST,
		AT_SUB_REND_GAMMA,AT_SUB_REND_THRESHOLD,AT_SUB_REND_TRANSPARENCY,AT_SUB_REND_MODE };

	/**
	 * A null view makes every method that delegates to m_View3d throw.
	 */
	public CView3d(View3d view3d) {
		m_View3d = view3d;
	}
    
	/* check if this object is stored to db or just to be transient and so skipped as non persistent */
    public boolean storedToDB(){
		// A view id of zero or below means the view has no database row yet.
		boolean rval=true;
		if(m_View3d.getViewID()<=0) rval=false;
		return rval;
	}
	/** set the view and its attributes deleted. */
	public void setDeleted() {
		// The same status is pushed down recursively to attributes, sub views and the grouped
		// image view. A null attribute or sub view list throws here.
		m_View3d.setStatus(3);
		for (ViewAttrib viewAttrib : m_Attributes) {
			viewAttrib.setStatus(3);
		}
		for (CView3d subView : m_SubViews) {
			subView.setDeleted();
		}
		for (CView3d view : m_SubImageViews) if(view!=null) view.setDeleted();

	}
	/** set view attribute list */
	public void setViewAttributes(LinkedList<ViewAttrib> attrib) {
		// The list is kept as given, not copied. Passing null is tolerated by the lookups, but
		// setDeleted and toString would throw.
		m_Attributes = attrib;
	}
	/** get view attribute list*/
	public LinkedList<ViewAttrib> getViewAttributes() {
		return m_Attributes;
	}
	public void addViewAttribute(ViewAttrib attrib) {
		if (m_Attributes == null) {
			m_Attributes = new LinkedList<ViewAttrib>();
		}
		m_Attributes.add(attrib);
	}
	/** set sub view list */
	public void setSubViews(LinkedList<CView3d> subview) {
		m_SubViews = subview;
	}
	/** return sub view list */
	public LinkedList<CView3d> getSubViews() {
		// Returns the live list, so changes by the caller change this view.
		return m_SubViews;
	}
	/** return first sub view of given type */
	public CView3d getSubView(int viewType) {
		if (m_SubViews != null) {
			for (CView3d subView : m_SubViews) 
				if (subView.getViewType() == viewType) return subView;
		}
		return null;

	}
	/** add sub view to this view */
	public void addSubView(CView3d subView) {
		if (m_SubViews == null) {
			m_SubViews = new LinkedList<CView3d>();
		}
		m_SubViews.add(subView);
	}
	/** delete sub view(s) of given type from this view */
	public void deleteSubViews(int viewType) {
		if (m_SubViews != null) {
			// Removal goes through the iterator so the list can be changed during the loop without
			// ConcurrentModificationException.
			for (Iterator<CView3d> it = m_SubViews.iterator(); it.hasNext();) 
			  if (it.next().getViewType() == viewType) {
				  it.remove();
			 }
		}
	}
	/** check if has sub views */
	public boolean hasSubViews() {
		return m_SubViews != null && !m_SubViews.isEmpty();
	}
    /** check if has sub view */
	public boolean hasSubView(int viewType) {
		if (m_SubViews != null) {
			for (CView3d v : m_SubViews)	if (v.getViewType() == viewType) 
							return true;
		}
		return false;
	}
    /** has sub image view */
	public boolean hasSubImageViews(int index) {
		// Any index other than 1 only prints a warning, and slot 0 is still used.
		if (index != 1)
			System.err.println("Only two images can be grouped");
		return m_SubImageViews[0] != null;
	}
    /** check if given view is sub image view of this view */
	public boolean isSubImageViewOfThisView(View3d subImageView) {
		int viewID = m_View3d.getViewID();
		int groupID = getGroupID();
		// An id of zero means this view is unsaved, so no sub image can reference it yet. Negative
		// ids are not caught here.
		if (viewID == 0)
			return false;
		// Both the parent id and the group id must match. For example, a view with id 12 in group
		// 4 accepts a sub image only if its parent is 12 and its group is 4.
		if (viewID == subImageView.getParentID()
		  &&  groupID == subImageView.getGroupID())
			return true;
		return false;
	}
    /** set sub image view */
	public void setSubImageView(int index, CView3d subView) {
		if (index != 1)
			System.err.println("Only two images can be grouped");
		m_SubImageViews[0] = subView;
	}
    /** get sub image view */ 
	public CView3d getSubImageView(int index) {
		if (index != 1)
			System.err.println("Only two images can be grouped");
		return m_SubImageViews[0];
	}
	/**
	 * The parent id is copied as an int. Call this again whenever this view's id changes, or the
	 * sub image keeps the old one.
	 */
	public void updateSubImageViewParentId() {
		for (CView3d subImageView : m_SubImageViews)
			if (subImageView != null)
				subImageView.setParentID(m_View3d.getViewID());
	}
    /** get first view attribute matching given type */
	public ViewAttrib getViewAttribute(int type) {
		// Returns the first attribute of this type in any module. Use the moduleKey overload when
		// several modules store the same type.
		if (m_Attributes != null) {
			for (ViewAttrib viewAttrib : m_Attributes) {
				if (viewAttrib.getAttribType() == type) {
					return viewAttrib;
				}
			}
		}
		return null;
	}
  
	/** get all view attributes matching type and moduleKey */
	public ArrayList<ViewAttrib> getViewAttributeList(int typ, String moduleKey) {
		ArrayList<ViewAttrib> attlist = new ArrayList<ViewAttrib>();
		if (m_Attributes != null) {
			for (ViewAttrib viewAttrib : m_Attributes) 
				if (viewAttrib.getAttribType() == typ && viewAttrib.getModuleKey().equals(moduleKey)) {
					attlist.add(viewAttrib);
				}
		}
		return attlist;
	}
    /** get all view attributes matching type. */
	public ArrayList<ViewAttrib> getViewAttributeList(int typ) {
		ArrayList<ViewAttrib> attlist = new ArrayList<ViewAttrib>();
		if (m_Attributes != null) {
			for (ViewAttrib viewAttrib : m_Attributes) 
				if (viewAttrib.getAttribType() == typ) {
					attlist.add(viewAttrib);
				}
		}
		return attlist;
	}
	/** get all view attributes matching view position. */
	public ArrayList<ViewAttrib> getViewAttributeListByPosition(int pos) {
		// Matches on view position only, across all types and modules. Sub positions use
		// SUB_POSITION_OFFSET, so position 2 and its sub position 1002 are found by separate
		// calls.
		ArrayList<ViewAttrib> attlist = new ArrayList<ViewAttrib>();
		if (m_Attributes != null) {
			for (ViewAttrib viewAttrib : m_Attributes) 
				if (viewAttrib.getViewPosition()==pos) {
					attlist.add(viewAttrib);
				}
		}
		return attlist;
	}
	/** get first view attribute matching type and moduleKey. */
	public ViewAttrib getViewAttribute(int type, String moduleKey) {
		if (m_Attributes != null) {
			for (ViewAttrib viewAttrib : m_Attributes) {
				if (viewAttrib.getAttribType() == type && viewAttrib.getModuleKey().equals(moduleKey)) {
					return viewAttrib;
				}
			}
		}
		return null;
	}
	/** access view field */
	public View3d getView3d() {
		return m_View3d;
	}
	public CView3d() {
		// Wraps a new View3d so the delegating getters and setters never see a null view.
		m_View3d = new View3d();
	}
	/** get view name */
	public String getViewName() {
		return m_View3d.getViewName();
	}
	/** set view name */
	public void setViewName(String viewName) {
		m_View3d.setViewName(viewName);
	}
	/** get view type */
	public int getViewType() {
		return m_View3d.getViewType();
	}
	/** set view type */
	public void setViewType(int viewType) {
		m_View3d.setViewType(viewType);
	}
	/** return true if object has been modified in memory and needs to be stored back to db. */
	public boolean isDirty() {
		return m_View3d.isDirty();
	}
	/** set image id */
	public void setImageID(int imageID) {
		m_View3d.setImageID(imageID);
	}
	/** get image id */
	public int getImageID() {
		return m_View3d.getImageID();
	}
	/** set group id */
	public void setGroupID(int groupID) {
		m_View3d.setGroupID(groupID);
	}
	/** get group id */
	public int getGroupID() {
		return m_View3d.getGroupID();
	}
	/** get viewParent ID used for sub images or views */
	public int getParentID() {
		return m_View3d.getParentID();
	}
	/** set ParentID */
	public void setParentID(int parentID) {
		m_View3d.setParentID(parentID);
	}
	/** get view id */
	public int getViewID() {
		return m_View3d.getViewID();
	}
	/** get status */
	public int getStatus() {
		return m_View3d.getStatus();
	}
	/** set status */
	public void setStatus(int status) {
		m_View3d.setStatus(status);
	}
	/** get gamma */
	public double getViewGamma() {
		return m_View3d.getViewGamma();
	}
	/** set gamma */
	public void setViewGamma(double gamma) {
		m_View3d.setViewGamma(gamma);
	}
	public void setViewLevel(int level) {
		m_View3d.setViewLevel(level);
	}
	public void setViewWindow(int window) {
		m_View3d.setViewWindow(window);
	}
	public void setSliceX(int sliceX) {
		m_View3d.setSliceX(sliceX);
	}
	public void setSliceY(int sliceY) {
		m_View3d.setSliceY(sliceY);
	}
	public void setSliceZ(int sliceZ) {
		m_View3d.setSliceZ(sliceZ);
	}
	@Override
	public String toString() {
		// Lines end in CRLF. A null attribute list throws in the loop below.
		String str = "Image id " + getImageID() + " view id " + getViewID() + " view name " + m_View3d.getViewName() + "\r\n";
		for (ViewAttrib attr : getViewAttributes()) {
			str += " key " + attr.getModuleKey();
			str += " attrib id " + attr.getAttribType() + " " + attr.getIntValue()
					   + " " + attr.getStringValue() + " " + attr.getDoubleValue() +   "\r\n";
		}
		return str;
	}
  /** helper method to dump attrib list to stdout. */
	public static void dumpViewAttribList(LinkedList<ViewAttrib> list, int attribType) {
	  for(ViewAttrib a:list){
		if(attribType==a.getAttribType()){
		  System.out.format("\t attr: module: %s type: %d, val: %f, pos: %d\n",
							a.getModuleKey(),a.getAttribType(),a.getDoubleValue(),a.getViewPosition());
		}
	  }
	}
	/** helper method to dump CView3D list attributes to stdout. */
	public static void dumpViewList(LinkedList<CView3d> lview, int attribType) {
		System.out.println("dumpViewList begin");
		for(CView3d v: lview) {
			System.out.format("view %s %d:\n",v.getViewName(),v.getViewType());
			// The list is already filtered by type, so the check below always passes.
			ArrayList<ViewAttrib> lattr = v.getViewAttributeList(attribType);
			for(ViewAttrib a: lattr)
				if(attribType==a.getAttribType()){
					System.out.format("\t view %s viewType: %d: attr: module: %s type: %d, val: %f, pos: %d\n",
									  v.getViewName(),v.getViewType(),
									  a.getModuleKey(),a.getAttribType(),a.getDoubleValue(),a.getViewPosition());
				}
		}
		System.out.println("dumpViewList done\n");
	}
	/** helper method to dump CView3D list attributes to stdout. */
	public static void dumpViewList(LinkedList<CView3d> lview, int[] attribTypes) {
		System.out.println("dumpViewList begin");
		for(CView3d v: lview) {
			System.out.format("view %s %d:\n",v.getViewName(),v.getViewType());
			for(int attribType : attribTypes) {
				ArrayList<ViewAttrib> lattr = v.getViewAttributeList(attribType);
				for(ViewAttrib a: lattr)
					if(attribType==a.getAttribType()){
						System.out.format("\t view %s viewType: %d: attr: module: %s type: %d, val: %f, pos: %d\n",
										  v.getViewName(),v.getViewType(),
										  a.getModuleKey(),a.getAttribType(),a.getDoubleValue(),a.getViewPosition());
					}
			}
		}
		System.out.println("dumpViewList done\n");
	}
	/** helper method to save view attribute list to file. */
    public static void dumpViewAttribList(LinkedList<ViewAttrib> list, String fname) throws IOException
    {
		// The stream is closed also when the write fails, and the failure goes to the caller.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fname))) {
			oos.writeObject(list);
		}
	}
    /** helper method to load view attribute list from the file. */
    public static LinkedList<ViewAttrib> loadViewAttribList(String fname)
    {
		// On any failure this empty list is returned, so a missing or unreadable file looks the
		// same as a saved empty list. The stream is closed also when the read fails.
		LinkedList<ViewAttrib> lv = new LinkedList<ViewAttrib>();
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fname))) {
			// Unchecked cast. A file holding some other serialized type fails here and falls back
			// to the empty list.
			lv = (LinkedList<ViewAttrib>)ois.readObject();
		} catch (Exception e) {
		}
		return lv;
	}
}
