/*
 * Lists the nerve splines from the plan controller as rows labelled with diameter and name, marks
 * colliding nerves with an alert state and shows the current nerve in bold. Model events rebuild
 * the rows through updateNerves and then re-mark the current nerve through updateSelectState, but
 * only while the generation state, set by mode-change ID 31, is on. Row clicks, checkbox-based
 * batch delete and recolor, and the properties dialog all act through the ActionController.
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
import torrotor.implant.NervePropertiesDlg;
import torrotor.implant.PlanController;
import torrotor.panoramic.ActionController;
import torrotor.panoramic.SplineModel;
import torrotor.res.ResImg3D;

public class NerveObjectBrowserGroup extends ObjectSelectionGroup implements ModelChangeListener, ActionModeChangeListener
{
	private AbstractUI m_ParentUI;
	private ActionController m_Controller;
	
	private HashMap<Integer, SplineModel> m_Nerves = new HashMap<Integer, SplineModel>();
	
	private DecimalFormat m_ValueFormat = new DecimalFormat("00.00");
	private NervePropertiesDlg m_NervePropDlg;
	private Integer m_CurrentNerveID = null;
	
	/**
	 * Gate for modelChangePerformed; it stays false until a mode-change event with ID 31 turns it
	 * on, so no rows appear before that.
	 */
	private boolean m_GenerationState = false;
	
	public NerveObjectBrowserGroup (ActionController controller, AbstractUI parent, String moduleKey, int maxWidth)
	{
		super (parent.getDialogOwner(), maxWidth, Color.WHITE);
		
		m_Controller = controller;
		m_ParentUI = parent;
		m_UIKey = moduleKey;
		
		m_Controller.addModelChangeListener(this);
		m_Controller.addModeChangeListener(m_UIKey, this);

		// Created once here and reused by every onElementProperties call.
		m_NervePropDlg = new NervePropertiesDlg(parent.getDialogOwner(), controller);
	}

	@Override
	protected void createToolPanels ()
	{
		m_ToolElement = new ObjectSelectionElement(this, m_MaxWidth);
	    
	    m_ToolElement.showDeleteButton (true);		    
	    m_ToolElement.showEyeButton (true);

	    m_ToolElement.createToolPanel (ResImg3D.L_NERVES);
	    
	    m_ToolPanel.add(m_ToolElement.getBasePanel());
	   
	    m_BasePanel.add(m_ToolPanel);
	}
	
	public void updateNerves ()
	{
		// m_Nerves takes whatever source.getNerves() returns, so a null result leaves the current
		// rows untouched.
		if (m_Nerves == null)
			return;
		
		m_ElementGroups = new HashMap<String, Vector<ObjectSelectionElement>>();
		
		Iterator<Integer> it = m_Nerves.keySet().iterator();
		int index = 0;
		String str = null;
		Vector<ObjectSelectionElement> elements = null;
		// The group key stays null, so every nerve lands in one vector under the null key, which
		// HashMap allows; containsKey(null) is true from the second nerve on.
		String group = null;
		
		while (it.hasNext()) {
			index = it.next().intValue();
			SplineModel nerve = m_Nerves.get(index);
			
			ObjectSelectionElement element = new ObjectSelectionElement(this, m_MaxWidth);
			// The label uses the 00.00 pattern: a 2.5 mm nerve named N becomes "02.50 mm - N".
			str = m_ValueFormat.format(nerve.getDiameter_mm()) + " mm"
					+ " - " + nerve.getName();
			element.showPropertiesButton(true);
			element.showDeleteButton(true);
		    // The map key becomes the row id, which the callbacks below pass to the controller as
		    // the nerve id.
		    element.createBasicElementPanel (index, str, nerve.getColor());
		    
		    if (nerve.isCollisionDetected())
		    	element.setAlertState(true);
		    
			if (m_ElementGroups.containsKey(group))
				elements = m_ElementGroups.get(group);
			else {
				elements = new Vector<ObjectSelectionElement>();
				m_ElementGroups.put(group, elements);
			}
			
			elements.add(element);
		}
		
		updateElements (false, false);
		m_ParentUI.updateObjectBrowserSize();
	}
	
	@Override
	protected void elementSelected (int id)
	{
		// Clicking the current nerve again deactivates it; any other row first calls
		// setCubeEditMode with false, then activates that nerve.
		if (m_CurrentNerveID != null && m_CurrentNerveID.intValue() == id)
			m_Controller.deActivateObject();
		else {
			m_Controller.setCubeEditMode(m_UIKey, false, 1000);
			m_Controller.activateNerve(id);
		}
	}
	
	/**
	 * Bolds only the row whose id equals m_CurrentNerveID, and unbolds every row when it is null;
	 * it reads m_ElementGroups, so it must run after updateNerves has rebuilt them.
	 */
	protected void updateSelectState ()
	{
		Iterator<Entry<String, Vector<ObjectSelectionElement>>> entries = m_ElementGroups.entrySet().iterator();
		Entry<String, Vector<ObjectSelectionElement>> entry = null;
		Vector<ObjectSelectionElement> elems = null;
		ObjectSelectionElement elem = null;
		
		while (entries.hasNext()) {
			entry = entries.next();
			elems = entry.getValue();
			Iterator<ObjectSelectionElement> it = elems.iterator();
			while (it.hasNext()) {
				elem = it.next();
				if (m_CurrentNerveID != null && elem.getId() == m_CurrentNerveID.intValue())
					elem.setBoldText(true);
				else
					elem.setBoldText(false);
			}
		}
	}
	
	@Override
	protected void deleteSelected ()
	{
		// Collects the ids of checked rows and deletes them in one controller call; with none
		// checked nothing happens and the header stays selected.
		Vector<Integer> ids = new Vector<Integer>();
		
		Iterator<Entry<String, Vector<ObjectSelectionElement>>> entries = m_ElementGroups.entrySet().iterator();
		Entry<String, Vector<ObjectSelectionElement>> entry = null;
		Vector<ObjectSelectionElement> elems = null;
		ObjectSelectionElement elem = null;
		
		while (entries.hasNext()) {
			entry = entries.next();
			elems = entry.getValue();
			Iterator<ObjectSelectionElement> it = elems.iterator();
			while (it.hasNext()) {
				elem = it.next();
				if (elem.isCheckboxSelected()) {
					Integer id = new Integer(elem.getId());
					ids.add(id);
				}
			}
		}
		
		if (!ids.isEmpty()) {
			m_Controller.deleteNerves(ids);
			
			m_ToolElement.setSelected(false);
		}
	}

	@Override
	protected void deleteElement (int id)
	{
		m_Controller.deleteNerve(id);
	}
	
	@Override
	protected void elementColorChanged (int id, Color color)
	{	
		Vector<Integer> ids = new Vector<Integer>();
		Integer nerveId = new Integer(id);
		ids.add(nerveId);
		
		// A single-row color change reuses the batch setter with a one-element list.
		m_Controller.setNervesColor(ids, color);
	}
	
	@Override
	protected void eyeSelected (boolean state)
	{		
		m_Controller.showNerves(state);
	}
	
	@Override
	protected void colorOfSelectedChanged (Color color)
	{
		Vector<Integer> ids = new Vector<Integer>();
		Iterator<Entry<String, Vector<ObjectSelectionElement>>> entries = m_ElementGroups.entrySet().iterator();
		Entry<String, Vector<ObjectSelectionElement>> entry = null;
		Vector<ObjectSelectionElement> elems = null;
		ObjectSelectionElement elem = null;
		
		while (entries.hasNext()) {
			entry = entries.next();
			elems = entry.getValue();
			Iterator<ObjectSelectionElement> it = elems.iterator();
			while (it.hasNext()) {
				elem = it.next();
				if (elem.isCheckboxSelected()) {
					Integer id = new Integer(elem.getId());
					ids.add(id);
				}
			}
		}
		
		// Same collection as deleteSelected; the header is unselected only when at least one row
		// was recolored.
		if (!ids.isEmpty()) {
			m_Controller.setNervesColor(ids, color);
			
			m_ToolElement.setSelected(false);
		}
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
	protected void onElementProperties (int id)
	{
		// Activates the nerve before setValues, so the dialog is filled after the controller has
		// switched to it.
		m_Controller.activateNerve(id);
		
		m_NervePropDlg.setValues();
		m_NervePropDlg.setVisible(true);
	}

	@Override
	public void modelChangePerformed (ModelChangeEvent evt)
	{
		// Events that arrive while the gate is off are dropped, not queued.
		if (!m_GenerationState)
			return;
		
		int modify = evt.getID();
		
		// nerve list changed
		if (modify == PlanController.NERVE_LIST_CHANGED || modify == PlanController.NERVE_CHANGED) {
			// The source is cast to PlanController; the list is rebuilt before the current id is
			// read, and bolding comes last because it needs both.
			PlanController source = (PlanController) evt.getSource ();
			
			m_Nerves = source.getNerves();
			updateNerves();
			SplineModel nerve = source.getCurrentNerve();
			
			if (nerve == null)
				m_CurrentNerveID = null;
			else
				m_CurrentNerveID = new Integer(nerve.getId());
			updateSelectState();
		}
		// current nerve changed
		else if (modify == PlanController.NERVE_ACTIVATED || modify == PlanController.NERVE_DEACTIVATED) {
			SplineModel nerve = ((PlanController) evt.getSource ()).getCurrentNerve();
			
			if (nerve == null)
				m_CurrentNerveID = null;
			else
				m_CurrentNerveID = new Integer(nerve.getId());
			updateSelectState();
		}
		else if (modify == 28 && evt.getModuleKey().equals(m_UIKey)) {
			PlanController source = (PlanController) evt.getSource ();
			
			m_Nerves = source.getNerves();
			updateNerves();
			SplineModel nerve = source.getCurrentNerve();
			
			if (nerve == null)
				m_CurrentNerveID = null;
			else
				m_CurrentNerveID = new Integer(nerve.getId());
			updateSelectState();
		}		
	}
	
	@Override
	public void actionModeChangePerformed (ActionModeChangeEvent evt)
	{
		int modify = evt.getID();
		boolean mode = evt.on();
		
		// ID 18 only syncs the header eye button with the mode; it does not call showNerves.
		if (modify == 18) {
			m_ToolElement.setEyeButtonSelected(mode);
		}
		else if (modify == 31) {
			m_GenerationState = mode;
		}
	}

	 @Override
     public void toolDoubleClicked()
	 {
		 // Resizes the browser after the base class has handled the double click.
		 super.toolDoubleClicked();
		 m_ParentUI.updateObjectBrowserSize();
	 }
}
