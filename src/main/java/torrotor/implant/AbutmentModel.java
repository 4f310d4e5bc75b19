/*
 * Models a dental abutment as a placed overlay: an Abutment record plus two control points,
 * occlusal first and apical second, kept in voxel units by dividing millimetre sizes by the pixel
 * size. Each constructor fills the record, then calls setCtrlPnts, emptyAllCache and
 * initVoxelSource in that order. Placement edits (setCtrlPnts, move, setAxisRotation, match,
 * update) write the new coordinates or rotation back into the record and empty the inherited
 * caches, so the drawings are rebuilt later. The 3D shape comes from the generated voxel source or
 * from the record's source file. The 2D views cut planes with a cylinder along the axis and, for
 * realistic or generated abutments, replace that with the realistic projection.
 */
package torrotor.implant;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import belsatec.implant.AbutmentData;

import torrotor.panoramic.SplineModel;
import torrotor.panoramic.tools.RxMathTools3D;
import torrotor.ui.CubeOrientation;
import torrotor.ui.Vec3;

import sellemex.tools.IVoxelSource;
import sellemex.types.CAbutmentLib;
import sellemex.typesg.Abutment;
import sellemex.typesg.AbutmentLib;

public class AbutmentModel extends OverlayModel
{
    /**
     * Snapshot taken only by the stored-abutment constructor before its coordinates are rewritten;
     * the other constructors leave it null, and getOldAbutment returns it unchanged.
     */
    private Abutment            m_OldAbutment;
    /**
     * Record that placement, rotation, colour and name changes are written into; the
     * stored-abutment constructor keeps the caller's object itself, so those writes show up in the
     * caller's instance.
     */
    private Abutment            m_Abutment;
    /**
     * Abutment length in voxel units, for example 10 mm at pixel size 0.25 gives 40; setCtrlPnts
     * and move use it as the axis length.
     */
    private double              m_Length;
    /**
     * Platform diameter in voxel units; it sets the cylinder width for the 2D cuts and, multiplied
     * back by pixel size, getDisplayDiameter_mm.
     */
    protected double            m_DisplayDiam;
    private double              m_RealLength;
    /**
     * Set by match(Abutment, ...) and cleared by updateVoxelFile, so the next update reloads voxel
     * data even when data is already loaded.
     */
    boolean						m_generatedAbutmentModified = false;
    
    /**
     * Reported by extensionVisible; showExtension refreshes the 2D cache when it changes.
     */
    private boolean             m_ShowExtension     = false;

    /**
     * Builds a new record from a library entry with an empty name, so setName can compare against
     * it safely; the axis rotation is not set here and keeps its inherited starting value.
     */
    public AbutmentModel(int dataImageID, CAbutmentLib libAbutment, Point3d occlusalPnt, Point3d apicalPnt, double pixelSize, CubeOrientation orientation)
    {
        AbutmentLib abutment = libAbutment.getAbutmentLib();

        this.m_Color            = libAbutment.getColor();
        this.m_PixelSize        = pixelSize;
        // Example: an abutment length of 12 mm and a pixel size of 0.3 give m_Length 40; the
        // diameter is converted the same way.
        this.m_Length         = (abutment.getAbutmentLength() / m_PixelSize);
        this.m_DisplayDiam        = (abutment.getPlatformDiam() / m_PixelSize);

        m_Abutment = new Abutment();
        m_Abutment.setImageID( dataImageID );
        m_Abutment.setName("");
        m_Abutment.setModel( abutment.getModel() );
        m_Abutment.setProductLine( abutment.getProductLine() );
        m_Abutment.setManufacturer( abutment.getManufacturer() );
        m_Abutment.setColor(
            m_Color.getRGB() );
        m_Abutment.setAbutmentLength( abutment.getAbutmentLength() );
        m_Abutment.setCollarLength( abutment.getCollarLength() );
        
        m_Abutment.setPlatformDiam( abutment.getPlatformDiam() );
        m_Abutment.setExtensionLength( abutment.getExtensionLength() );
        m_Abutment.setExtensionHeight( abutment.getExtensionHeight() );
        m_Abutment.setExtensionAngle( abutment.getExtensionAngle() );
        m_Abutment.setAbutmentLibID( abutment.getExternalID() );
        m_Abutment.setSourceFile( abutment.getSourceFile() );
        
        m_Abutment.setPivotHeight( abutment.getPivotHeight() );
        m_Abutment.setImplantOverlap( abutment.getImplantOverlap() );
        m_Abutment.setAbutmentDiam( abutment.getAbutmentDiam() );
        m_Abutment.setOcclusalDiam( abutment.getOcclusalDiam() );
        m_Abutment.setTiltAngle( abutment.getTiltAngle() );
        m_Abutment.setAbutmentType( abutment.getAbutmentType() );        

        // Must run after m_Length and m_Abutment are set, because it places the apical point
        // m_Length along the axis and writes both points into the record.
        setCtrlPnts(occlusalPnt, apicalPnt, m_Length, orientation);
        
        emptyAllCache();
        
        // m_IsGenerated is not set by this constructor, so unless it is already true, isGenerated
        // is false and initVoxelSource falls through to the inherited setup.
        initVoxelSource();
    }


    /**
     * Used for generated abutments that already have a voxel source; it builds a new Abutment from
     * the given one instead of keeping the caller's object.
     */
    public AbutmentModel(Abutment abutment, IVoxelSource dataSource, Point3d occlusalPnt, Point3d apicalPnt, double pixelSize, CubeOrientation orientation)
    {
        this.m_VoxelSource             = dataSource;
        // Together with a non-null dataSource this makes isGenerated true, so initVoxelSource
        // skips the inherited setup and get3DShape asks getAbutmentShape for the shape.
        m_IsGenerated       = true;

        this.m_Color            = new Color(abutment.getColor());
        this.m_PixelSize        = pixelSize;
        this.m_Length         = (abutment.getAbutmentLength() / m_PixelSize);
        this.m_DisplayDiam        = (abutment.getPlatformDiam() / m_PixelSize);
        this.m_Abutment              = new Abutment(abutment);

        setCtrlPnts(occlusalPnt, apicalPnt, m_Length, orientation);

        emptyAllCache();
        
        initVoxelSource();
    }

    /**
     * Restores a stored abutment from its saved occlusal and apical coordinates and rotation; for
     * a generated one it also builds an AbutmentData voxel source from the same record.
     */
    public AbutmentModel(Abutment abutment, double pixelSize, CubeOrientation orientation, boolean isGenerated)
    {
        if(isGenerated){
        	this.m_VoxelSource             = new AbutmentData(abutment);
        }        
        this.m_IsGenerated       = isGenerated;

        // Taken before setCtrlPnts rewrites the coordinates in m_Abutment, so it keeps the values
        // as they were stored.
        m_OldAbutment = new Abutment(abutment);

        this.m_Abutment              = abutment;

        Point3d occlusal = new Point3d(
            abutment.getOcclusalX(),
            abutment.getOcclusalY(),
            abutment.getOcclusalZ()
        );

        Point3d apical = new Point3d(
            abutment.getApicalX(),
            abutment.getApicalY(),
            abutment.getApicalZ()
        );

        this.m_Color            = new Color(abutment.getColor());
        this.m_PixelSize        = pixelSize;
        this.m_Length         = (abutment.getAbutmentLength() / m_PixelSize);
        this.m_DisplayDiam        = (abutment.getPlatformDiam() / m_PixelSize);
        // Restores the spin about the axis, which getOverlayInWorldTransformMatrix applies.
        m_AxisRotation      = abutment.getRotation();

        // The stored apical point only gives the direction: setCtrlPnts recomputes the apical
        // point m_Length from occlusal, so a stored axis of another length is brought back to the
        // abutment length.
        setCtrlPnts(occlusal, apical, m_Length, orientation);
        
        emptyAllCache();
        
        initVoxelSource();
    }
    
    /**
     * Returns the cached 3D shape: the generated shape, or the STL shape of the source file.
     */
    @Override
    public Shape3D get3DShape()
    {
        // Built once and reused; setColor, match and update reset it to null so the next call
        // rebuilds it. For a generated abutment getAbutmentShape can return null, in which case
        // the field stays null and the build is tried again on the next call.
        if (m_Shape3D == null) 
        {
	        	if(m_IsGenerated)
	        	{
	        		m_Shape3D = getAbutmentShape();        			
	        	}
	        	else
	        	{ 				
	                String file = getSourceFile();
	                
	                // Loads the mesh from the record's source file in the current colour, which is
	                // why a colour change has to drop the cached shape.
	                m_Shape3D = m_PlanController.getSTLShape(file, m_Color);
	        	}
        }            
        return m_Shape3D;
    }

    @Override
    protected void initVoxelSource()
    {
    	System.out.println("AbutmentModel.initVoxelSource()");
    	// Generated abutments get their voxel source in the constructor, so only the other kinds
    	// need the inherited setup.
    	if(isGenerated())
    	{
    		System.out.println("DEBUG: isGeneratedAbutment, no need to init source..");
    	}
    	else
    	{
    		super.initVoxelSource();
    	}
    }
    
    
    
    /**
     * Builds the axis from the occlusal point and a target direction. The apical point starts as a
     * copy of the occlusal point, moved length times the z scale along +z. If the target differs
     * in x or y, rotateImplantPoint turns that vertical axis toward it and its result is added to
     * occlusal as an offset. Example: occlusal (10,10,5), length 40 and z scale 1 give apical
     * (10,10,45) when the target lies straight above or below, or when the rotation returns null.
     */
    private void setCtrlPnts(Point3d occlusalPnt, Point3d apicalPnt, double length, CubeOrientation orientation)
    {
        Point3d occlusal = new Point3d(occlusalPnt);
        Point3d apical = new Point3d(occlusalPnt);

        apical.z += length * this.m_AxisScales[2];

        // A target with the same x and y keeps the vertical +z axis even if its z is below the
        // occlusal point, because the apical point is never taken from apicalPnt directly.
        if(occlusalPnt.x != apicalPnt.x || occlusalPnt.y != apicalPnt.y)
        {
            Point3d newApical;

            newApical = orientation.getRotationMatrix().rotateImplantPoint(occlusal, apical, apicalPnt, false);

            if(newApical != null)
            {
                apical = new Point3d();
                apical.add(newApical,occlusal);
            }
        }

        // Axis vector from occlusal to apical; the middle-drag branch of move adds it to the new
        // position to keep the axis unchanged.
        m_Difference = new Point3d();
        m_Difference.sub(apical, occlusal);

        m_CtrlPoints = new LinkedList<>();
        m_CtrlPoints.add(occlusal);
        // Index 0 is always occlusal and index 1 apical; every other method reads the points by
        // these indices.
        m_CtrlPoints.add(apical);

        // Keeps the record in step with the control points; this private version leaves
        // emptyAllCache to its callers.
        this.m_Abutment.setOcclusalX(occlusal.x);
        this.m_Abutment.setOcclusalY(occlusal.y);
        this.m_Abutment.setOcclusalZ(occlusal.z);

        this.m_Abutment.setApicalX(apical.x);
        this.m_Abutment.setApicalY(apical.y);
        this.m_Abutment.setApicalZ(apical.z);
    }

    /**
     * Takes both points exactly as given, with no fit to m_Length, so the axis may end up longer
     * or shorter than the abutment length. The points are copied first so that later changes to
     * the caller's objects do not move the model.
     */
    public void setCtrlPnts(Point3d occlusal, Point3d apical, CubeOrientation orientation)
    {
        occlusal = new Point3d(occlusal);
        apical = new Point3d(apical);

        m_Difference = new Point3d();
        m_Difference.sub(apical, occlusal);

        m_CtrlPoints = new LinkedList<>();
        m_CtrlPoints.add(occlusal);
        m_CtrlPoints.add(apical);

        this.m_Abutment.setOcclusalX(occlusal.x);
        this.m_Abutment.setOcclusalY(occlusal.y);
        this.m_Abutment.setOcclusalZ(occlusal.z);

        this.m_Abutment.setApicalX(apical.x);
        this.m_Abutment.setApicalY(apical.y);
        this.m_Abutment.setApicalZ(apical.z);

        emptyAllCache();
    }
    @Override
    public LinkedList<Point3d> getCtrlPoints()
    {
        // Returns the live list rather than a copy, so anyone editing it changes the model without
        // the record update or cache clearing done by move and setCtrlPnts.
        return m_CtrlPoints;
    }

    /**
     * Drags one control point. clickedCP 2 moves the apical end around a fixed occlusal point,
     * clickedCP 1 moves the occlusal end around a fixed apical point, and any other value moves
     * the whole axis so the occlusal point lands on pos.
     */
    public void move(Point3d pos, int clickedCP, CubeOrientation orientation)
    {
        long time = System.currentTimeMillis();

        Point3d newPos = new Point3d();

        Point3d occlusal = new Point3d(m_CtrlPoints.get(0));
        Point3d apical = new Point3d(m_CtrlPoints.get(1));

        if(clickedCP == 2) // Apical point is clicked
        {
            Point3d occlusalTemp = new Point3d(occlusal);
            // Vertical reference axis of the abutment length below the occlusal point;
            // rotateImplantPoint turns it toward pos, and if that returns null the axis falls back
            // to this vertical one.
            occlusalTemp.z += this.m_Length * this.m_AxisScales[2];

            Point3d newApical = orientation.getRotationMatrix().rotateImplantPoint(occlusal, occlusalTemp, pos, false);

            if(newApical != null)
            {
                apical = new Point3d();
                // rotateImplantPoint returns an offset from the fixed point, so it is added to
                // occlusal to get an absolute position.
                apical.add(newApical,occlusal);
            }
            else
            {
                apical = occlusalTemp;
            }

            m_CtrlPoints.set(1, apical);
            // Reuses the existing m_Difference, which must be non-null; either setCtrlPnts has
            // always created it before any move. Updating it here keeps later middle drags on the
            // current axis.
            m_Difference.sub(apical, occlusal);
        }
        else if(clickedCP == 1) // Occlusal point is clicked
        {
            Point3d apicalTemp = new Point3d(apical);
            // Mirror of the apical case: the reference occlusal point lies m_Length times the z
            // scale in -z from the fixed apical point, and the true flag is passed for the
            // occlusal end.
            apicalTemp.z -= this.m_Length * this.m_AxisScales[2];

            Point3d newOcclusal = orientation.getRotationMatrix().rotateImplantPoint(apical, apicalTemp, pos, true);

            if(newOcclusal != null)
            {
                occlusal = new Point3d();
                occlusal.add(newOcclusal, apical);
            }
            else
            {
                occlusal = apicalTemp;
            }

            m_CtrlPoints.set(0, occlusal);
            m_Difference.sub(apical, occlusal);
        }
        else // Somewhere in the middle is clicked
        {
            // Moves the whole axis without turning it: with m_Difference (0,0,40) and pos
            // (12,8,3), occlusal becomes (12,8,3) and apical (12,8,43).
            occlusal = new Point3d(pos);
            apical = new Point3d(pos);

            apical.add(m_Difference);

            m_CtrlPoints.set(0, occlusal);
            m_CtrlPoints.set(1, apical);
        }

        this.m_Abutment.setOcclusalX(occlusal.x);
        this.m_Abutment.setOcclusalY(occlusal.y);
        this.m_Abutment.setOcclusalZ(occlusal.z);

        this.m_Abutment.setApicalX(apical.x);
        this.m_Abutment.setApicalY(apical.y);
        this.m_Abutment.setApicalZ(apical.z);

        emptyAllCache();
    }

    /**
     * Here pos is an offset, not a position: pos (1,0,-2) moves occlusal (10,10,5) to (11,10,3)
     * and moves apical by the same amount. m_Difference stays valid because the axis vector does
     * not change.
     */
    public void move(Point3d pos, CubeOrientation orientation)
    {
        Point3d occlusal = new Point3d(m_CtrlPoints.get(0));
        Point3d apical = new Point3d(m_CtrlPoints.get(1));

        occlusal.add(pos);
        apical.add(pos);

        m_CtrlPoints.set(0, occlusal);
        m_CtrlPoints.set(1, apical);

        this.m_Abutment.setOcclusalX(occlusal.x);
        this.m_Abutment.setOcclusalY(occlusal.y);
        this.m_Abutment.setOcclusalZ(occlusal.z);

        this.m_Abutment.setApicalX(apical.x);
        this.m_Abutment.setApicalY(apical.y);
        this.m_Abutment.setApicalZ(apical.z);

        emptyAllCache();
    }

    /**
     * In relative mode the angle is added, and any result outside 0 to 2π is reset to 0, not
     * wrapped: 6.0 plus 0.5 gives 6.5, which is above 2π (about 6.283), so the rotation becomes 0.
     * An absolute value is stored without any range check.
     */
    public void setAxisRotation(double rot, boolean relative)
    {
        if(relative)
        {
            m_AxisRotation += rot;

            if(m_AxisRotation > (2 * Math.PI) || m_AxisRotation < 0)
            {
                m_AxisRotation = 0.0;
            }
        }
        else
        {
            this.m_AxisRotation = rot;
        }

        this.m_Abutment.setRotation(m_AxisRotation);

        emptyAllCache();
    }

    @Override
    public void setColor(Color color)
    {
        // An equal colour returns without work; m_Color must be non-null here. A change only drops
        // the 3D shape and refreshes the 2D cache, not all caches.
        if(m_Color.equals(color))
        {
            return;
        }

        m_Color = color;
        m_Abutment.setColor(m_Color.getRGB());

        m_Shape3D = null; // built anew in the new colour
        update2DCache();
    }

    public void setId(int id)
    {
        this.m_Abutment.setAbutmentID(id);
    }

    /**
     * Returns whether the name changed; the stored name must be non-null for the comparison.
     */
    public boolean setName(String name)
    {
        if(m_Abutment.getName().equals(name))
        {
            return false;
        }
        else
        {
            m_Abutment.setName(name);

            return true;
        }
    }

    public String getName()
    {
        return m_Abutment.getName();
    }

    @Override
    public int getId()
    {
        return m_Abutment.getAbutmentID();
    }

    @Override
    public int getLibraryId()
    {
        return m_Abutment.getAbutmentLibID();
    }

    @Override
    public String getSourceFile()
    {
        return m_Abutment.getSourceFile();
    }

    /**
     * Switches to another library type while keeping the apical point where it is: the occlusal
     * point is moved along the axis so the new length fits. The name and image ID of the record
     * are left unchanged.
     */
    public void match(CAbutmentLib libAbutment, CubeOrientation orientation)
    {
        AbutmentLib abutment = libAbutment.getAbutmentLib();

        this.m_Abutment.setManufacturer(        abutment.getManufacturer()          );
        this.m_Abutment.setProductLine(         abutment.getProductLine()           );
        this.m_Abutment.setModel(               abutment.getModel()                 );
        this.m_Abutment.setAbutmentLength(      abutment.getAbutmentLength()        );
        this.m_Abutment.setCollarLength(        abutment.getCollarLength()          );
        this.m_Abutment.setPlatformDiam(        abutment.getPlatformDiam()          );
        this.m_Abutment.setExtensionAngle(      abutment.getExtensionAngle()        );
        this.m_Abutment.setExtensionLength(     abutment.getExtensionLength()       );
        this.m_Abutment.setExtensionHeight(     abutment.getExtensionHeight()       );
        this.m_Abutment.setColor(               libAbutment.getColor().getRGB()     );
        this.m_Abutment.setAbutmentLibID(       abutment.getExternalID()            );
        this.m_Abutment.setSourceFile(          abutment.getSourceFile()            );
        
        this.m_Abutment.setPivotHeight( abutment.getPivotHeight() );
        this.m_Abutment.setImplantOverlap( abutment.getImplantOverlap() );
        this.m_Abutment.setAbutmentDiam( abutment.getAbutmentDiam() );
        this.m_Abutment.setOcclusalDiam( abutment.getOcclusalDiam() );
        this.m_Abutment.setTiltAngle( abutment.getTiltAngle() );
        this.m_Abutment.setAbutmentType( abutment.getAbutmentType() );           

        // Update internal
        double len_old       = m_Length;
        this.m_Length        = (abutment.getAbutmentLength() / m_PixelSize);
        this.m_DisplayDiam   = (abutment.getPlatformDiam() / m_PixelSize);
        this.m_Color         = libAbutment.getColor();

        // Shorter type: the occlusal point moves toward apical by the fraction 1 - new/old. Old 40
        // and new 30 give 0.25, a quarter of the way, which leaves 30 voxels to the apical point
        // on a vertical axis. setCtrlPnts then rebuilds apical from that point toward the old
        // apical point.
        if(len_old > m_Length)
        {
            Point3d newOcclusal = new Point3d();
            Point3d pnt0      = new Point3d(m_CtrlPoints.get(0));
            Point3d pnt1      = new Point3d(m_CtrlPoints.get(1));

            newOcclusal.interpolate(pnt0, pnt1, 1d - (m_Length / len_old));

            System.out.println("pnt0 " + pnt0 + " pnt1 " + pnt1 + " new " + newOcclusal + "\noldLen " + len_old + " m_Len " + m_Length + " ration " + (m_Length / len_old) );

            setCtrlPnts(newOcclusal, pnt1, m_Length, orientation);
        }
        else if(len_old < m_Length)
        {
            Vector3d dir = new Vector3d(m_CtrlPoints.get(0));
            dir.sub(m_CtrlPoints.get(1));
            dir.normalize();
            dir.scale(m_Length);

            Point3d newOcclusal = new Point3d(m_CtrlPoints.get(1));

            newOcclusal.add(dir);

            setCtrlPnts(newOcclusal, m_CtrlPoints.get(1), m_Length, orientation);
        }
        else
        {
            // Same length: the points are passed through setCtrlPnts again, which still refits the
            // axis to m_Length.
            setCtrlPnts(m_CtrlPoints.get(0), m_CtrlPoints.get(1), m_Length, orientation);
        }

        // Dropped so that get3DShape reloads the mesh of the new source file in the new colour.
        m_Shape3D = null;
        
        emptyAllCache();
    }
    
    /**
     * Same length fitting as the library variant, but copied from an Abutment record, including
     * its name. The modified flag makes the next updateVoxelFile reload voxel data from the
     * current m_VoxelSource.
     */
    public void match(Abutment abutment, CubeOrientation orientation)
    {
    	m_generatedAbutmentModified = true;
        this.m_Abutment.setManufacturer(        abutment.getManufacturer()          );
        this.m_Abutment.setProductLine(         abutment.getProductLine()           );
        this.m_Abutment.setModel(               abutment.getModel()                 );
        this.m_Abutment.setAbutmentLength(      abutment.getAbutmentLength()        );
        this.m_Abutment.setCollarLength(        abutment.getCollarLength()          );
        this.m_Abutment.setPlatformDiam(        abutment.getPlatformDiam()          );
        this.m_Abutment.setExtensionAngle(      abutment.getExtensionAngle()        );
        this.m_Abutment.setExtensionLength(     abutment.getExtensionLength()       );
        this.m_Abutment.setExtensionHeight(     abutment.getExtensionHeight()       );
        this.m_Abutment.setColor(               abutment.getColor() );
        this.m_Abutment.setAbutmentLibID(       abutment.getAbutmentLibID()         );
        this.m_Abutment.setSourceFile(          abutment.getSourceFile()            );
        this.m_Abutment.setName(			    abutment.getName());
        this.m_Abutment.setPivotHeight( 	    abutment.getPivotHeight() );
        this.m_Abutment.setImplantOverlap(	    abutment.getImplantOverlap() );
        this.m_Abutment.setAbutmentDiam(	    abutment.getAbutmentDiam() );
        this.m_Abutment.setOcclusalDiam( 	    abutment.getOcclusalDiam() );
        this.m_Abutment.setTiltAngle( 		    abutment.getTiltAngle() );
        this.m_Abutment.setAbutmentType( 	    abutment.getAbutmentType() );          
        // Update internal
        double len_old       = m_Length;
        this.m_Length        = (abutment.getAbutmentLength() / m_PixelSize);
        this.m_DisplayDiam   = (abutment.getPlatformDiam() / m_PixelSize);
        this.m_Color         = new Color(abutment.getColor());

        if(len_old > m_Length)
        {
            Point3d newOcclusal = new Point3d();
            Point3d pnt0      = new Point3d(m_CtrlPoints.get(0));
            Point3d pnt1      = new Point3d(m_CtrlPoints.get(1));

            newOcclusal.interpolate(pnt0, pnt1, 1d - (m_Length / len_old));

            System.out.println("pnt0 " + pnt0 + " pnt1 " + pnt1 + " new " + newOcclusal + "\noldLen " + len_old + " m_Len " + m_Length + " ration " + (m_Length / len_old) );

            setCtrlPnts(newOcclusal, pnt1, m_Length, orientation);
        }
        else if(len_old < m_Length)
        {
            Vector3d dir = new Vector3d(m_CtrlPoints.get(0));
            dir.sub(m_CtrlPoints.get(1));
            dir.normalize();
            dir.scale(m_Length);

            Point3d newOcclusal = new Point3d(m_CtrlPoints.get(1));

            newOcclusal.add(dir);

            setCtrlPnts(newOcclusal, m_CtrlPoints.get(1), m_Length, orientation);
        }
        else
        {
            setCtrlPnts(m_CtrlPoints.get(0), m_CtrlPoints.get(1), m_Length, orientation);
        }

        m_Shape3D = null;
        
        emptyAllCache();
    }
    
    
    /**
     * Copies the same fields as match, but keeps the occlusal point fixed: setCtrlPnts rebuilds
     * apical at the new length toward the old apical point. It does not set the modified flag, so
     * generated voxel data is not reloaded.
     */
    public void update(Abutment abutment, CubeOrientation orientation)
    {
        this.m_Abutment.setManufacturer(        abutment.getManufacturer()          );
        this.m_Abutment.setProductLine(         abutment.getProductLine()           );
        this.m_Abutment.setModel(               abutment.getModel()                 );
        this.m_Abutment.setAbutmentLength(      abutment.getAbutmentLength()        );
        this.m_Abutment.setCollarLength(        abutment.getCollarLength()          );
        this.m_Abutment.setPlatformDiam(        abutment.getPlatformDiam()          );
        this.m_Abutment.setExtensionAngle(      abutment.getExtensionAngle()        );
        this.m_Abutment.setExtensionLength(     abutment.getExtensionLength()       );
        this.m_Abutment.setExtensionHeight(     abutment.getExtensionHeight()       );
        this.m_Abutment.setColor(               abutment.getColor() );
        this.m_Abutment.setAbutmentLibID(       abutment.getAbutmentLibID()         );
        this.m_Abutment.setSourceFile(          abutment.getSourceFile()            );
        this.m_Abutment.setName(			    abutment.getName());
        this.m_Abutment.setPivotHeight( 	    abutment.getPivotHeight() );
        this.m_Abutment.setImplantOverlap(	    abutment.getImplantOverlap() );
        this.m_Abutment.setAbutmentDiam(	    abutment.getAbutmentDiam() );
        this.m_Abutment.setOcclusalDiam( 	    abutment.getOcclusalDiam() );
        this.m_Abutment.setTiltAngle( 		    abutment.getTiltAngle() );
        this.m_Abutment.setAbutmentType( 	    abutment.getAbutmentType() );          
        // Update internal
        this.m_Length        = (abutment.getAbutmentLength() / m_PixelSize);
        this.m_DisplayDiam   = (abutment.getPlatformDiam() / m_PixelSize);
        this.m_Color         = new Color(abutment.getColor());

        setCtrlPnts(m_CtrlPoints.get(0), m_CtrlPoints.get(1), m_Length, orientation);

        m_Shape3D = null;
        
        emptyAllCache();
    }    

    @Override
    public boolean isRealistic()
    {
        // Any non-null source file counts as realistic, which selects the STL path in get3DShape
        // and the realistic 2D projections.
        if(m_Abutment.getSourceFile() != null)
        {
            return true;
        }
        return false;
    }

    public void showExtension(boolean showExtension)
    {
        m_ShowExtension = showExtension;
        update2DCache();
    }
   
    @Override
    public boolean isIOScan()
    {
        return false;
    }

    @Override
    public boolean isSegmentedTooth()
    {
        return false;
    }

    @Override
    public boolean isImplant()
    {
        return false;
    }

    @Override
    public boolean isAbutment()
    {
        return true;
    }

    @Override
	protected boolean isVoxelized() {
		
		return true;
	}
    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }

    @Override
    public boolean safetyAreaVisible()
    {
        return false;
    }

    @Override
    public boolean extensionVisible()
    {
        return m_ShowExtension;
    }

    public boolean isGenerated()
    {
        // Needs both the flag and a voxel source, so setGenerated(true) without a source still
        // reports false.
        return m_IsGenerated && this.m_VoxelSource != null;
    }

    public String getModel()
    {
        return m_Abutment.getModel();
    }

    public String getProductLine()
    {
        return m_Abutment.getProductLine();
    }

    public String getManufacturer()
    {
        return m_Abutment.getManufacturer();
    }

    public double getLength()
    {
        return m_Length;
    }

    @Override
    public double getLength_mm()
    {
        return m_Abutment.getAbutmentLength();
    }
    
    @Override
    public double getRealLength_mm()
    {
        // Converts back through the pixel size: 390 voxel units at pixel size 0.1 give 39 mm.
        return getRealLength() * m_PixelSize;
    }

    public double getRealLength()
    {
        // Parsed as (not realistic and not generated) or no voxel data: in either case the nominal
        // m_Length is returned.
        if(!isRealistic() && !isGenerated() || this.m_VoxelData == null)
        {
            return m_Length;
        }
        
        double abutmentLength_mm = 0.975;
        double factor = abutmentLength_mm / m_VoxelizingScale;
        
        // Example: a source Y size of 200 and m_VoxelizingScale 0.5 give 200 × 0.975 / 0.5 = 390
        // voxel units.
        return m_VoxelSource.getSizeY() * factor;
    }

    public double getCollarLength_mm()
    {
        return m_Abutment.getCollarLength();
    }

    @Override
    public double getCylinderDiameter()
    {
        return m_DisplayDiam;
    }

    /**
     * Returns the real diameter in millimeter
     */
    @Override
    public double getDisplayDiameter_mm()
    {
        return m_DisplayDiam * m_PixelSize;
    }

    @Override
    public double getCentricViewWidth()
    {
        // The mm value divided by pixel size gives m_DisplayDiam again, so a diameter of 16 voxels
        // gives a view 80 wide.
        return 5.0 * (getDisplayDiameter_mm() / m_PixelSize);
    }

    @Override
    public double getCentricViewHeight()
    {
        // Twice the real length, so the view is taller than the abutment whether the nominal or
        // the voxel length is used.
        return 2.0 * getRealLength();
    }

    public Abutment getAbutment()
    {
        return m_Abutment;
    }

    public Abutment getOldAbutment()
    {
        return m_OldAbutment;
    }

    public Implant2D get2DPanoramicProjection(String moduleID, int dataID, ArrayList<Vec3[]> planes,
                                              int planesH, int planesW, CubeOrientation orientation)
    {
        // The outline is always computed first; for realistic or generated abutments the realistic
        // projection then replaces impl2d, and hideStick is applied in either case.
        Implant2D impl2d = new Implant2D(m_Color, getId(), true, m_CanScale, 1);

        impl2d.setDataDimensions(planes.size(), m_ZSize, -1);

        // Uses the larger of the x and y axis scales so that the drawn cylinder covers the scaled
        // abutment in both directions.
        double diam = m_DisplayDiam * Math.max(m_AxisScales[0], m_AxisScales[1]);

        LinkedList cPoints = null;

        if (orientation.rotationSet())
        {
            // With a cube rotation set, the points are brought back into unrotated space before
            // the panoramic planes are cut. Otherwise a copy is used, so the cut never works on
            // the live list.
            cPoints = orientation.getRotationMatrix().unrotatePoints(m_CtrlPoints);
        }
        else
        {
            cPoints = copy(m_CtrlPoints);
        }

        // Each element is one cut line of the cylinder through the panoramic planes, added to the
        // same projection.
        for (Vector ps : get2DSplineCylinderCutLines(planes, planesW, planesH,
                (Point3d) cPoints.get(0), (Point3d) cPoints.get(1), diam, orientation))
        {
            impl2d.addPoints(ps);
        }

        if (isRealistic() || isGenerated())
        {
            impl2d = get2DPanoramicRealisticProjection(planes, planesH, impl2d, orientation, 1);
            impl2d.setPanoramaThickness(planesW);
        }

        impl2d.hideStick();
        return impl2d;
    }

    public Implant2D get2DCrossSecProjection(String moduleID, int dataID, Vec3[] plane1, Vec3[] plane3,
                                             int planeW, int planeH, int scansize, CubeOrientation orientation)
    {
        Vec3 plane1Pnt = plane1[0];
        Vec3 plane1U = plane1[1];
        Vec3 plane1V = plane1[2];

        Vec3 plane3Pnt = plane3[0];
        Vec3 plane3U = plane3[1];
        Vec3 plane3V = plane3[2];

        String splineCacheID = plane1Pnt.toString() + plane1U.toString();

        Implant2D impl2d = new Implant2D(m_Color, getId(), true, m_CanScale, 1);

        impl2d.setDataDimensions(scansize, m_ZSize, -1);

        double diam = m_DisplayDiam * Math.max(m_AxisScales[0], m_AxisScales[1]);

        // Unlike the panoramic view, the points are copied without being unrotated, and only
        // plane3 takes part in the cut.
        LinkedList cPoints = copy(m_CtrlPoints);

        impl2d.addPoints(RxMathTools3D.intersectionOfPlaneAndCylinder(
            plane3Pnt, plane3U, plane3V, scansize, planeW, planeH,
            (Point3d) cPoints.get(0), (Point3d) cPoints.get(1),
            0.5 * diam, false
        ));

        if(isRealistic() || isGenerated())
        {
            impl2d = get2DCrossSecRealisticProjection(plane3Pnt, plane3U, plane3V, planeH, scansize, impl2d, orientation, 1);
        }

        impl2d.hideStick();

        return impl2d;
    }

    /**
     * Builds the model-to-volume matrix. Because each mul(mat, m) multiplies on the right, the
     * steps act on model points in reverse order: first axis scaling, then spin about the axis,
     * then a quarter turn upright, then alignment with the axis, then the move to the apical
     * point.
     */
    @Override
    protected Matrix4d getOverlayInWorldTransformMatrix(int dataSize, boolean unrotated, CubeOrientation orientation)
    {
        Transform3D transform = null;
        Point3d apical        = null;
        Point3d occlusal      = null;

        if(unrotated)
        {
            LinkedList points = null;

            if (orientation.rotationSet())
            {
                points = orientation.getRotationMatrix().unrotatePoints(m_CtrlPoints);
            }
            else
            {
                points = copy(m_CtrlPoints);
            }

            occlusal = (Point3d) points.get(0);
            apical = (Point3d) points.get(1);
        }
        else
        {
            apical = new Point3d(m_CtrlPoints.get(1));
            occlusal = new Point3d(m_CtrlPoints.get(0));
        }


        // Flips z into the volume's convention: with dataSize 400, z 45 becomes 354. The new
        // values go into the local points used for this matrix.
        apical.z   = (dataSize - apical.z   - 1);
        occlusal.z = (dataSize - occlusal.z - 1);

        Vector3f transverseDirection = new Vector3f(0f, 0f, 1f);

        transform = new Transform3D();
        transform.setTranslation(new Vector3f((float) apical.x, (float) apical.y, (float) apical.z));

        // Create rotation
        Vector3f axisDirection = new Vector3f((float) (occlusal.x - apical.x),
                (float) (occlusal.y - apical.y),
                (float) (occlusal.z - apical.z));

        // The angle between +z and the apical-to-occlusal axis; the rotation turns +z onto that
        // axis about their cross product.
        float angle = axisDirection.angle(transverseDirection);
        Vector3f nVector = new Vector3f();
        nVector.cross(transverseDirection, axisDirection);

        // When the axis is parallel to z the cross product is near zero and cannot serve as a
        // rotation axis, so (-1,0,0) is used. With angle 0 that gives no turn, and with angle π it
        // flips the axis.
        if (nVector.length() < 1e-6)
        {
            nVector.x = -1;
        }

        transform.setRotation(new AxisAngle4f(nVector.x, nVector.y, nVector.z, angle));

        Matrix4d mat = new Matrix4d();
        transform.get(mat);

        // Rotate cylinder upright, then around its own axis
        Matrix4d m = new Matrix4d();
        // Turns the model's y axis onto the former z axis before alignment, so the cylinder's own
        // long axis is local y.
        m.rotX(Math.PI / 2);
        mat.mul(mat, m);

        m = new Matrix4d();
        m.rotY(m_AxisRotation);
        mat.mul(mat, m);

        // Multiply with the axis scales
        double aX = m_AxisScales[0];
        double aZ = m_AxisScales[2];
        double aY = m_AxisScales[1];

        // Set axis scales
        m = new Matrix4d();
        m.m00 = aX;
        m.m11 = aZ;
        // The z scale goes to m11 and the y scale to m22 because, after the quarter turn, local y
        // runs along the abutment axis.
        m.m22 = aY;
        m.m33 = 1f;

        mat.mul(mat, m);
        return mat;
    }

    @Override
    public void updateVoxelFile()
    {
        if (isGenerated())
        {                                 
            // reload the voxel data when it is missing or the model was modified
            if (m_VoxelData == null || m_generatedAbutmentModified)
            {
                if (m_VoxelSource != null)
                {
                    m_VoxelData = m_VoxelSource.load3DData(null);
                    m_generatedAbutmentModified = false;
                    // Example: pixel size 0.2, voxeling scale 2 and resolution 0.5 give 0.2 × 0.5
                    // × 0.5 = 0.05; getRealLength divides by this value.
                    m_VoxelizingScale = (float) ((m_PixelSize *
                        (1 / m_VoxelSource.getVoxelingScale())) * m_VoxelSource.getVoxelizingRes());
                }
                else
                {
                	// The flag is cleared even without a source, so it does not keep asking for a
                	// reload.
                	m_generatedAbutmentModified = false;
                }
            }
        }
        else
        {
        	super.updateVoxelFile();
        }
    }

    public Shape3D getAbutmentShape()
    {
    	// only generated abutments carry their own 3D shape
    	if(isGenerated() && !isRealistic() && this.m_VoxelSource != null)
    	{
    		// Only generated, non-realistic abutments use this path; the voxel source must then be
    		// an AbutmentData, or the cast throws ClassCastException.
    		return ((AbutmentData)this.m_VoxelSource).getAbutmentShape3d();
    	}
       return null;
    }

	@Override
	public boolean canHaveExtension() {
		return false;
	}


	@Override
	public boolean canHaveSafetyArea() {
		
		return false;
	}


	public boolean collideWithImplant(ImplantModel implant) {
		
		return false;
	}


	public boolean collideWithNerve(SplineModel nerve) {
		
		return false;
	}
	
	public String getDimensionsString() 
	{	
		// Formats as platform diameter x collar length, both in millimetres from the record.
		return m_ValueFormat.format(this.m_Abutment.getPlatformDiam()) + 
			" x " + m_ValueFormat.format(this.m_Abutment.getCollarLength());
	}
	
	public void setGenerated(boolean isGenerated)
	{
		// Changes only the flag. isGenerated still needs a voxel source, and no cache is cleared,
		// so get3DShape keeps any shape it already built.
		this.m_IsGenerated = isGenerated;
	}
		
	public Implant2D get2DPlaneProjection(String moduleID, CubeOrientation orientation, int idx) 
	{
		
		// Fetches the plane for this module and slice index from the orientation; its origin, U
		// and V vectors define the cut.
		Vec3[] plane = orientation.getPlane(moduleID, idx);
		Vec3 planeU = plane[1];
		Vec3 planeV = plane[2];

		
		int planeW = orientation.getWidth(CubeOrientation.moduleToDir(moduleID));
		int planeH = orientation.getHeight(CubeOrientation.moduleToDir(moduleID));

		String splineCacheID = idx + "";

        // Uses the live control points without unrotating them, unlike the panoramic view.
        Point3d occlusal  = m_CtrlPoints.get(0);
        Point3d apical = m_CtrlPoints.get(1);
        
        double diam = m_DisplayDiam * Math.max(m_AxisScales[0], m_AxisScales[1]);
	    
	    int sizeX = 0;
	    
	    
	    Implant2D impl2d = new Implant2D(m_Color, getId(), true, m_CanScale, 1);
	    
        impl2d.setDataDimensions(m_XSize, m_YSize, -1);

	    // Passes 0 as sizeX to the plane-cylinder intersection, together with the module's plane
	    // width and height.
	    impl2d.addPoints(RxMathTools3D.intersectionOfPlaneAndCylinder(
                plane[0], planeU, planeV, planeW, sizeX, planeH,
                occlusal, apical,
                0.5 * diam, false
            ));
	    
	    // As in the other views, realistic or generated abutments get the realistic projection in
	    // place of the outline. This view does not call hideStick.
	    if (isRealistic() || isGenerated())
	    {
	        impl2d = get2DPlaneRealisticProjection(orientation, moduleID, idx, impl2d, 1);
	    }
	    
	    return impl2d;
	}		
}
