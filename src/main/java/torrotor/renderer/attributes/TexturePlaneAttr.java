/*
 * Keeps the current corner in millimetres and in voxels, the height and width vectors and the
 * color of a texture plane, with a saved copy of the millimetre corner and the vectors that
 * initialize records and reset restores. The voxel corner stays null until set(Vec3, Vec3) is
 * called and has no saved copy, so reset leaves it as it is.
 */
package torrotor.renderer.attributes;

import java.awt.Color;

import torrotor.ui.Vec3;

/**
 * Attribute holding the corner (in millimetres and in voxels), unit height
 * and unit width vectors and the color of a texture plane.
 */
public class TexturePlaneAttr extends Attr
{
  Vec3 m_InitCorner;
  Vec3 m_InitUnitHeight;
  Vec3 m_InitUnitWidth;
  
  Vec3 cornerValueInMM;
  Vec3 cornerValueInVoxels;
  Vec3 unitHeightValue;
  Vec3 unitWidthValue;
  Color m_InitColor;
  
  Color colorValue;
  double m_PixelSize=0.0;
  double m_DataDim=0.0;
  
  public TexturePlaneAttr(String name, Color color, Vec3 corner, 
						 Vec3 unitHeight, Vec3 unitWidth)
  {
    super(name);
    //negate the z components of the unit vectors
    unitHeight.z = -1.0*unitHeight.z;
    unitWidth.z = -1.0*unitWidth.z;
    
    colorValue = color;
    m_InitColor = color;
    cornerValueInMM = corner;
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
    m_InitCorner = cornerValueInMM;
    m_InitUnitHeight = unitHeightValue;
    m_InitUnitWidth = unitWidthValue;
  }
  
  public void reset()
  {
    cornerValueInMM = m_InitCorner;
    unitHeightValue = m_InitUnitHeight;
    unitWidthValue = m_InitUnitWidth;
  }
  
  public void set(String value)
  {}
  
  /**
   * Unlike the constructor, this negates nothing, and the height and width vectors stay as they
   * were.
   */
  public void set(Vec3 cornerInMM, Vec3 cornerInVoxels)
  {
    cornerValueInMM = cornerInMM;
    cornerValueInVoxels = cornerInVoxels;
  }
  
  public void setColor(Color color)
  {
    colorValue = color;
  }
  
  public Vec3 getCornerInMM()
  {
    return(cornerValueInMM);
  }
  
  public Vec3 getCornerInVoxels()
  {
    return(cornerValueInVoxels);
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
