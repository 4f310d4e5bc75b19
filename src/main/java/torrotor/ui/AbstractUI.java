package torrotor.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

import sellemex.types.CView3d;

import torrotor.module.Img3DModule;

/**
 * A UI of the 3D module under one UI key: an object-browser column, a toolbar and the view area
 * in its base panel. Its dialogs are owned by the module window.
 */
public abstract class AbstractUI
{
	protected Img3DModule m_Module;
	protected String m_UIKey;
	protected JPanel m_BasePanel = new JPanel(new BorderLayout());
	
	public AbstractUI (Img3DModule module, String uiKey)
	{
		m_Module = module;
		m_UIKey = uiKey;
	}
	
	public Frame getDialogOwner ()
	{
		return m_Module;
	}
	
	public String getUIKey ()
	{
		return m_UIKey;
	}
	
	public JPanel getBasePanel ()
	{
		return m_BasePanel;
	}
	
	/**
	 * Lays the object browser out again after a column changed its size.
	 */
	public abstract void updateObjectBrowserSize ();
	
	/**
	 * Shows a saved view: its attributes of this UI key at the view position.
	 * @param applyAttributes take over the view's attributes
	 * @param update redraw the views at once
	 */
	public abstract void setView (int position, CView3d view, boolean applyAttributes, boolean update);
	
	/**
	 * Returns the views to their default.
	 */
	public abstract void resetView ();
	
	/**
	 * Lets go of what outlives the module window.
	 */
	public void dispose ()
	{
	}
}
