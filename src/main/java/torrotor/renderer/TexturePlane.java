/*
 * Builds a flat rectangle in millimetre space as a Java 3D Shape3D, paints overlay graphics into
 * an image and maps that image onto it as a texture. The constructor takes the corner and the
 * width and height vectors from a TexturePlaneAttr and builds a 12-vertex TriangleArray whose
 * arrays are held by reference. initTexturePlane must run before any texture is drawn: it sizes
 * the rectangle and an ARGB image from the CubeOrientation along DIR_X. After that, each setValues
 * call moves the rectangle, repaints the image through AbstractSlicePanel.paintOverlays and
 * installs a fresh Texture on the shared Appearance.
 */
package torrotor.renderer;

import com.sun.j3d.utils.image.TextureLoader;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.j3d.Appearance;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryUpdater;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Vector3d;

import torrotor.renderer.attributes.TexturePlaneAttr;
import torrotor.ui.AbstractSlicePanel;
import torrotor.ui.CubeOrientation;
import torrotor.ui.Vec3;

/**
 * Class which creates and maintains texture for context in
 * MPR views.
 * 
 *
 */
public class TexturePlane {
    /**
     * Vertex count: 4 triangles of 3 vertices each, which draw the same quad twice. The coordinate
     * and color arrays hold 3 floats per vertex and the texture coordinate array holds 2.
     */
    private int coordCnt = 12;
    private TriangleArray m_TriangleArray;
    /**
     * Never written after allocation, so every vertex color stays 0. With REPLACE texture mode the
     * texel color takes the place of the vertex color.
     */
    private float[] m_Colors = new float[coordCnt * 3];
    private float[] m_Coords = new float[coordCnt * 3];
    private float[] m_TexCoords = new float[coordCnt * 2];
    private CubeRenderer m_CubeRenderer;

    private int m_Width = 0;     // width of main image
    private int m_Height = 0;    // height of main image
    private int m_Depth = 0;     // depth of main image

    private Vec3 m_UnitW = new Vec3(0, 0, 0);  // Unit vector along width
    private Vec3 m_UnitH = new Vec3(0, 0, 0);  // Unit vector along height
    private Vec3 m_UnitD = new Vec3(0, 0, 0);  // Unit vector along depth
    private Vec3 m_UnitC = new Vec3(0, 0, 0);  // Corner in XYZ coordinates

    private double m_PixelSizeInMM = 1.0;

    private Vec3 m_CornerInMM = new Vec3(0, 0, 0); // Values from panel

    /**
     * Only its z component is read, in updateTexture.
     */
    private Vec3 m_CornerInVoxels = new Vec3(0, 0, 0); // Values from panel


    /**
     * This object comes from the attribute in the constructor, and initTexturePlane overwrites its
     * y in place with the image height in millimetres.
     */
    private Vec3 m_UnitHeight = new Vec3(0, 0, 0); // Values from panel
    private Vec3 m_UnitWidth = new Vec3(0, 0, 0); // Values from panel

    private Shape3D m_Plane; // One plane with texture

    // Appereances
    private Appearance m_App = null; // Apperance for transparent texture plane

    // Texture
    private BufferedImage m_TextureImage; // Graphics
    private Graphics2D m_Graphics2D;
    private Texture m_Texture;
    /**
     * Set only by initTexturePlane. setValues checks it before repainting, because m_TextureImage
     * is null until then.
     */
    private boolean bTextureCreated = false;
    

    private Vec3 m_WidthPlane;
    private Vec3 m_HeightPlane;
    private CubeOrientation m_CubeOrientation;

    /**
     * TexturePlane constructor. Need to have object with correct
     * attribute values and they must be up to date.
     * 
     * @param texPlaneAttr
     *            Object with TexturePlane attributes.
     */
    public TexturePlane(TexturePlaneAttr texPlaneAttr) {
        m_App = new Appearance();
        TextureAttributes texAttrTrans = new TextureAttributes();
        texAttrTrans.setTextureMode(TextureAttributes.REPLACE);
        m_App.setTextureAttributes(texAttrTrans);
        TransparencyAttributes TransAttrPlaneTrans = new TransparencyAttributes();
        // A value of 0.0 means fully opaque. The write capabilities below let the mode, blend
        // function and value change after the appearance is live.
        TransAttrPlaneTrans.setTransparency(0.0f);
        TransAttrPlaneTrans.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
        TransAttrPlaneTrans.setCapability(TransparencyAttributes.ALLOW_BLEND_FUNCTION_WRITE);
        TransAttrPlaneTrans.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        TransAttrPlaneTrans.setTransparencyMode(TransparencyAttributes.NICEST);
        boolean bD3D = false;

        // The transparency attributes are left off the appearance when the j3d.rend system
        // property is "d3d", compared without regard to case.
        String property = System.getProperty("j3d.rend");
        if ((property != null) && property.toLowerCase().equals("d3d"))
            bD3D = true;
        if (!bD3D) {
            m_App.setTransparencyAttributes(TransAttrPlaneTrans);
        }
        // Needed because updateTexture replaces the texture on this appearance each time it runs,
        // which can happen after the shape is live.
        m_App.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        m_App.setCapability(Appearance.ALLOW_TEXTURE_WRITE);

        m_CornerInMM = texPlaneAttr.getCornerInMM();
        m_UnitHeight = texPlaneAttr.getUnitHeight();
        m_UnitWidth = texPlaneAttr.getUnitWidth();

        // Coordinates are computed here from the attribute's corner and vectors. They only change
        // later through updateGeometry.
        m_Plane = new Shape3D(createGeometry());
        // GEOMETRY_READ is needed for updateGeometry's getGeometry call once the shape is part of
        // a live scene.
        m_Plane.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        m_Plane.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        m_Plane.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE);
        m_Plane.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);

        // Add to node
        m_Plane.setAppearance(m_App);
    }

    /** 
     * Get the texture plane shape.
     * 
     * @return m_Plane Geometry to be added to BranchGroup so that it can be displayed.
     */
    public Shape3D getShape() {
        return m_Plane;
    }
    
    /**
     * Initializes the TexturePlane.
     * 
     * @param co
     *            Current CubeOrientation.
     * @param cr
     *            Current CubeRenderer for direction handling.
     * @param voxelSizeMM
     *            Voxel size in millimeters.
     */
    public void initTexturePlane(CubeOrientation co,CubeRenderer cr, double voxelSizeMM) {
        m_CubeRenderer = cr;
        m_PixelSizeInMM = voxelSizeMM;
        m_CubeOrientation = co;
        // Width and height are the image sizes in voxels for the slice along DIR_X, and depth is
        // the size along DIR_X itself.
        m_Width = m_CubeOrientation.getSize(m_CubeOrientation.getWidthDir(CubeOrientation.DIR_X));
        m_Height = m_CubeOrientation.getSize(m_CubeOrientation.getHeightDir(CubeOrientation.DIR_X));
        m_Depth = m_CubeOrientation.getSize(CubeOrientation.DIR_X);

        Vector3d dirW = m_CubeOrientation.getWidthVec(CubeOrientation.DIR_X);
        Vector3d dirH = m_CubeOrientation.getHeightVec(CubeOrientation.DIR_X);
        Vector3d dirD = m_CubeOrientation.getBaseVec(CubeOrientation.DIR_X);
        m_UnitW = new Vec3(dirW.x,dirW.y,dirW.z);
        m_UnitH = new Vec3(dirH.x,dirH.y,dirH.z);
        m_UnitD = new Vec3(dirD.x,dirD.y,dirD.z);
        m_UnitC = new Vec3(0, 0, 0);

        // Sets the quad's extent in millimetres. For example, a 256-voxel width at 0.5 mm per
        // voxel gives a width of 128 mm. The vertices pick this up only on the next updateGeometry
        // call.
        m_UnitHeight.y = m_PixelSizeInMM * m_Height;
        m_UnitWidth.x = m_PixelSizeInMM * m_Width;
        
        // One image pixel per voxel. A zero width or height from the orientation makes this
        // constructor throw.
        m_TextureImage = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_INT_ARGB);

        // Get ready to paint on the images
        m_Graphics2D = (Graphics2D) (m_TextureImage.getGraphics());
        m_Graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        bTextureCreated = true;
    }

    /**
     * Updates images and sets it to texture
     */
    private void updateTexture() {
        // Get ready to paint on the images
        m_Graphics2D = (Graphics2D) (m_TextureImage.getGraphics());
        m_Graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Erases the previous frame's drawing before the overlays are painted again.
        m_Graphics2D.clearRect(0, 0, m_Width, m_Height);

        // The corner's z in voxels is truncated to an int and passed to paintOverlays as the x of
        // the corner.
        m_UnitC.x = (int)m_CornerInVoxels.z;

        AbstractSlicePanel.paintOverlays(m_Graphics2D,0,0,null,1,m_PixelSizeInMM,m_UnitW,m_UnitH,m_UnitD,
        		m_UnitC, m_Width, m_Height, m_Depth, null, m_CubeRenderer, true);

        // A new Texture is built from the image on every update. It is by reference, it requests
        // the RGB format, and it allows sizes that are not powers of two.
        m_Texture = new TextureLoader(m_TextureImage, "RGB",
                TextureLoader.BY_REFERENCE | TextureLoader.ALLOW_NON_POWER_OF_TWO).getTexture();
        m_Texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);
        m_Texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
        // Clamping keeps texels at one edge from wrapping around and blending into the opposite
        // edge.
        m_Texture.setBoundaryModeS(Texture.CLAMP);
        m_Texture.setBoundaryModeT(Texture.CLAMP);
        m_App.setTexture(m_Texture);
        // The Graphics2D is disposed here, so the next update must get a new one from the image.
        m_Graphics2D.dispose();
    }

    /**
     * Sets up geometry for the texture plane.
     * 
     * @return Geometry Shape3D geometry for texture plane.
     */
    private Geometry createGeometry() {
        updateCoordinates();
        setTextureCoordinates();
        // BY_REFERENCE makes the TriangleArray read m_Coords, m_Colors and m_TexCoords directly.
        // Changes are therefore made by rewriting those arrays inside updateData.
        int vertexFormat = GeometryArray.COORDINATES | GeometryArray.COLOR_3
                | GeometryArray.TEXTURE_COORDINATE_2 | GeometryArray.BY_REFERENCE;

        m_TriangleArray = new TriangleArray(coordCnt, vertexFormat);
        m_TriangleArray.setCoordRefFloat(m_Coords);
        m_TriangleArray.setColorRefFloat(m_Colors);
        m_TriangleArray.setTexCoordRefFloat(0, m_TexCoords);

        // Required for updateData on by-reference geometry after the geometry is live.
        m_TriangleArray.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
        m_TriangleArray.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        m_TriangleArray.setCapability(GeometryArray.ALLOW_TEXCOORD_WRITE);

        return m_TriangleArray;
    }

    /**
     * Get the triangle geometry.
     * 
     * @return Geometry Triangle geometry.
     */
    public TriangleArray getTexturePlaneGeometry() {
        return m_TriangleArray;
    }

    /**
     * Update coordinates for geometry.
     */
    private void updateCoordinates() {
        // Builds the corners as corner, corner+H, corner+W and corner+W+H. The first two triangles
        // cover the quad in one winding, and the last two repeat it in reverse so a face points
        // each way.
        Vec3 hdiff = m_CornerInMM.add(m_UnitHeight);
        Vec3 wdiff = m_CornerInMM.add(m_UnitWidth);
        Vec3 cwdiff = wdiff.add(m_UnitHeight);

        m_Coords[0] = (float) m_CornerInMM.x;
        m_Coords[1] = (float) m_CornerInMM.y;
        m_Coords[2] = (float) m_CornerInMM.z;
        m_Coords[3] = (float) hdiff.x;
        m_Coords[4] = (float) hdiff.y;
        m_Coords[5] = (float) hdiff.z;
        m_Coords[6] = (float) cwdiff.x;
        m_Coords[7] = (float) cwdiff.y;
        m_Coords[8] = (float) cwdiff.z;
        m_Coords[9] = (float) m_CornerInMM.x;
        m_Coords[10] = (float) m_CornerInMM.y;
        m_Coords[11] = (float) m_CornerInMM.z;
        m_Coords[12] = (float) cwdiff.x;
        m_Coords[13] = (float) cwdiff.y;
        m_Coords[14] = (float) cwdiff.z;
        m_Coords[15] = (float) wdiff.x;
        m_Coords[16] = (float) wdiff.y;
        m_Coords[17] = (float) wdiff.z;
        m_Coords[18] = (float) m_CornerInMM.x;
        m_Coords[19] = (float) m_CornerInMM.y;
        m_Coords[20] = (float) m_CornerInMM.z;
        m_Coords[21] = (float) cwdiff.x;
        m_Coords[22] = (float) cwdiff.y;
        m_Coords[23] = (float) cwdiff.z;
        m_Coords[24] = (float) hdiff.x;
        m_Coords[25] = (float) hdiff.y;
        m_Coords[26] = (float) hdiff.z;
        m_Coords[27] = (float) m_CornerInMM.x;
        m_Coords[28] = (float) m_CornerInMM.y;
        m_Coords[29] = (float) m_CornerInMM.z;
        m_Coords[30] = (float) wdiff.x;
        m_Coords[31] = (float) wdiff.y;
        m_Coords[32] = (float) wdiff.z;
        m_Coords[33] = (float) cwdiff.x;
        m_Coords[34] = (float) cwdiff.y;
        m_Coords[35] = (float) cwdiff.z;
    }

    /**
     * Set the texture coordinates for the geometry arrays.
     */
    private void setTextureCoordinates() {
        // s runs from 0 to 1 along the width vector and t runs from 0 to 1 along the height
        // vector. For example, the corner+W+H vertices get (1,1) and corner+H gets (0,1), which
        // matches the vertex order in updateCoordinates.
        m_TexCoords[0] = 0.0f;
        m_TexCoords[1] = 0.0f;
        m_TexCoords[2] = 0.0f;
        m_TexCoords[3] = 1.0f;
        m_TexCoords[4] = 1.0f;
        m_TexCoords[5] = 1.0f;
        m_TexCoords[6] = 0.0f;
        m_TexCoords[7] = 0.0f;
        m_TexCoords[8] = 1.0f;
        m_TexCoords[9] = 1.0f;
        m_TexCoords[10] = 1.0f;
        m_TexCoords[11] = 0.0f;
        m_TexCoords[12] = 0.0f;
        m_TexCoords[13] = 0.0f;
        m_TexCoords[14] = 1.0f;
        m_TexCoords[15] = 1.0f;
        m_TexCoords[16] = 0.0f;
        m_TexCoords[17] = 1.0f;
        m_TexCoords[18] = 0.0f;
        m_TexCoords[19] = 0.0f;
        m_TexCoords[20] = 1.0f;
        m_TexCoords[21] = 0.0f;
        m_TexCoords[22] = 1.0f;
        m_TexCoords[23] = 1.0f;
    }

    /**
     * Set the values for the texture plane.
     * 
     * @param attr Attributes object for TexturePlane.
     */
    public void setValues(TexturePlaneAttr attr) {
        // Only the corner is taken from the attribute here. The width and height vectors keep the
        // objects read in the constructor.
        m_CornerInMM = attr.getCornerInMM();
        m_CornerInVoxels = attr.getCornerInVoxels();
        updateGeometry(); // Update the geometry
        // Without a prior initTexturePlane call there is no image to paint, so only the geometry
        // moves.
        if (bTextureCreated) {
            updateTexture();
        }
    }
    
    /**
     * Update the geometry.
     */
    public void updateGeometry() {
        ((GeometryArray) m_Plane.getGeometry()).updateData(new GeometryUpdater() {
            // Java 3D calls this while it is safe to change the referenced arrays.
            // updateCoordinates rewrites m_Coords in place, which is the same array registered in
            // createGeometry.
            public void updateData(Geometry geometry) {
                updateCoordinates();
            }
        });
    }
}
