package torrotor.module;

import java.awt.Graphics;
import java.util.LinkedList;

import torrotor.renderer.RendererPanelRT;

import sellemex.types.CView3d;

/**
 * Base handler that turns hand gesture states into actions on an Img3DModule. handleState
 * dispatches on the state's type code to per-gesture hooks, most of them empty for subclasses to
 * fill. Swipes step through saved views of the current UI, and palm-up resets the view. setModule
 * must be called before gestures that use m_Module, and m_CurrentView3d carries the swipe position
 * between calls.
 */
class AbstractStateHandler implements StateHandler 
{
	public static final boolean DEBUG = false;
	public static final double dDEG2RAD = Math.PI / 180.0;
	
	/**
	 * The body is empty, so debug calls print nothing whatever DEBUG holds.
	 */
	public static final void printDebug(String text)
	{
	}
	
	
	protected Img3DModule m_Module;
	
	protected String m_Key = new String();
		
	/**
	 * The last view picked by a swipe; while it is null or missing from the list, the next swipe
	 * selects the first view and the previous swipe selects the last.
	 */
	CView3d	m_CurrentView3d;
	
	
	public AbstractStateHandler()
	{
	}
	
	public void handleState(LeapMotionState newState)
	{
		printDebug("AbstractStateHandler::handleState() : " + newState);
		
		// Type codes with no case here are ignored.
		switch( newState.m_Type )
		{
			case 104:
				handleStateSwipe(newState);
				break;
				
			case 105:
				handleStatePinch(newState);
				break;
				
			case 106:
				handleStateGrab(newState);
				break;
				
			case 101:
				handleStateOpenHand(newState);
				break;
				
			case 103:
				handleStateFingersUpdown(newState);
				break;
				
			case 102:
				handleStateFingerCircle(newState);
				break;
				
			case 107:
				handleStatePoint(newState);
				break;
				
			case 109:
				handleStatePalmUp(newState);
				break;
		}
	}
	
	public void setCursorXY(float x, float y)
	{
		// Nothing.
	}
	
	public void paintCursor(java.awt.Graphics g)
	{
		// Nothing.
	}
	
	
	protected void handleCursorState(LeapMotionState newState)
	{
		// Returns early without a module, since the cursor handlers act on it.
		if ( m_Module == null)
			return;
			
		// states 10 and 11 switch the cursor off
		if ( newState.m_State == 10 ||
			newState.m_State == 11 )
		{
			handleCursorStateOff(newState);
		}
		else
		{
			switch( newState.m_Type )
			{
				case 101:
					handleCursorStateOpenHand(newState);
					break;
					
				case 103:
					handleCursorStateFingersUpdown(newState);
					break;
					
				case 102:
					handleCursorStateFingerCircle(newState);
					break;
			}
		}
	}
	
	protected void handleCursorStateOff(LeapMotionState newState)
	{
	}
	
	protected void handleCursorStateOpenHand(LeapMotionState newState)
	{
	}
	
	protected void handleCursorStateFingersUpdown(LeapMotionState newState)
	{
	}
	
	protected void handleCursorStateFingerCircle(LeapMotionState newState)
	{
	}
	
	// ---------------------------------------
	
	protected void handleStateOff(LeapMotionState newState)
	{
	}
	
	protected void handleStateWait(LeapMotionState newState)
	{
	}
	
	protected void handleStateSwipe(LeapMotionState newState)
	{
		LinkedList<CView3d> views = m_Module.m_ImageController.getViews( true );
		views = getSavedViewsOfCurrentSubmodule(views);
		
		CView3d curView = null;
		// The size checks keep getNextView and getPreviousView away from an empty list; any other
		// direction value leaves the view unchanged.
		if (newState.m_direction == 1000 && views.size() > 0)
		{
			curView = getNextView(views);
		}
		else if (newState.m_direction == 1001 && views.size() > 0 )
		{
			curView = getPreviousView(views);
		}
		
		if ( curView != null)
			m_Module.m_CurrentUI.setView(0, curView, true , true);
	}
	
	protected void handleStatePinch(LeapMotionState newState)
	{
	}
	
	protected void handleStateGrab(LeapMotionState newState)
	{
	}
	
	protected void handleStateOpenHand(LeapMotionState newState)
	{
	}
	
	protected void handleStateFingersUpdown(LeapMotionState newState)
	{
	}
	
	protected void handleStateFingerCircle(LeapMotionState newState)
	{
	}
	
	protected void handleStatePoint(LeapMotionState newState)
	{
	}
	
	protected void handleStatePalmUp(LeapMotionState newState)
	{
		resetView();
	}
	
	// set module to reference for doing operations on the current UI
	protected void setModule( Img3DModule module)
	{
		m_Module = module;
	}
	
	public void setModuleKey( String key)
	{
		m_Key = key;
	}
	
	// set Scene view back to original position
	protected void resetView()
	{
		m_Module.m_CurrentUI.resetView();
	}
	
	/**
	 * Keeps views of type 1 whose name, after the first colon, equals the current UI key, e.g.
	 * "2:abc" yields "abc". A name without a colon is compared whole, because indexOf gives -1 and
	 * substring(0) returns the full string.
	 */
	public LinkedList<CView3d> getSavedViewsOfCurrentSubmodule(LinkedList<CView3d> views)
	{
		String startKey = m_Module.m_CurrentUI.getUIKey();
		
		LinkedList<CView3d> sameUIViews = new LinkedList<CView3d>();
		
		for (CView3d view : views) 
		{
			if ( view.getViewType() == 1)
			{
				String key =  view.getViewName();
				key = key.substring(key.indexOf(":")+1);
				if (key.equals(startKey) ) 
				{
					sameUIViews.add( view );
				}
			}
		}
		return sameUIViews;
	}
	
	public CView3d getNextView(LinkedList<CView3d> views)
	{
		// When the current view is missing, indexOf gives -1 and this becomes 0; past the last
		// index it wraps to the first element.
		int cur = views.indexOf( m_CurrentView3d ) + 1;		
		if (cur >= views.size())
			cur = views.indexOf( views.getFirst() );
		
		m_CurrentView3d = views.get(cur);
		
		return m_CurrentView3d;
	}
	
	public CView3d getPreviousView(LinkedList<CView3d> views)
	{
		// At index 0, or when the current view is missing (-1 - 1 = -2), it wraps to the last
		// element.
		int cur = views.indexOf( m_CurrentView3d ) - 1;		
		if (cur < 0)
			cur = views.indexOf( views.getLast() );
		
		m_CurrentView3d = views.get(cur);
		
		return m_CurrentView3d;
	}
	
	/**
	 * Hand motion is scaled by 1/50 and added to the current angles, with the x direction
	 * inverted: dx = 100 lowers the rotation by 2, and dy = 100 raises the tilt by 2. Nothing
	 * happens without a renderer or a loaded image.
	 */
	public void rotateRender (LeapMotionState newState ) 
	{
		LeapMotionPos pos = newState.m_HandPos;
		
		ImageController imageCtrl = m_Module.m_ImageController;
		RendererPanelRT  renderer = m_Module.m_RendererPanel;
			
		if (renderer != null && imageCtrl != null && imageCtrl.imageAvailable())
		{
		
			
			// new rotation
			double newRotateValue = (-pos.dx / 50.0) + imageCtrl.getRendRotation();
			
			imageCtrl.setRendRotation( newRotateValue );
			
			// new tilting
			double newTiltValue  = ((pos.dy / 50.0) + imageCtrl.getRendTilt());
			
			imageCtrl.setRendTilt( newTiltValue );
			
			renderer.updateViewOperations();
			renderer.update();
		}
	}
}
