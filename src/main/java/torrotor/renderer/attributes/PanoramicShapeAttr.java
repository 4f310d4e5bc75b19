/*
 * Stores the inputs for drawing a panoramic shape: a list of point arrays, nested lists of point
 * arrays for 3D points and planar boundaries, an integer min and max, a data dimension, a color,
 * and a volume size in x, y and z with a pixel size. Callers fill it through the constructor, set,
 * setPlane3D and setDimensions. They read it back through getters that return the stored lists
 * themselves, so edits to a returned list show up here.
 */
package torrotor.renderer.attributes;

import java.awt.Color;
import java.util.ArrayList;

import torrotor.ui.Vec3;

/**
 * Attribute holding the spline points, 3D planes, value range and volume
 * dimensions of a panoramic shape.
 */
public class PanoramicShapeAttr extends Attr
{
  private Color           m_Color;
  private ArrayList<Vec3[]> m_SplinePnts = new ArrayList();
  private ArrayList<ArrayList<Vec3[]>> m_SplinePnts3D = new ArrayList();
  private ArrayList<ArrayList<Vec3[]>> m_SplinePlane3D = new ArrayList();	//Planes will be of form [[[P1][P2][P3][P4]]] where [P1,P2,P3,P4] is single planar boundary
  private int			  m_Min;
  private int			  m_Max;
  private double          m_DataDim;
  private int m_sizeX;
  private int m_sizeY;
  private int m_sizeZ;
  private double m_pixelSize;
  
  public PanoramicShapeAttr(String name, Color color, ArrayList<Vec3[]> splinePoints,
						int min, int max, double dataDim)
  {
    super(name);
    m_Color = color;
    m_Min = min;
    m_Max = max;
    m_DataDim = dataDim;
    // A null list keeps the empty list created at the field, so getSplinePoints does not return
    // null after construction.
    if(splinePoints != null)
    {
      m_SplinePnts = splinePoints;
    }
  }
  
  public void set(ArrayList<Vec3[]> splinePoints, int min, int max, double dataDim)
  {
    m_Min = min;
    m_Max = max;
    m_DataDim = dataDim;
    // Min, max and dataDim are replaced on every call, while a null list keeps the previous one.
    if(splinePoints != null)
    {
      m_SplinePnts = splinePoints;
    }
  }
  
  public void setPlane3D(ArrayList<ArrayList<Vec3[]>> planes, int min, int max, double dataDim)
  {
    m_Min = min;
    m_Max = max;
    m_DataDim = dataDim;
    if(planes != null)
    {
      m_SplinePlane3D = planes;
    }
  }
  
  public void setDimensions(int x, int y, int z, double s){
	  m_sizeX = x;
	  m_sizeY = y;
	  m_sizeZ = z;
	  m_pixelSize = s;
  }
  
  public int getSizeX()
  {
    return(m_sizeX);
  }
  
  public int getSizeY()
  {
    return(m_sizeY);
  }
  
  public int getSizeZ()
  {
    return(m_sizeZ);
  }
  
  public double getPixelSize()
  {
    return(m_pixelSize);
  }
  
  public Color getColor()
  {
    return(m_Color);
  }
  
  /**
   * No saved copy of the values is kept, so initialize, reset and set(String) leave the state
   * unchanged.
   */
  public void initialize()
  {
  }
  
  public void reset()
  {
  }
  
  public void set(String value)
  {}
  
  public ArrayList<Vec3[]> getSplinePoints()
  {	  
    return(m_SplinePnts);
  }
  
  public ArrayList<ArrayList<Vec3[]>> getSplinePoints3D()
  {
    return(m_SplinePnts3D);
  }
  
  public ArrayList<ArrayList<Vec3[]>> getPlane3D()
  {
	    return(m_SplinePlane3D);
  }
  
  public int getMin()
  {
    return(m_Min);
  }
  
  public int getMax()
  {
    return(m_Max);
  }
  
  public double getDataDimension()
  {
    return(m_DataDim);
  }
}
