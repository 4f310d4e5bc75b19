package torrotor.panoramic;

import java.awt.Color;
import java.util.LinkedList;

import javax.vecmath.Point3d;

/**
 * One nerve canal: a spline through 3D points (mm in the volume) with a diameter, a colour and a
 * name. Its id is the id of the nerve annotation it is stored as.
 */
public class SplineModel
{
	private int m_Id;
	private String m_Name;
	private double m_Diameter;
	private Color m_Color;
	private LinkedList<Point3d> m_Points;
	private boolean m_Visible = true;
	private boolean m_CollisionDetected = false;
	
	public SplineModel (int id, String name, double diameter_mm, Color color, LinkedList<Point3d> points)
	{
		m_Id = id;
		m_Name = name;
		m_Diameter = diameter_mm;
		m_Color = color;
		m_Points = points;
	}
	
	public int getId ()
	{
		return m_Id;
	}
	
	public String getName ()
	{
		return m_Name;
	}
	
	public void setName (String name)
	{
		m_Name = name;
	}
	
	public double getDiameter_mm ()
	{
		return m_Diameter;
	}
	
	public void setDiameter_mm (double diameter)
	{
		m_Diameter = diameter;
	}
	
	/**
	 * The colour, or null when none is stored.
	 */
	public Color getColor ()
	{
		return m_Color;
	}
	
	public void setColor (Color color)
	{
		m_Color = color;
	}
	
	public LinkedList<Point3d> getPoints ()
	{
		return m_Points;
	}
	
	public boolean isVisible ()
	{
		return m_Visible;
	}
	
	public void setVisible (boolean visible)
	{
		m_Visible = visible;
	}
	
	/**
	 * True while a planned object lies within the safety distance of the nerve.
	 */
	public boolean isCollisionDetected ()
	{
		return m_CollisionDetected;
	}
	
	public void setCollisionDetected (boolean collision)
	{
		m_CollisionDetected = collision;
	}
}
