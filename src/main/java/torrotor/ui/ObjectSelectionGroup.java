/*
 * Builds a vertically stacked, collapsible column of selectable elements grouped under string
 * keys, for subclasses to fill and react to. The constructor creates the base panel, calls the
 * subclass's createToolPanels, then adds the element panel. Subclasses fill m_ElementGroups and
 * call updateElements, which rebuilds the panel contents and the optional per-group headers, and
 * stores two sizes, one open and one closed. toolDoubleClicked switches the base panel between
 * those sizes. The protected hooks, mostly empty here, are left for subclasses to override, while
 * the bulk selection methods walk every group.
 */
package torrotor.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIManager;

import belsatec.res.img.ResImg;
import belsatec.uikit.LayoutTools;
import belsatec.uikit.PanelFactory;
import belsatec.uikit.UITools;

import romexis_laf.LAFConstants;

/**
 * Generic class for column (stackpanel) with selectable elements
 */
public abstract class ObjectSelectionGroup  {

	/**
	 * Maps each group key to its elements; the key also serves as the header label in
	 * updateElements. Being a HashMap, groups are laid out in its iteration order, not insertion
	 * order.
	 */
	protected HashMap< String, Vector<ObjectSelectionElement> > m_ElementGroups=new HashMap< String, Vector<ObjectSelectionElement> >();
	/**
	 * Set, if at all, by createToolPanels; its height plus two gives the closed height, the two
	 * matching a one-pixel line border at top and bottom.
	 */
	protected ObjectSelectionElement m_ToolElement;
	/**
	 * Rebuilt on every updateElements call, and left empty when headers were not requested.
	 */
	protected Vector<ObjectSelectionElement> m_HeaderElements=new Vector<ObjectSelectionElement>();
	protected JPanel m_ElementPanel;
	protected JPanel m_BasePanel;
	protected JPanel m_ToolPanel;
	protected int m_MaxWidth;
	/**
	 * Sizes the base panel is given when open or collapsed; both are recomputed by updateElements.
	 */
	private Dimension m_OpenDimension,m_ClosedDimension;
	private Frame 			m_DialogOwner;
	public Color m_BackgroundColor = UIManager.getColor("Panel.background"); 
	/**
	 * True while toolDoubleClicked has collapsed the column; updateElements resets it when there
	 * are elements.
	 */
	private boolean m_Closed=false;
	public Color m_SelectColor=UITools.DEFAULT_BACKGROUND_COLOR;
	public Color m_HeaderBgColor=UITools.DEFAULT_BACKGROUND_COLOR;
	public Color m_ColumnBgColor=UIManager.getColor("Panel.background");
	/**
	 * Set only by the four-argument constructor, otherwise null.
	 */
	protected String m_UIKey;
	protected String m_DeleteConfirmText = ResImg.L_DELETE_SELECTED+"?";

	/**
	 * Creates new ObjectSelectionGroup
	 * @param dialogOwner modal dialog owner
	 * @param width
	 */
	public ObjectSelectionGroup(Frame dialogOwner,int width,Color backgroundColor) {
		
		m_DialogOwner=dialogOwner;
		
		m_MaxWidth=width;
		
		// A null color keeps the UIManager panel background for both the element panel and the
		// column.
		if(backgroundColor!=null){
			m_BackgroundColor=backgroundColor;
			m_ColumnBgColor=backgroundColor;
		}	
		
		// Only builds the panels. Until updateElements() runs, both sizes are the tool row's.
		createPanel();
		
	}
	/**
	 * Creates new ObjectSelectionGroup
	 * @param dialogOwner modal dialog owner
	 * @param uikey Key for reading UI settings
	 * @param width
	 */
	public ObjectSelectionGroup(Frame dialogOwner,String uikey,int width,Color backgroundColor) {
		
		m_DialogOwner=dialogOwner;
		
		m_MaxWidth=width;
		
		m_UIKey=uikey;
		
		if(backgroundColor!=null){
			m_BackgroundColor=backgroundColor;
			m_ColumnBgColor=backgroundColor;
		}	
		
		createPanel();
	
	}
	public Color getHeaderBackgroundColor(){ return m_HeaderBgColor; }
	public Color getColumnBackgroundColor(){ return m_ColumnBgColor; } 
	public Color getSelectColor(){ return m_SelectColor; }
	public void setHeaderBackgroundColor(Color color){  m_HeaderBgColor=color; }
	public void setColumnBackgroundColor(Color color){  m_ColumnBgColor=color; }
	public void setSelectColor(Color color) { m_SelectColor=color; }
	
	public Frame getDialogOwner(){
		return m_DialogOwner;
	}
	
	/**
	 * Creates the basepanel
	 */
	protected void createPanel() {
		m_BasePanel=PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_BasePanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

		m_ToolPanel=PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);

		m_ToolPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		m_ToolPanel.setBorder(BorderFactory.createLineBorder(LAFConstants.DARK_BLUE));
		
		// createToolPanels runs from inside the superclass constructor, so a subclass
		// implementation runs before its own field initializers and constructor body.
		createToolPanels();
		// Without a tool element both sizes have zero height.
		m_OpenDimension = m_ClosedDimension = new Dimension(m_MaxWidth, m_ToolElement == null ? 0 : m_ToolElement.getHeight() + 2);
				
		m_ElementPanel=PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
		m_ElementPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		m_ElementPanel.setBackground(m_BackgroundColor);
		
		m_BasePanel.add(m_ElementPanel);
	}
	
	
	
	protected abstract void createToolPanels();
	
	/**
	 * Rebuilds the element panel from m_ElementGroups, recomputes both sizes and applies the open
	 * one. Example: two bordered groups of three 20-pixel elements give maxheight 124. Two
	 * 24-pixel headers add 48 and a 30-pixel tool element adds 32, so the open height is 204 and
	 * the closed height is 32.
	 */
	protected void updateElements(final boolean withheaders,final boolean elementborders) {
		m_ElementPanel.removeAll();
		m_HeaderElements=new Vector<ObjectSelectionElement>();
		int maxheight=0;
		int maxheightheaders=0;
		int rowsum=0;
		int headercnt=0;
		int tsize=0;
		for (Map.Entry<String,Vector<ObjectSelectionElement>> entry : m_ElementGroups.entrySet()) {

			if(withheaders){
			String key=entry.getKey();

				ObjectSelectionElement headerelement = new ObjectSelectionElement(this,m_MaxWidth);

				headerelement.showColorButton(false);
				headerelement.createHeaderElementPanel(key,key);
				m_HeaderElements.add(headerelement);
				m_ElementPanel.add(headerelement.getBasePanel());
				headercnt++;
				// Overwritten, not maximized: the last header's height is multiplied by the header
				// count below, so the total is exact only when all headers are equally tall.
				maxheightheaders=headerelement.getHeight();
			}
			Vector<ObjectSelectionElement> elements=entry.getValue();
			
			int maxheightsub=0;
			
			for (ObjectSelectionElement element : elements) {
				int rowcnt=element.getRowCnt();
				
				// Accumulates across all groups, not just this one.
				maxheight+=element.getHeight();
				
				rowsum+=rowcnt;
				
			}
			JPanel panel=PanelFactory.createEmptyPanel(BoxLayout.Y_AXIS);
			if (elementborders){
				panel.setBorder(BorderFactory.createLineBorder(UITools.DEFAULT_BACKGROUND_COLOR));
				// Two pixels per group for the one-pixel border above and below.
				maxheight+=2;
			}
			for (ObjectSelectionElement element : elements) {
				panel.add(element.getBasePanel());
			}
			m_ElementPanel.add(panel);
		}
		m_ElementPanel.validate();
		
		boolean isempty=true;
		// Empty means no groups or only groups with no elements; then the tool panel hides and
		// tsize stays 0, so the closed height is 0.
		if(!m_ElementGroups.isEmpty()){
			for (Map.Entry<String,Vector<ObjectSelectionElement>> entry : m_ElementGroups.entrySet()) {
				if(!entry.getValue().isEmpty()) {
					isempty=false;
					break;
				}
			}
		}
		if(isempty) {
			m_ToolPanel.setVisible(false);
		}
		else{
			m_ElementPanel.setVisible(true);
			m_ToolPanel.setVisible(true);
			// New content reopens the column, undoing an earlier collapse.
			m_Closed=false;
			 if(m_ToolElement!=null)
				 tsize=m_ToolElement.getHeight()+2;
		}
		
		

		m_OpenDimension = new Dimension(m_MaxWidth,  maxheight+headercnt*maxheightheaders+tsize );
		
		m_ClosedDimension = new Dimension(m_MaxWidth,tsize);
		
		setFullSize();
	}	
	
	/**
	 * Drops all groups; with none left the tool panel hides and both heights become 0.
	 */
	public void clearElements(){
		m_ElementGroups= new HashMap< String, Vector<ObjectSelectionElement> >();
		updateElements(false,false);
	}
	
	
	public void setFullSize(){
		LayoutTools.setComponentSize(m_BasePanel, m_OpenDimension.width, m_OpenDimension.height);
		m_BasePanel.validate();
	}
	public void setClosedSize(){
		LayoutTools.setComponentSize(m_BasePanel, m_ClosedDimension.width, m_ClosedDimension.height);
		m_BasePanel.validate();
	}
	
	/**
	 * Toggles collapse: closing hides the element panel and shrinks to the tool-row height, and
	 * opening restores the size from the last updateElements.
	 */
	public void toolDoubleClicked(){
		
		
		if(m_Closed) {
			m_ElementPanel.setVisible(true);
			setFullSize();
			m_Closed=false; 
			
		}else {
			m_ElementPanel.setVisible(false);
			setClosedSize();
			m_Closed=true; 
		}
	
	}
	
	
	/**
	 * Returns the height of the panel
	 * @return height
	 */
	public  int getHeight(){
		
		// Uses the preferred height, not the current laid-out height.
		return m_BasePanel.getPreferredSize().height;
	}
	/**
	 * Returns the JPanel which contains the element
	 * @return panel
	 */
	public JPanel getBasePanel(){
		return m_BasePanel;
	}
	
	
	public JPanel getElementPanel(){
		return m_ElementPanel;
	}


	/**
	 * The default hooks below do nothing; subclasses override those they need.
	 */
	protected void elementSelected(final int index){
		
	}

	protected void elementToggled(final int index,boolean selected) {
		
	}
	/**
	 * Abstract, so each subclass must handle element color changes.
	 */
	protected abstract void elementColorChanged(int index,Color color) ;
	
	
	protected void deleteElement(final int index) {
		
	}
	
	protected void onElementProperties(final int index) {
		
	}

	protected void on2D(final int index) {
		
	}

	protected void on3D(final int index) {
		
	}
	
	protected void deleteSelected() {
		
	}
	
	protected void alignSelected() {
		
	}
	
	protected void eyeSelected(boolean eyeselected) {
		
	}
	
	protected void eyeSelected(int index,boolean eyeselected) {
		
	}
	
	protected void verticalArrowSelected(int index,boolean groundselected) {
		
	}

	protected void lockSelected(boolean lockselected) {
		
	}
	
	protected void elementCheckboxSelected(int index,boolean selected) {
		
	}

	protected void sliderValueChanged(int nvalue,int index) {
		
	}
	
	protected void commentValueChanged(int index,String comment) {
		
	}

	protected abstract void colorOfSelectedChanged(Color color);
	
	
	
	protected void groupCheckboxSelected(String groupkey,boolean selected) {
		// An unknown key is ignored; header elements are left unchanged here, unlike in
		// allSelected.
		if(m_ElementGroups.containsKey(groupkey)){
			Vector<ObjectSelectionElement> elements=m_ElementGroups.get(groupkey);
			for (ObjectSelectionElement element : elements) {
				element.setSelected(selected);
			}
		}
	}
	
	protected void allSelected(boolean selected) {
		for (Map.Entry<String,Vector<ObjectSelectionElement>> entry : m_ElementGroups.entrySet()) {
			Vector<ObjectSelectionElement> elements=entry.getValue();
			for (ObjectSelectionElement element : elements) {
				element.setSelected(selected);
			}
		}
		for (ObjectSelectionElement element : m_HeaderElements) {
			element.setSelected(selected);
		}
	}
	
	/**
	 * Only group elements get the eye state; headers are not touched.
	 */
	protected void allEyesSelected(boolean eyeselected) {
		for (Map.Entry<String,Vector<ObjectSelectionElement>> entry : m_ElementGroups.entrySet()) {
			Vector<ObjectSelectionElement> elements=entry.getValue();
			for (ObjectSelectionElement element : elements) {
				element.setEyeButtonSelected(eyeselected);
			}
		}
	}
}
