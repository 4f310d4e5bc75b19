package torrotor.module;

import java.util.LinkedList;

import romexis_lib_base.tools.RxLogWriter;

import sellemex.iserver.IImagingProxy;
import sellemex.types.CView3d;
import sellemex.typesg.Image3d;
import sellemex.typesg.View3d;

/**
 * The 3D image of the module: its row (size and voxel size), its saved views and the rotation and
 * tilt (radians) the renderer shows it with.
 */
public class ImageController
{
	private IImagingProxy m_ImagingProxy;
	private Image3d m_Image;
	private LinkedList<CView3d> m_Views;
	private double m_RendRotation = 0;
	private double m_RendTilt = 0;
	
	public ImageController (IImagingProxy imagingProxy, Image3d image)
	{
		m_ImagingProxy = imagingProxy;
		m_Image = image;
	}
	
	public Image3d getImage ()
	{
		return m_Image;
	}
	
	public boolean imageAvailable ()
	{
		return m_Image != null;
	}
	
	/**
	 * The image's saved views, read from the server the first time or when reload is true. A view
	 * read before stays the same object, so a caller holding one finds it in the list again. A
	 * failed read is logged and leaves the views read before (none at first).
	 */
	public LinkedList<CView3d> getViews (boolean reload)
	{
		if (m_Views == null || reload) {
			View3d example = new View3d();
			example.setImageID(m_Image.getImageID());
			try {
				LinkedList<CView3d> views = m_ImagingProxy.selectViews3d(example);
				for (int i = 0; m_Views != null && i < views.size(); i++)
					for (CView3d old : m_Views)
						if (old.getViewID() == views.get(i).getViewID())
							views.set(i, old);
				m_Views = views;
			} catch (Exception e) {
				RxLogWriter.writeLogMsg("ImageController: reading the saved views failed", e);
				if (m_Views == null)
					m_Views = new LinkedList<CView3d>();
			}
		}
		return m_Views;
	}
	
	public double getRendRotation ()
	{
		return m_RendRotation;
	}
	
	public void setRendRotation (double rotation)
	{
		m_RendRotation = rotation;
	}
	
	public double getRendTilt ()
	{
		return m_RendTilt;
	}
	
	public void setRendTilt (double tilt)
	{
		m_RendTilt = tilt;
	}
}
