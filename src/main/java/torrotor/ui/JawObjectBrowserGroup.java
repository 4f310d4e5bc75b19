/*
 * Shows the upper and lower jaw segmentation overlays and the upper and lower jaw marker
 * annotations as rows in an object browser panel, each row with an eye button. Jaw tracking model
 * events copy the four objects from the JawTrackingController, and updateJaws rebuilds the rows
 * from them. Row ids 1 to 4 then route eye and color actions back to the controller for the
 * matching overlay or annotation. While jaw segmentation mode is on, as set by mode-change events,
 * model events are ignored and the rows keep their last state.
 */
package torrotor.ui;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

import belsatec.implant.ModelChangeEvent;
import belsatec.implant.ModelChangeListener;

import torrotor.event.ActionModeChangeEvent;
import torrotor.event.ActionModeChangeListener;
import torrotor.implant.ImplantModel;
import torrotor.jawtracking.JawTrackingController;
import torrotor.panoramic.ActionController;
import torrotor.res.ResImg3D;

import sellemex.types.CAnnotation;
import sellemex.types.CSurfaceOverlay;

public class JawObjectBrowserGroup extends ObjectSelectionGroup implements ModelChangeListener, ActionModeChangeListener
{	
	private AbstractUI m_ParentUI;
	private ActionController m_Controller;
	
	private HashMap<Integer, ImplantModel> m_Implants = new HashMap<Integer, ImplantModel>();
	
	private DecimalFormat m_ValueFormat = new DecimalFormat("0.0");
	private Integer m_CurrentImplantID = null;

	private CSurfaceOverlay m_UpperJawOverlay;
	private CSurfaceOverlay m_LowerJawOverlay;
	private CAnnotation m_UpperMarkersAnnotation;
	private CAnnotation m_LowerMarkersAnnotation;
	
	/**
	 * When true, modelChangePerformed skips the refresh; only actionModeChangePerformed changes
	 * it.
	 */
	private boolean m_JawSegmentationMode = false;
	int markerId = 55;
	
	public JawObjectBrowserGroup (ActionController controller, AbstractUI parent, String moduleKey, int maxWidth)
	{
		super (parent.getDialogOwner(), maxWidth, Color.WHITE);
		
		m_Controller = controller;
		m_ParentUI = parent;
		m_UIKey = moduleKey;
		
		// Listens to jaw tracking model changes and to mode changes filtered by this module key;
		// m_UIKey is assigned first because the mode registration uses it.
		m_Controller.addJawTrackingModelChangeListener(this);
		m_Controller.addModeChangeListener(m_UIKey, this);

	}
	
	@Override
	protected void createPanel ()
	{		
		// Assigned before super.createPanel() so that the base panel, if it reads this text while
		// building, gets the jaw-specific delete-all message.
		m_DeleteConfirmText = ResImg3D.MSG_DELETE_ALL_SEGMENTATION_OBJECTS;
		super.createPanel();
	}

	@Override
	protected void createToolPanels ()
	{		
		// The header row has delete and eye buttons but no checkbox or color button, so its
		// actions are delete-all and show/hide-all.
		m_ToolElement = new ObjectSelectionElement(this, m_MaxWidth);
	    
	    m_ToolElement.showDeleteButton (true);		    
	    m_ToolElement.showEyeButton (true);
	    m_ToolElement.showCheckBox(false);
	    m_ToolElement.showColorButton(false);	    

	    m_ToolElement.createToolPanel (ResImg3D.L_JAW_SEGMENTATION_OBJECTS);
	    
	    m_ToolPanel.add(m_ToolElement.getBasePanel());
	   
	    m_BasePanel.add(m_ToolPanel);
	}
	
	public void updateJaws ()
	{
		// Each call discards the earlier rows and starts from an empty map, so the group vector is
		// built anew every time.
		m_ElementGroups = new HashMap<String, Vector<ObjectSelectionElement>>();
		
		Vector<ObjectSelectionElement> elements = null;
		String group = "Jaws";
		
		if (m_ElementGroups.containsKey(group))
			elements = m_ElementGroups.get(group);
		else {
			elements = new Vector<ObjectSelectionElement>();
		}
			
		// Counts visible objects so the header eye button can mirror them: selected if at least
		// one row is visible, cleared if none; e.g. a visible upper overlay, a hidden lower
		// overlay and no annotations give 1, so the header eye is selected.
		int visibleCount = 0;
		
		// Each present object gets a row with a fixed id (1 upper overlay, 2 lower overlay, 3
		// upper markers, 4 lower markers) that eyeSelected and elementColorChanged map back; a
		// null object gets no row, and rows cannot be selected by clicking the panel.
		if (m_UpperJawOverlay != null) {
    		ObjectSelectionElement elem = new ObjectSelectionElement(this, m_MaxWidth);
    		elem.showEyeButton(true);
    		elem.showCheckBox(false);
    		elem.allowPanelSelecting(false);
    		// Overlay rows take text and color from the wrapped surface overlay, turning its int
    		// color into an AWT Color.
    		elem.createBasicElementPanel(1, m_UpperJawOverlay.getSurfaceOverlay().getOverlayText(),
    				new Color(m_UpperJawOverlay.getSurfaceOverlay().getColor()));
    		boolean visible = m_UpperJawOverlay.isVisible();
    		elem.setEyeButtonSelected(visible);
    		elements.add(elem);
    		if (visible)
    			visibleCount++;
    	}
		
		if (m_LowerJawOverlay != null) {
			ObjectSelectionElement elem = new ObjectSelectionElement(this, m_MaxWidth);
    		elem.showEyeButton(true);
    		elem.showCheckBox(false);
    		elem.allowPanelSelecting(false);
    		elem.createBasicElementPanel(2, m_LowerJawOverlay.getSurfaceOverlay().getOverlayText(),
    				new Color(m_LowerJawOverlay.getSurfaceOverlay().getColor()));
    		boolean visible = m_LowerJawOverlay.isVisible();
    		elem.setEyeButtonSelected(visible);
    		elements.add(elem);
    		if (visible)
    			visibleCount++;
    	}
		
		// Marker rows take text and an AWT Color directly from the annotation.
		if (m_UpperMarkersAnnotation != null) {
			ObjectSelectionElement elem = new ObjectSelectionElement(this, m_MaxWidth);
    		elem.showEyeButton(true);
    		elem.showCheckBox(false);
    		elem.allowPanelSelecting(false);
    		elem.createBasicElementPanel(3, m_UpperMarkersAnnotation.getText(),
    				m_UpperMarkersAnnotation.getColor());
    		boolean visible = m_UpperMarkersAnnotation.isVisible();
    		elem.setEyeButtonSelected(visible);
    		elements.add(elem);
    		if (visible)
    			visibleCount++;
		}
		
		if (m_LowerMarkersAnnotation != null) {
			ObjectSelectionElement elem = new ObjectSelectionElement(this, m_MaxWidth);
    		elem.showEyeButton(true);
    		elem.showCheckBox(false);
    		elem.allowPanelSelecting(false);
    		elem.createBasicElementPanel(4, m_LowerMarkersAnnotation.getText(),
    				m_LowerMarkersAnnotation.getColor());
    		boolean visible = m_LowerMarkersAnnotation.isVisible();
    		elem.setEyeButtonSelected(visible);
    		elements.add(elem);
    		if (visible)
    			visibleCount++;
		}
		
		if (visibleCount > 0)
			m_ToolElement.setEyeButtonSelected(true);
		if (visibleCount == 0)
			m_ToolElement.setEyeButtonSelected(false);
		
		// The group is stored only if at least one object exists, so with all four null the
		// browser shows no rows.
		if (!elements.isEmpty())
			m_ElementGroups.put(group, elements);
		
		updateElements (false, false);
		
		// After the rows are laid out, the parent resizes the browser to fit the new row count.
		m_ParentUI.updateObjectBrowserSize();
	}
	
	@Override
	protected void elementCheckboxSelected (int id, boolean state)
	{
		if (state && m_Implants.containsKey(id)) {
			Iterator<Entry<String, Vector<ObjectSelectionElement>>> entries = m_ElementGroups.entrySet().iterator();
			Entry<String, Vector<ObjectSelectionElement>> entry = null;
			Vector<ObjectSelectionElement> elems = null;
			while (entries.hasNext()) {
				entry = entries.next();
				elems = entry.getValue();
				Iterator<ObjectSelectionElement> it = elems.iterator();
				while (it.hasNext()) {
					ObjectSelectionElement elem = it.next();
					if (id == elem.getId()) {
						Vector<ObjectSelectionElement> groups = elem.getGroupedElements();
						Iterator<ObjectSelectionElement> iter = groups.iterator();
						while (iter.hasNext())
							iter.next().setSelected(state);
					}
				}
			}
		}
	}
	
	@Override
	protected void deleteSelected()
	{		
		// Deletes every jaw segmentation through the controller without consulting any row
		// selection, in line with the delete-all confirmation text.
		m_Controller.deleteJawSegmentations();
	}

	@Override
	protected void elementColorChanged (int id, Color color)
	{
		// Maps the row id back to its object: ids 1 and 2 set segmentation color by overlay id,
		// ids 3 and 4 set marker color by the annotation's identifier id; an id whose object is
		// currently null is ignored.
		if (id == 1 && m_UpperJawOverlay != null) {
			int overlayId = m_UpperJawOverlay.getId();
			m_Controller.setJawSegmentationColor(overlayId, color);
		}
		else if (id == 2 && m_LowerJawOverlay != null) {
			int overlayId = m_LowerJawOverlay.getId();
			m_Controller.setJawSegmentationColor(overlayId, color);
		}
		else if (id == 3 && m_UpperMarkersAnnotation != null) {
			int identifId = m_UpperMarkersAnnotation.getIdentifierId();
			m_Controller.setJawMarkerColor(identifId, color);
		}
		else if (id == 4 && m_LowerMarkersAnnotation != null) {
			int identifId = m_LowerMarkersAnnotation.getIdentifierId();
			m_Controller.setJawMarkerColor(identifId, color);
		}
	}
	
	@Override
	protected void eyeSelected (boolean state)
	{		
		// The header eye toggles both segmentations and markers, passing 0 instead of a specific
		// overlay or identifier id.
		m_Controller.setJawSegmentationVisibility(0, state);
		m_Controller.setJawMarkerVisibility(0, state);
	}

	@Override
	protected void eyeSelected (int id, boolean state)
	{
		// Same id mapping as elementColorChanged, applied to visibility.
		if (id == 1 && m_UpperJawOverlay != null) {
			int overlayId = m_UpperJawOverlay.getId();
			m_Controller.setJawSegmentationVisibility(overlayId, state);
		}
		else if (id == 2 && m_LowerJawOverlay != null) {
			int overlayId = m_LowerJawOverlay.getId();
			m_Controller.setJawSegmentationVisibility(overlayId, state);
		}
		else if (id == 3 && m_UpperMarkersAnnotation != null) {
			int identifId = m_UpperMarkersAnnotation.getIdentifierId();
			m_Controller.setJawMarkerVisibility(identifId, state);
		}
		else if (id == 4 && m_LowerMarkersAnnotation != null) {
			int identifId = m_LowerMarkersAnnotation.getIdentifierId();
			m_Controller.setJawMarkerVisibility(identifId, state);
		}
	}
	
	@Override
	protected void colorOfSelectedChanged (Color color)
	{

	}
	
	@Override
	protected void on2D(int id)
	{
		
	}
	
	@Override
	protected void on3D(int id)
	{
		
	}

	@Override
	public void modelChangePerformed (ModelChangeEvent evt)
	{		
		int modify = evt.getID();
		
		// jaw tracking events that change the segmentations or markers
		if ((modify == JawTrackingController.JAW_OBJECTS_CHANGED || 
				modify == JawTrackingController.JAW_OVERLAY_CHANGED ||
				modify == JawTrackingController.JAW_MARKERS_CHANGED)) {
			// While segmentation mode is on these events are skipped, and switching the mode off
			// does not refresh the rows by itself; the next jaw event does.
			if (!m_JawSegmentationMode) {
				// The event source must be a JawTrackingController or the cast throws
				// ClassCastException; all four objects are replaced, null included, before the
				// rows are rebuilt.
				JawTrackingController source = (JawTrackingController)evt.getSource ();
				m_UpperJawOverlay = source.getUpperJawOverlay();
				m_LowerJawOverlay = source.getLowerJawOverlay();
				m_UpperMarkersAnnotation = source.getUpperMarkersAnnotation();
				m_LowerMarkersAnnotation = source.getLowerMarkersAnnotation();
				updateJaws();
			}
		}
	}
	
	@Override
	public void actionModeChangePerformed (ActionModeChangeEvent evt)
	{
		int modify = evt.getID();
		boolean mode = evt.on();
		
		// jaw segmentation mode
		if (modify == 85) {
			m_JawSegmentationMode = mode;
		}
	}

	 @Override
     public void toolDoubleClicked()
	 {
		 // The base class handles the double click first, then the parent recomputes the browser
		 // size to match the changed content.
		 super.toolDoubleClicked();
		 m_ParentUI.updateObjectBrowserSize();
	 }
}
