/*
 * Keeps the current corner, height and width vectors and color of a planar shape, plus a saved
 * copy of the vectors that initialize records and reset restores. Cube values (pixel size and data
 * dimension) are stored separately, and reset does not touch them.
 */
package torrotor.renderer.attributes;

import java.awt.Color;

import torrotor.ui.Vec3;

/**
 * Attribute holding the corner, unit height and unit width vectors and the
 * color of a planar shape.
 */
public class PlanarShapeAttr extends Attr
{
  Vec3 m_InitCorner;
  Vec3 m_InitUnitHeight;
  Vec3 m_InitUnitWidth;
  
  Vec3 cornerValue;
  Vec3 unitHeightValue;
  Vec3 unitWidthValue;
  Color m_InitColor;
  
  Color colorValue;
  double m_PixelSize=0.0;
  double m_DataDim=0.0;
  
  public PlanarShapeAttr(String name, Color color, Vec3 corner, 
						 Vec3 unitHeight, Vec3 unitWidth)
  {
    super(name);
    //negate the z components of the unit vectors
    unitHeight.z = -1.0*unitHeight.z;
    unitWidth.z = -1.0*unitWidth.z;
    
    colorValue = color;
    m_InitColor = color;
    cornerValue = corner;
    m_InitCorner = corner;
    unitHeightValue = unitHeight;
    m_InitUnitHeight = unitHeight;
    unitWidthValue = unitWidth;
    m_InitUnitWidth = unitWidth;
  } 
  
  public void setCubeValues(double pixelSize, double dataDim)
  {
	  m_PixelSize = pixelSize;
	  m_DataDim = dataDim;
  }
  
  public double getPixelSize()
  {
	  return(m_PixelSize);
  }
  
  public double getDataDim()
  {
	  return(m_DataDim);
  }
  
  public void initialize()
  {
    //set init values
    //dont change m_InitColor for now.
    m_InitCorner = cornerValue;
    m_InitUnitHeight = unitHeightValue;
    m_InitUnitWidth = unitWidthValue;
  }
  
  public void reset()
  {
    cornerValue = m_InitCorner;
    unitHeightValue = m_InitUnitHeight;
    unitWidthValue = m_InitUnitWidth;
  }
  
  public void set(String value)
  {}
  
  public void set(Vec3 cornerIn, Vec3 unitHeightIn, Vec3 unitWidthIn)
  {
    //negate the z components of the unit vectors
    unitHeightIn.z = -1.0*unitHeightIn.z;
    unitWidthIn.z = -1.0*unitWidthIn.z;
    
    cornerValue = cornerIn;
    unitHeightValue = unitHeightIn;
    unitWidthValue = unitWidthIn;
  }
  
  public void set(Vec3 cornerIn)
  {
    cornerValue = cornerIn;
  }
  
  public void setColor(Color color)
  {
    colorValue = color;
  }
  
  public Vec3 getCorner()
  {
    return(cornerValue);
  }
  
  public Vec3 getUnitHeight()
  {
    return(unitHeightValue);
  }
  
  public Vec3 getUnitWidth()
  {
    return(unitWidthValue);
  }
  
  public Color getColor()
  {
    return(colorValue);
  }
}
