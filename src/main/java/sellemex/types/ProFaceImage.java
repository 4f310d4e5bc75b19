/*
 * Holds a scanned face surface as a row-major grid of optional 3D points plus a texture image, and
 * turns it into Java 3D shapes. init stores the grid and forces the texture to TYPE_4BYTE_ABGR. It
 * then derives per-vertex flags from per-cell triangle flags and prunes isolated points from the
 * mesh array in place. createGeometryInfo triangulates the grid, two triangles per cell, skipping
 * missing or disabled ones, and averages face normals per vertex; createShape and createAppearance
 * then add material, texture and shading settings. Point selections, kept as grid indices, feed a
 * tinted texture overlay or a point cloud, and cutData and resetCut edit the triangle flags that
 * the next geometry build reads.
 */
package sellemex.types;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.image.TextureLoader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Material;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

import romexis_laf.ImageFactory;

import romexis_lib_base.tools.RxLogWriter;

import sellemex.tools.ImageTools;

/**
 * A point at row r and column c has grid index r * gridWidth + c. Cell (v, i) owns two triangle
 * flags: slot 2*(v*(gridWidth-1)+i) is the triangle (v,i+1),(v,i),(v+1,i), and the next slot is
 * (v+1,i+1),(v,i+1),(v+1,i).
 */
public class ProFaceImage extends SurfaceModel
{
    /**
     * These defaults are replaced by init, which both constructors call.
     */
    private int m_Version = 3;
    private int m_GridWidth = 80;
    private int m_GridHeight = 80;
    /**
     * Grid points in row-major order; a null entry means no measured point there. The caller's
     * array is kept by reference, so removeSinglePoints nulls entries in it directly.
     */
    protected Point3d[] m_Mesh;
    /**
     * Float copy of the mesh; it is only stored and returned by getMeshF.
     */
    protected Point3f[] m_MeshF;
    /**
     * Returned by getNullPoint; createGeometryInfo compares against its own local sentinel
     * instance, not this one.
     */
    private Point3f m_NullPoint = new Point3f();
    /**
     * Float nodes exist only while createGeometryInfo runs, which sets this back to null before
     * returning; setNodes can assign it from outside.
     */
    protected Point3f[] m_Nodes;
    /**
     * Replaced by createGeometryInfo with the compact triangle list, three grid indices per
     * triangle.
     */
    protected int[] m_Indices;
    /**
     * Unit vertex normals from the last createGeometryInfo, one per grid point.
     */
    protected javax.vecmath.Vector3f[] m_Normals;
    protected int[] m_NormalIndices;
    /**
     * Two flags per grid cell in the layout described on the class; true hides that triangle. Null
     * disables cutting: cutData and resetCut return early.
     */
    protected boolean[] m_DisabledTriangleArray;
    /**
     * One flag per grid point, true when any triangle touching it is disabled. It is allocated in
     * init only when triangle flags exist and disableVertices is false.
     */
    private boolean[] m_DisabledVertexArray;
    /**
     * Set by cutData and resetCut; no method here sets it back to false.
     */
    private boolean m_IsCutDirty = false;
    /**
     * Always TYPE_4BYTE_ABGR after init, a four-byte layout that removeAllBlackFromTexture relies
     * on.
     */
    protected BufferedImage m_TextureImage;
    /**
     * Target points are only stored and returned; the shorter constructor sets all six to zero.
     */
    private double m_TargetX = 0;
    private double m_TargetY = 0;
    private double m_TargetZ = 0;
    private double m_XRayTargetX = 0;
    private double m_XRayTargetY = 0;
    private double m_XRayTargetZ = 0;
    private boolean m_IsCBVTSnapshot = false;
    /**
     * Selected grid indices. Null means no explicit selection, which getPointsInSelection and
     * getSelectionAppearance treat as the whole mesh.
     */
    int[] m_SelectionIndices = null;
    /**
     * Adjustment mode lasts for one createAppearance call: setAdjustmentStarted(true) arms it, and
     * that call builds the writable MODULATE texture.
     */
    private boolean m_AdjustBrightnessContrastSharpness = false;
    private boolean m_AdjustmentStarted = false;

    

    /**
     * Passes the target coordinates through to init, whose parameter list takes the matrix before
     * the targets; both constructors pass false for the snapshot flag.
     */
    public ProFaceImage(int version, int date, int time, String serialNumber, int gridWidth, int gridHeight, Point3d[] mesh, Point3f[] meshF, int[] indices, boolean[] disabledTriangleArray, BufferedImage textureImage, BufferedImage thumbImage, double targetX, double targetY, double targetZ, double xRayTargetX, double xRayTargetY, double xRayTargetZ, Matrix4d transformMatrix, boolean disableVertices)
    {
        init(version, date, time, serialNumber, gridWidth, gridHeight, mesh, meshF, indices, disabledTriangleArray, textureImage, thumbImage, transformMatrix, targetX, targetY, targetZ, xRayTargetX, xRayTargetY, xRayTargetZ, false, disableVertices);
    }

    /**
     * Same as the constructor above, with all six target coordinates zero.
     */
    public ProFaceImage(int version, int date, int time, String serialNumber, int gridWidth, int gridHeight, Point3d[] mesh, Point3f[] meshF, int[] indices, boolean[] disabledTriangleArray, BufferedImage textureImage, BufferedImage thumbImage, Matrix4d transformationMatrix, boolean disableVertices)
    {
        init(version, date, time, serialNumber, gridWidth, gridHeight, mesh, meshF, indices, disabledTriangleArray, textureImage, thumbImage, transformationMatrix, 0, 0, 0, 0, 0, 0, false, disableVertices);
    }
    
    /**
     * textureImage must be non-null, because its type is read unconditionally below.
     */
    protected void init(int version, int date, int time, String serialNumber, int gridWidth, int gridHeight, Point3d[] mesh, Point3f[] meshF, int[] indices, boolean[] disabledTriangleArray, BufferedImage textureImage, BufferedImage thumbImage, Matrix4d transformationMatrix, double targetX, double targetY, double targetZ, double xRayTargetX, double xRayTargetY, double xRayTargetZ, boolean isCBVTSnapshot, boolean disableVertices)
    {
        m_Version = version;
        m_Date = date;
        m_Time = time;
        m_SerialNumber = serialNumber;
        m_GridWidth = gridWidth;
        m_GridHeight = gridHeight;
        m_Mesh = mesh;
        m_MeshF = meshF;
        m_Indices = indices;
        m_DisabledTriangleArray = disabledTriangleArray;
        
        // The array must exist before calculateDisabledVertices runs at the end of init, which
        // writes every entry; both places test the same condition.
        if (m_DisabledTriangleArray != null && !disableVertices) {
            m_DisabledVertexArray = new boolean[m_GridWidth * m_GridHeight];
        }

        m_TextureImage = textureImage;
        m_ThumbImage = thumbImage;
		
        {
			// Check if image is delivered with a colormodel that does not support transparency
			//
			if (m_TextureImage.getType() != BufferedImage.TYPE_4BYTE_ABGR) {
	
				// Create a TYPE_4BYTE_ABGR image to keep the original
				//
				BufferedImage buffimgCloned = new BufferedImage(m_TextureImage.getWidth(), m_TextureImage.getHeight(),
						BufferedImage.TYPE_4BYTE_ABGR);
	
				// Drawing the original onto the new image converts its pixels to four bytes with
				// alpha.
				Graphics2D g = buffimgCloned.createGraphics();
	
				g.drawImage(m_TextureImage, 0, 0, null);
				g.dispose();
	
				m_TextureImage = buffimgCloned;
			}
        }

        m_TargetX = targetX;
        m_TargetY = targetY;
        m_TargetZ = targetZ;
        m_XRayTargetX = xRayTargetX;
        m_XRayTargetY = xRayTargetY;
        m_XRayTargetZ = xRayTargetZ;

        // A failed icon load is only logged, so the thumbnail stays null.
        if (thumbImage == null) {
            // Fall back to the default ProFace thumbnail
            try {
                m_ThumbImage = ImageTools.iconToBufferedImage(ImageFactory.loadIcon(ImageTools.class.getResource("icon_proface.png")));
            }
            catch (Exception ex) {
                RxLogWriter.writeLogMsg("ProFaceImage:init() - ProFace-thumbnail missing. Failed to set default thumbnail. - " + ex.getMessage(), true);
            }
        }

        // A null matrix becomes a fresh identity, so m_Offset is non-null after init. A given
        // matrix is kept by reference, so setOffset later writes into the caller's object.
        if (transformationMatrix == null) {
            m_Offset = new Matrix4d();
            m_Offset.setIdentity();
        }
        else {
            m_Offset = transformationMatrix;
        }

        m_IsCBVTSnapshot = isCBVTSnapshot;

        // removeSinglePoints nulls entries of mesh, the same array as m_Mesh, so pruning changes
        // the stored grid.
        if (m_DisabledTriangleArray != null && !disableVertices)
        {
            calculateDisabledVertices();

            // Remove all points belonging to singular line or surface triangles when the mesh is being prepared
            removeSinglePoints(mesh);
        }
    }

    public int getVersion() {
        return m_Version;
    }
    
    @Override
    public int getGridWidth() {
        return m_GridWidth;
    }
    
    @Override
    public int getGridHeight() {
        return m_GridHeight;
    }
    
    public Point3d[] getCoordinates() {
        return m_Mesh;
    }
    
    @Override
    public BufferedImage getTexture() {
        return m_TextureImage;
    }
    
    /**
     * Walks the ABGR byte buffer four bytes per pixel, starting at index 1 to skip alpha, and
     * checks blue, green and red. A pure black pixel gets the low bit of its red byte set, so
     * A,0,0,0 becomes A,0,0,1 and no pixel stays exactly black; alpha is untouched. The
     * DataBufferByte cast holds because init converted the texture to TYPE_4BYTE_ABGR.
     */
    public void removeAllBlackFromTexture() {
        if (m_TextureImage != null) {
            DataBufferByte dataBuffer = (DataBufferByte) m_TextureImage.getRaster().getDataBuffer();
            byte[] data = dataBuffer.getData();
            int it = 1;
            // The bound it < length - 2 keeps it + 2 inside the array.
            while (it < data.length - 2) {
                if (((data[it] & 0xff) == 0) && ((data[it + 1] & 0xff) == 0) && ((data[it + 2] & 0xff) == 0)) {
                    data[it + 2] |= 1;
                }
                it += 4;
            }
        }    
    }

    @Override
    public boolean isCBVTSnapshot() {
        return m_IsCBVTSnapshot;
    }

    public void setIsCBVTSnapshot(boolean isCBVTSnapshot) {
        m_IsCBVTSnapshot = isCBVTSnapshot;
    }

    /**
     * Builds an indexed triangle list over the grid and, as side effects, sets m_UseTexture,
     * replaces m_Normals and m_Indices, and leaves m_Nodes null. The texture flag only records the
     * mode; texture coordinates are attached in every case. colors, when given, is indexed by grid
     * index like the coordinates.
     */
    public GeometryInfo createGeometryInfo(boolean texture, Color3f[] colors) {
        m_UseTexture = texture;

        int i, v;
        int nIndex = 0;
        int n1 = m_GridHeight;
        int m1 = m_GridWidth;
        
        // Every missing point maps to this one instance, so addIndex can spot missing corners by
        // identity. No emitted triangle references it.
        Point3f nullPoint = new Point3f();
        m_Nodes = new Point3f[m_Mesh.length];
        for (i = 0; i < m_Mesh.length; i++) {
            if (m_Mesh[i] == null) {
                m_Nodes[i] = nullPoint;
            }
            else {
                m_Nodes[i] = new Point3f(m_Mesh[i]);
            }
        }
        
        GeometryInfo gi = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
        // Upper bound of two triangles with three indices for each of the (height-1)*(width-1)
        // cells, e.g. 6*79*79 = 37446 for an 80 by 80 grid; the unused tail is trimmed below.
        int[] vindices = new int[6 * (n1 - 1) * (m1 - 1)];

        for (v = 0; v < n1 - 1; v++) {
            for (i = 0; i < m1 - 1; i++) {
                // Without flags, both triangles go through addIndex, the inner call adding the
                // first one; each triangle is still dropped if one of its corners is missing.
                if (m_DisabledTriangleArray == null) {

                    // Create two triangles
                    nIndex = addIndex(nullPoint, addIndex(nullPoint, nIndex, vindices, m_Nodes, v * m1 + (i + 1), v * m1 + i, (v + 1) * m1 + i), vindices, m_Nodes, (v + 1) * m1 + (i + 1), v * m1 + (i + 1), (v + 1) * m1 + i);
                }
                else {
                    // Create two triangles
                    if (!m_DisabledTriangleArray[2 * (v * (m1 - 1) + i)]) {
                        // Slot 2*cell holds the first triangle and 2*cell+1 the second, the same
                        // order calculateDisabledVertices and cutData use.
                        nIndex = addIndex(nullPoint, nIndex, vindices, m_Nodes, v * m1 + (i + 1), v * m1 + i, (v + 1) * m1 + i);
                    }
                    if (!m_DisabledTriangleArray[2 * (v * (m1 - 1) + i) + 1]) {
                        nIndex = addIndex(nullPoint, nIndex, vindices, m_Nodes, (v + 1) * m1 + (i + 1), v * m1 + (i + 1), (v + 1) * m1 + i);
                    }
                
                }
            }
        }

        int triangleCount = nIndex / 3;

        // Only keep needed vertex-indices for faster access of data by the 3d-API
        int[] indices = new int[nIndex];
        System.arraycopy(vindices, 0, indices, 0, nIndex);

        // Calculate normals
        javax.vecmath.Vector3f[] vnormlist = new javax.vecmath.Vector3f[m_Nodes.length];
        for (int j = 0; j < m_Nodes.length; j++) {
            vnormlist[j] = new javax.vecmath.Vector3f();
        }
        
        i = 0; // Reset i
        // Each face normal is a unit vector added to all three of its corners, so every adjacent
        // triangle counts equally regardless of its area; the sums are normalized afterward. The
        // winding k, l, i1 decides which side the normal faces.
        while (i < nIndex) { 
            int k = indices[i++]; 
            int l = indices[i++]; 
            int i1 = indices[i++]; 
            javax.vecmath.Vector3f a = normal(m_Nodes, k, l, i1); 
            vnormlist[k].add(a); 
            vnormlist[l].add(a); 
            vnormlist[i1].add(a); 
        }
        
        for (int j = 0; j < m_Nodes.length; j++) {
            vnormlist[j].normalize();
        }
        
        // Coordinates, normals, colors and texture coordinates share one index array because each
        // is stored once per grid point.
        gi.setCoordinates(m_Nodes); // Point3f[]
        gi.setCoordinateIndices(indices); // int[]

        gi.setNormals(vnormlist);  // javax.vecmath.Vector3f[]
        gi.setNormalIndices(indices); // int[]
        
        if (colors != null) { // Color3f[]
            gi.setColors(colors);
            gi.setColorIndices(indices); // int[] (Same ColorIndices as CoordinateIndices) 
        }
    
        // Grid point (row j, column l) gets texture coordinate (l/width, j/height). On an 80-wide
        // grid, column 40 maps to 0.5 and the last column to 79/80, not 1.
        TexCoord2f[] texArray2 = new TexCoord2f[m_Nodes.length];
        for (int j = 0; j < m_GridHeight; j++) {
            for (int l = 0; l < m_GridWidth; l++) {
                texArray2[j * m_GridWidth + l] = new TexCoord2f((float) l / m_GridWidth, (float) j / m_GridHeight);
            }
        }
        gi.setTextureCoordinateParams(1, 2); // (number of texture coordinate parameter sets, number of components in each texture coordinate)
        gi.setTextureCoordinates(0, texArray2); // set (array is 0-based) texture coordinates
        gi.setTextureCoordinateIndices(0, indices); // set (array is 0-based) texture coordinate indices

        m_Normals = vnormlist;
        m_Indices = indices;
        // Nodes are dropped once the GeometryInfo holds them, so getNodes returns null after this
        // until setNodes is called.
        m_Nodes = null;

        return gi;
    }
    
    public boolean[] getDisabledVerticesArray() {
        return m_DisabledVertexArray;
    }
    
    /**
     * Marks a grid point disabled when any triangle touching it is flagged. An interior point
     * (v,i) touches six triangles: the first of cell (v,i), both of cell (v,i-1), the second of
     * cell (v-1,i-1) and both of cell (v-1,i). The border branches check only the cells that
     * exist. Every entry of m_DisabledVertexArray is overwritten, so it must already hold
     * width*height entries.
     */
    protected void calculateDisabledVertices() {
        // Create list with disabled vertices
        int i, v;
        int n1 = m_GridHeight;
        int m1 = m_GridWidth;
        boolean tri1, tri2;
        
        for (v = 0; v < n1; v++) {
            for (i = 0; i < m1; i++) {
                tri1 = true;
                tri2 = true;
                boolean active = true;
                // Triangle list order per grid cell: first upper triangle (t1), then lower triangle (t2)
                if (v == 0) {
                    
                    // The top-left corner lies only in the first triangle of cell (0,0).
                    if (i == 0) {
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + i)];
                        if (tri1) {
                            active = false;
                        }
                    }
                    else if (i == m1 - 1) {
                        // The top-right corner lies in both triangles of the last cell of row 0.
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1))];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1)) + 1];
                        if (tri1) {
                            active = false;
                        }
                    }
                    else {
                        // A top edge point lies in both triangles of the cell to its left and the
                        // first triangle of the cell to its right.
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1))];
                        if (tri1) {
                            active = false;
                        }
                        tri2 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1)) + 1];
                        if (tri2) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + i)];
                        if (tri1) {
                            active = false;
                        }
                    }
                }
                else if (v == n1 - 1) {
                    // The bottom-left corner lies in both triangles of cell (v-1,0).
                    if (i == 0) {
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i)];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i) + 1];
                        if (tri1) {
                            active = false;
                        }
                    }
                    else if (i == m1 - 1) {
                        // The bottom-right corner touches only the second triangle of the last
                        // cell.
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + (i - 1)) + 1];
                        if (tri1) {
                            active = false;
                        }
                    }
                    else {
                        // A bottom edge point lies in both triangles of cell (v-1,i) and the
                        // second triangle of cell (v-1,i-1).
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i)];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i) + 1];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + (i - 1)) + 1];
                        if (tri1) {
                            active = false;
                        }
                    }
                }
                else {
                    if (i == 0) {
                        // A left edge point lies in both triangles of cell (v-1,0) and the first
                        // triangle of cell (v,0).
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i)];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i) + 1];
                        if (tri1) {
                            active = false;
                        }
                        tri2 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + i)];
                        if (tri2) {
                            active = false;
                        }
                    }
                    else if (i == m1 - 1) {
                        // A right edge point lies in both triangles of cell (v,i-1) and the second
                        // triangle of cell (v-1,i-1).
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1))];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1)) + 1];
                        if (tri1) {
                            active = false;
                        }
                        tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + (i - 1)) + 1];
                        if (tri1) {
                            active = false;
                        }
                    }
                    else {
                        if (v > 0 && i > 0 && v < n1 - 1 && i < m1 - 1) {
                            // Example for an 80-wide grid and point (1,1): this branch checks
                            // slots 1, 158, 159, 160, 3 and 2.
                            tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + (i - 1)) + 1];
                            if (tri1) {
                                active = false;
                            }

                            tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1))];
                            if (tri1) {
                                active = false;
                            }
                            tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + (i - 1)) + 1];
                            if (tri1) {
                                active = false;
                            }
                            tri1 = m_DisabledTriangleArray[2 * (v * (m1 - 1) + i)];
                            if (tri1) {
                                active = false;
                            }
                            tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i) + 1];
                            if (tri1) {
                                active = false;
                            }
                            tri1 = m_DisabledTriangleArray[2 * ((v - 1) * (m1 - 1) + i)];
                            if (tri1) {
                                active = false;
                            }
                        }
                    }
                }
                
                if (active) {
                    m_DisabledVertexArray[v * m1 + i] = false;
                }
                else {
                    m_DisabledVertexArray[v * m1 + i] = true;
                }
            }
        }    
    }

    @Override
    public Point3f[] getNodes() {
        return m_Nodes;
    }
    
    @Override
    public javax.vecmath.Vector3f[] getNormals() {
        return m_Normals;
    }
    
    public Point3f getNullPoint() {
        return m_NullPoint;
    } 
        
    /**
     * Unit normal from the cross product (v2 - v1) x (v3 - v1); swapping two vertices flips its
     * direction.
     */
    static javax.vecmath.Vector3f normal(Point3f vertex1, Point3f vertex2, Point3f vertex3)
    {
        javax.vecmath.Vector3f vCalcNormal = new javax.vecmath.Vector3f(vertex2);
        javax.vecmath.Vector3f vCalcSubNormalPart = new javax.vecmath.Vector3f(vertex3);
        javax.vecmath.Vector3f vCalcSubNormal = new javax.vecmath.Vector3f(vertex1);
        
        vCalcNormal.sub(vCalcSubNormal);
        vCalcSubNormalPart.sub(vCalcSubNormal);

        vCalcSubNormal = new javax.vecmath.Vector3f();
        vCalcSubNormal.cross(vCalcNormal, vCalcSubNormalPart);
        vCalcSubNormal.normalize();
       
        return vCalcSubNormal;
    }
    
    /**
     * Same computation for double points, narrowed to float when copied into Vector3f.
     */
    static javax.vecmath.Vector3f normal(Point3d vertex1, Point3d vertex2, Point3d vertex3)
    {
        javax.vecmath.Vector3f vCalcNormal = new javax.vecmath.Vector3f(vertex2);
        javax.vecmath.Vector3f vCalcSubNormalPart = new javax.vecmath.Vector3f(vertex3);
        javax.vecmath.Vector3f vCalcSubNormal = new javax.vecmath.Vector3f(vertex1);
        
        vCalcNormal.sub(vCalcSubNormal);
        vCalcSubNormalPart.sub(vCalcSubNormal);

        vCalcSubNormal = new javax.vecmath.Vector3f();
        vCalcSubNormal.cross(vCalcNormal, vCalcSubNormalPart);
        vCalcSubNormal.normalize();
       
        return vCalcSubNormal;
    }
    
    /**
     * The index forms look up the three corners in the array and delegate to the point forms.
     */
    public static javax.vecmath.Vector3f normal(Point3f[] vertices, int vertex1, int vertex2, int vertex3)
    {
        return normal(vertices[vertex1], vertices[vertex2], vertices[vertex3]);
    }
    
    public static javax.vecmath.Vector3f normal(Point3d[] points, int vertex1, int vertex2, int vertex3)
    {
        return normal(points[vertex1], points[vertex2], points[vertex3]);
    }
    
    /**
     * Appends the triangle k, l, i at position j and returns the next free position. If any corner
     * is the sentinel, compared by reference, nothing is written and j comes back unchanged, which
     * lets callers chain calls.
     */
    static int addIndex(Point3f nullPoint, int j, int[] indices, Point3f[] nodes, int k, int l, int i) {
        if(nodes[k] == nullPoint || nodes[l] == nullPoint || nodes[i] == nullPoint) {
           return j;
        }
        indices[j++] = k;
        indices[j++] = l;
        indices[j++] = i;
    
        return j;
     }

    /**
     * A single in-place pass in row-major order nulls points that lack enough neighbors. The six
     * neighbors counted are exactly the points joined to it by triangle edges: up, up-right, left,
     * right, down-left and down. Points above and to the left were already processed, so a point
     * nulled earlier in the pass no longer counts as a neighbor for later ones.
     */
    public void removeSinglePoints(Point3d[] oldMesh) {
        // Remove all points belonging to singular line or surface triangles
        for (int i = 0; i < m_GridHeight; i++) {
            for (int j = 0; j < m_GridWidth; j++) {
                int index = i * m_GridWidth + j;
                int upperConnections = 0;
                int middleConnections = 0;
                int leftMiddleConnections = 0;
                int rightMiddleConnections = 0;
                int lowerConnections = 0;
                int totalConnections = 0;
                if (i - 1 >= 0) {
                    if (oldMesh[index - m_GridWidth] != null) {
                        totalConnections++;
                        upperConnections++;
                    }
                    if (j + 1 < m_GridWidth && oldMesh[index - m_GridWidth + 1] != null) {
                        totalConnections++;
                        upperConnections++;
                        rightMiddleConnections++;
                    }
                }
                if (j - 1 >= 0 && oldMesh[index - 1] != null) {
                    totalConnections++;
                    middleConnections++;
                    leftMiddleConnections++;
                }
                if (j + 1 < m_GridWidth && oldMesh[index + 1] != null) {
                    totalConnections++;
                    middleConnections++;
                    rightMiddleConnections++;
                }
                if (i + 1 < m_GridHeight) {
                    if (j - 1 >= 0 && oldMesh[index + m_GridWidth - 1] != null) {
                        totalConnections++;
                        lowerConnections++;
                        leftMiddleConnections++;
                    }
                    if (oldMesh[index + m_GridWidth] != null) {
                        totalConnections++;
                        lowerConnections++;
                    }
                }
                // A point is removed if it has fewer than two neighbors, no neighbor above and
                // none below, or none on the left side and none on the right side. Example: a
                // point whose only neighbors are left and right has two connections but none above
                // or below, so it is removed.
                if (totalConnections < 2 || (upperConnections <= 0 && lowerConnections <= 0) || (leftMiddleConnections <= 0 && rightMiddleConnections <= 0)) {
                    oldMesh[index] = null;
                }
            }
        }
    }
    
    /**
     * A color map turns texturing off here, so the selection overlay appearance is used only for a
     * textured shape while a selection is active.
     */
    protected Shape3D createShape(GeometryInfo gi, boolean fill, boolean shiny, Color c, boolean texture, boolean colorMap)
    {
            Shape3D shape = new Shape3D(gi.getGeometryArray());

            // Allow reading and writing of appearance and geometry
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

            // Set appearance
            Appearance app = null;
            
            if (colorMap) {
                texture = false;
            }
            
            if (m_IsSelectionActive && texture && !colorMap) {
                app = getSelectionAppearance();
            }
            else {
                app = createAppearance(c, texture, fill, shiny, colorMap, m_TextureImage);
            }
            
            shape.setAppearance(app);
            
            return shape;
    }
    
    public void setAdjustBrightnessContrastSharpness(boolean status) {
        m_AdjustBrightnessContrastSharpness = status;
    }
    
    public boolean getAdjustBrightnessContrastSharpness() {
        return m_AdjustBrightnessContrastSharpness;
    }
    
    public boolean getAdjustmentStarted() {
        return m_AdjustmentStarted;
    }
    
    public void setAdjustmentStarted(boolean status) {
        m_AdjustmentStarted = status;
    }
    
    /**
     * c is read only in the colored material branch. texImage is the image bound as the texture;
     * getSelectionAppearance passes its tinted copy here.
     */
    public Appearance createAppearance(java.awt.Color c, boolean texture, boolean fill, boolean shiny, boolean colorMap, BufferedImage texImage) {
        Appearance app = new Appearance();
        
        // Adjustment mode is only active once after an adjustment was started
        setAdjustBrightnessContrastSharpness(false);
        // Clearing the flag first and setting it only when an adjustment was started keeps
        // adjustment mode to exactly this call.
        if (getAdjustmentStarted())
        {
            setAdjustBrightnessContrastSharpness(true);
            setAdjustmentStarted(false);
        }

        // Textured shape without shiny mode, or colormap on the object:
        // no colored material
        //
        if ((texture && !shiny) || colorMap) {
            // A textured non-shiny shape gets no material at all; a color map gets an unlit
            // material so its vertex colors show without shading.
            if (colorMap) {
                Material material = new Material();
                material.setColorTarget(Material.DIFFUSE);
                material.setLightingEnable(false); // No lighting, so also no shadows
                app.setMaterial(material);
            }
        } 
        
        // Otherwise use a material with the given color
        else {
            Material material = new Material();

            // Channels scale from 0..255 to 0..1, e.g. (255, 128, 0) becomes (1.0, about 0.502,
            // 0.0); ambient and diffuse use the same color, and specular is white.
            float colorRed = c.getRed() / 255f;
            float colorGreen = c.getGreen() / 255f;
            float colorBlue = c.getBlue() / 255f;
            Color3f ambient = new Color3f(colorRed, colorGreen, colorBlue);
            Color3f diffuse = new Color3f(colorRed, colorGreen, colorBlue);
            Color3f specular = new Color3f(1f, 1f, 1f);

            // A shininess of 127.5 narrows the highlight for shiny textured shapes; every other
            // case uses a broad 2.5.
            if (shiny && texture) {
                material.setShininess(127.5f);
            }
            else {
                material.setShininess(2.5f);
            }
            material.setAmbientColor(ambient);
            material.setDiffuseColor(diffuse);
            material.setSpecularColor(specular);
            material.setCapability(Material.ALLOW_COMPONENT_READ);
            material.setCapability(Material.ALLOW_COMPONENT_WRITE);
            app.setMaterial(material);
        }
        
        // Render shape filled or as wireframe, without face culling
        PolygonAttributes polyAtts = new PolygonAttributes();
        polyAtts.setCullFace(PolygonAttributes.CULL_NONE);
        // With culling off, back faces are drawn too, and their normals are flipped so they are
        // lit like front faces.
        polyAtts.setBackFaceNormalFlip(true);
        polyAtts.setPolygonMode(fill ? PolygonAttributes.POLYGON_FILL : PolygonAttributes.POLYGON_LINE);
        app.setPolygonAttributes(polyAtts);
        
        
        if (texture && texImage != null) {
            if (!colorMap && !getAdjustBrightnessContrastSharpness())
            {
                // This is the normal path; in adjustment mode this block is skipped and the next
                // one builds its own texture. REPLACE mode shows texel colors in place of the lit
                // material color.
                Texture shapeTexture = new TextureLoader(texImage, TextureLoader.BY_REFERENCE | TextureLoader.Y_UP, null).getTexture();
                shapeTexture.setBoundaryModeT(Texture.CLAMP);
                shapeTexture.setMagFilter(Texture.BASE_LEVEL_LINEAR);
                app.setTexture(shapeTexture);

                // Set texture settings
                TextureAttributes textureAttributes = new TextureAttributes();
                textureAttributes.setTextureMode(TextureAttributes.REPLACE);
                app.setTextureAttributes(textureAttributes);
            }
        }
        
        if (texture && texImage != null)
        {
            // Add support for sharpness, brightness and contrast
            // Appearance has to have capabilities for final adjustments
            if (getAdjustBrightnessContrastSharpness())
            {
                // The capability bits allow the texture and its image to be replaced while the
                // scene is live. MODULATE multiplies the texture by the lit color instead of
                // replacing it.
                app.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
                Texture2D shapeTexture = (Texture2D) new TextureLoader(texImage,
                    TextureLoader.BY_REFERENCE | TextureLoader.Y_UP).getTexture();
                ImageComponent2D imgComp2D = (ImageComponent2D) shapeTexture.getImage(0);
                BufferedImage grid = imgComp2D.getImage();
                imgComp2D.set(grid);
                shapeTexture.setCapability(Texture2D.ALLOW_IMAGE_WRITE);
                shapeTexture.setBoundaryModeT(Texture2D.CLAMP);
                shapeTexture.setMagFilter(Texture2D.BASE_LEVEL_LINEAR);
                shapeTexture.setImage(0, imgComp2D);
                app.setTexture(shapeTexture);
                
                TextureAttributes textureAttributes = new TextureAttributes();
                textureAttributes.setTextureMode(TextureAttributes.MODULATE);
                app.setTextureAttributes(textureAttributes);
            }
        }
      
        // Vertex colors are honored only for the color map; otherwise the material or the texture
        // decides the color.
        if (!colorMap) {
            // Ignore the vertex colors of the mesh
            RenderingAttributes renderingAttributes = new RenderingAttributes();
            renderingAttributes.setIgnoreVertexColors(true);
            app.setRenderingAttributes(renderingAttributes);
        }
        else {
            RenderingAttributes renderingAttributes = new RenderingAttributes();
            renderingAttributes.setIgnoreVertexColors(false);
            app.setRenderingAttributes(renderingAttributes);
        }

        ColoringAttributes coloringAttributes = new ColoringAttributes();
        if (colorMap) {
            // Flat shading for the colormap
            coloringAttributes.setShadeModel(ColoringAttributes.SHADE_FLAT);
        }
        else {
            coloringAttributes.setShadeModel(ColoringAttributes.NICEST);
        }
        app.setColoringAttributes(coloringAttributes);   

        return app;
    }

    @Override
    public boolean[] getDisabledTriangleArray() {
        return m_DisabledTriangleArray;
    }
    
    @Override
    public void setDisabledTriangleArray(boolean[] disabledTriangleArray) {
       m_DisabledTriangleArray = disabledTriangleArray;
    }

    /**
     * Points use the given size in pixels with antialiasing and take their single color from
     * ColoringAttributes.
     */
    private Appearance createPointAppearance(float red, float green, float blue, float pointSize)
    {
        Appearance ap = new Appearance();

        PointAttributes pa = new PointAttributes();
        pa.setPointSize(pointSize);
        pa.setPointAntialiasingEnable(true);

        ap.setPointAttributes(pa);

        // Color of the points
        ColoringAttributes ca = new ColoringAttributes();
        ca.setColor(red, green, blue);
        ap.setColoringAttributes(ca);

        return ap;
    }

    /**
     * Returns null without a mesh, or when texturing is on but no image exists. Each call rebuilds
     * the geometry, which also refreshes m_Normals and m_Indices.
     */
    @Override
    public Shape3D getShape3D() {
        Shape3D shape = null;
        
        if (m_Mesh == null || (m_UseTexture && m_TextureImage == null)) {
            return null;
        }
        else {
            GeometryInfo gi = createGeometryInfo(m_UseTexture, null);
            shape = createShape(gi, m_Fill, m_Shiny, m_Color, m_UseTexture, false);

            shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        }

        return shape;
    }

    /**
     * colorMap needs a color for every grid index, since it shares the coordinate index array.
     * Color.BLACK is passed because the color map branch of createAppearance never reads the
     * color.
     */
    @Override
    public Shape3D getShape3D(Color3f[] colorMap) {
        Shape3D shape = null;
        
        if (m_Mesh == null || (m_UseTexture && m_TextureImage == null)) {
            return null;
        }
        else {
            // Shape with vertex colors from the given colormap
            GeometryInfo gi = createGeometryInfo(m_UseTexture, colorMap);
            shape = createShape(gi, m_Fill, m_Shiny, Color.BLACK, m_UseTexture, true);

            shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE);
            shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        }

        return shape;	
    }

    
    /**
     * Returns null without a texture image even when texturing is off, unlike getShape3D.
     */
    @Override
    public Appearance getAppearance() {
        if (m_TextureImage == null) {
            return null;
        }
        
        Appearance app = null;
        
        if (m_IsSelectionActive && m_UseTexture && !m_UseColorMap) {
            app = getSelectionAppearance();
        }
        else {
            app = createAppearance(m_Color, m_UseTexture, m_Fill, m_Shiny, m_UseColorMap, m_TextureImage);
        }

        return app;
    }
    
    @Override
    public String getModelType() {
        return "PROFACE";
    }
    
    @Override
    public Matrix4d getResetOffset() {
        return m_ResetOffset;
    }

    @Override
    public Point3d[] getMesh() {
        return m_Mesh;
    }

    @Override
    public Point3f[] getMeshF() {
            return m_MeshF;
    }
    
    @Override
    public int[] getIndices() {
        return m_Indices;  
    }
    
    @Override
    public boolean getTextureSupport() {
        return true;
    }

    /**
     * Returns copies of points: the selected ones, or every existing point when nothing is
     * selected, skipping disabled vertices in both cases. Each branch counts first to size the
     * array exactly, then fills it in the same order.
     */
    @Override
    public Point3d[] getPointsInSelection() {
        Point3d[] points = null;
        
        if (m_SelectionIndices != null) {
            int count = 0;
            for (int i = 0; i < m_SelectionIndices.length; i++) {
                if (m_DisabledVertexArray == null || !m_DisabledVertexArray[m_SelectionIndices[i]]) {
                    count++;
                }
            }
            points = new Point3d[count];
            int j = 0;
            for (int i = 0; i < m_SelectionIndices.length; i++) {
                if (m_DisabledVertexArray == null || !m_DisabledVertexArray[m_SelectionIndices[i]]) {
                    points[j++] = new Point3d(m_Mesh[m_SelectionIndices[i]]);
                }
            }
        }
        else {
            int count = 0;
            for (int i = 0; i < m_Mesh.length; i++) {
                if (m_Mesh[i] != null && (m_DisabledVertexArray == null || !m_DisabledVertexArray[i])) {
                    count++;
                }
            }
            
            points = new Point3d[count];
            int j = 0;
            for (int i = 0; i < m_Mesh.length; i++) {
                if (m_Mesh[i] != null && (m_DisabledVertexArray == null || !m_DisabledVertexArray[i])) {
                    points[j++] = new Point3d(m_Mesh[i]);
                }
            }         
        }
        
        return points;
    }
    
    
    /**
     * Adds points to the selection or removes them. The first added array is kept by reference,
     * not copied. Later additions drop values already in the selection, while repeats inside
     * points itself stay. Example: selection [5, 6] plus [6, 7] becomes [5, 6, 7].
     */
    @Override
    public void setPointsInSelection(int[] points, boolean removePointsFromSelection) {
        if (removePointsFromSelection) {
            erasePointSelection(points);
        }
        else {
            if (m_SelectionIndices == null) {
                m_SelectionIndices = points;
            } 
            else {
                boolean duplicatesUsageList[] = new boolean[points.length];
                java.util.Arrays.fill(duplicatesUsageList, false);
                
                int duplicateCount = 0;
                for (int i = 0; i < points.length; i++) {
                    for (int j = 0; j < m_SelectionIndices.length; j++) {
                        if (points[i] == m_SelectionIndices[j]) {
                            duplicatesUsageList[i] = true;
                            duplicateCount++;
                            break;
                        }
                    }
                }
                
                int[] pointsWithoutDuplicates =  new int[points.length - duplicateCount];
                
                // With no duplicates, the input array is used directly as the appended tail.
                if (duplicateCount > 0) {
                    for (int i = 0, j = 0; i < duplicatesUsageList.length; i++) {
                        if (!duplicatesUsageList[i]) {
                            pointsWithoutDuplicates[j] = points[i];
                            j++;
                        }
                    }
                }
                else { // No duplicate points found in new points array
                    pointsWithoutDuplicates = points;
                }
                
                // Copy old selection array
                int[] oldArray = new int[m_SelectionIndices.length];
                System.arraycopy(m_SelectionIndices, 0, oldArray, 0, m_SelectionIndices.length);
                m_SelectionIndices = new int[oldArray.length + pointsWithoutDuplicates.length];
                
                System.arraycopy(oldArray, 0, m_SelectionIndices, 0, oldArray.length);
                System.arraycopy(pointsWithoutDuplicates, 0, m_SelectionIndices, oldArray.length, pointsWithoutDuplicates.length);
            }
        }
    }
    
    /**
     * Removes every selection entry equal to any value in pointsToRemove, keeping order; e.g. [5,
     * 6, 7] minus [6] gives [5, 7]. Removing all entries leaves an empty array, not null, and a
     * null selection is left alone.
     */
    private void erasePointSelection(int[] pointsToRemove) {
        if (m_SelectionIndices != null) {
            // Check which points have to be deleted
            boolean toDeleteUsageList[] = new boolean[m_SelectionIndices.length];
            java.util.Arrays.fill(toDeleteUsageList, false);
            
            int toDeleteCount = 0;
            for (int i = 0; i < m_SelectionIndices.length; i++) {
                for (int j = 0; j < pointsToRemove.length; j++) {
                    if (pointsToRemove[j] == m_SelectionIndices[i]) {
                        toDeleteUsageList[i] = true;
                        toDeleteCount++;
                        break;
                    }
                }
            }

            if (toDeleteCount > 0) {
                // Copy old selection array

                int[] oldArray = new int[m_SelectionIndices.length];
                System.arraycopy(m_SelectionIndices, 0, oldArray, 0, m_SelectionIndices.length);
                m_SelectionIndices = new int[oldArray.length - toDeleteCount];

                if (toDeleteCount > 0) {
                    for (int i = 0, j = 0; i < toDeleteUsageList.length; i++) {
                        if (!toDeleteUsageList[i]) {
                            m_SelectionIndices[j] = oldArray[i];
                            j++;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void clearPointSelection() {
        m_SelectionIndices = null;
    }
    
    @Override
    public int[] getIndicesInSelection() {
        return m_SelectionIndices;
    }

    @Override
    public boolean getShowSelectionAsAppearance(){
        return true; // Mesh models can show real selection areas under the mesh
    }

    @Override
    public boolean getSupportsROIOperations() {
        return true;
    }
    
    /**
     * Paints the selection onto a copy of the texture and builds the appearance from that copy;
     * with no selection, every existing grid point is painted. Returns null without a texture.
     */
    protected Appearance getSelectionAppearance() {
        if (m_TextureImage == null) {
            return null;
        }
        int[] indices = m_SelectionIndices;
        if (m_SelectionIndices == null) { // All points should be selected if polygon is empty
            int count = 0;

            for (int i = 0; i < m_GridHeight; i++) {
                for (int j = 0; j < m_GridWidth; j++) {
                    int curIndex = i * m_GridWidth + j;

                    if (m_Mesh[curIndex] != null) {
                        count++;
                    }
                }
            }
            
            indices = new int[count];
            
            int k = 0;
            for (int i = 0; i < m_GridHeight; i++) {
                for (int j = 0; j < m_GridWidth; j++) {
                    int curIndex = i * m_GridWidth + j;

                    if (m_Mesh[curIndex] != null) {
                        indices[k++] = curIndex;
                    }
                }
            }
        }
        
     // Create Image to draw in
        BufferedImage buffImg = new BufferedImage(m_TextureImage.getWidth(), 
            m_TextureImage.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) buffImg.getGraphics();
        g2d.drawImage(m_TextureImage, 0, 0, null);

        // Each box blends the selection color over the texture at 35 percent opacity.
        final float ALPHA = 0.35f;

        g2d.setComposite(AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, ALPHA));
        
        // Boxes are square, using the texture width per grid column for both sides. Example: an
        // 800-pixel-wide texture and 80 columns give 10-pixel boxes, and index 163 lands at column
        // 3, row 2, filling a box from (25, 15) centered on that grid point.
        final int BOX_WIDTH = m_TextureImage.getWidth() / getGridWidth();
        final int BOX_HEIGHT = BOX_WIDTH;
        
        for (int itSelection = 0; itSelection < indices.length; itSelection++) {
            g2d.setColor(m_SelectionColor);
        	
            // Calculating position from index:
            // Column
            int intColumn = indices[itSelection] % getGridWidth();
            // Row
            int intRow = indices[itSelection] / getGridWidth();
            
            g2d.fillRect(intColumn * BOX_WIDTH - (BOX_WIDTH / 2), 
                    intRow * BOX_HEIGHT - (BOX_HEIGHT / 2), BOX_WIDTH, BOX_HEIGHT);
        }
        
        g2d.dispose();
        
        return createAppearance(m_Color, m_UseTexture, m_Fill, m_Shiny, m_UseColorMap, buffImg);
    }
    
    /**
     * Draws the selected points as 5-pixel points in the given color, with channels scaled from
     * 0..255 to 0..1; returns null when nothing is selected.
     */
    @Override
    public Shape3D getSelectionShape3D(java.awt.Color color) {
        GeometryArray ga = createSelectionGeometryInfo();
        
        if (ga == null) {
            return null;
        }
        Shape3D shape = new Shape3D(ga, createPointAppearance((float) color.getRed()/ 255, (float) color.getGreen() / 255, (float) color.getBlue() / 255, 5));
        
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_READ);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_OVERRIDE_WRITE);
        shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        
        return shape;
    }
    
    /**
     * Returns null for a missing or empty selection; otherwise one point per selected grid index,
     * in selection order, taken from m_Mesh.
     */
    public GeometryArray createSelectionGeometryInfo() {
        if (m_SelectionIndices == null || m_SelectionIndices.length == 0) {
            return null;
        }
        ArrayList<Point3d> nodeList = new ArrayList<>();
        int nodeCount = 0;
        for (int i = 0; i < m_Mesh.length; i++) {
            if (m_Mesh[i] != null) {
                nodeCount++;
            }
        }
        
        // Collect all existing mesh points, non existent mesh fields are null
        int col = 0;
        for (int i = 0; i < m_GridHeight; i++) {
            for (int j = 0; j < m_GridWidth; j++) {              
                int curIndex = i * m_GridWidth + j;
                
                if (m_Mesh[curIndex] != null) {
                    nodeList.add(m_Mesh[curIndex]);
                }
            }
        }
        
        Point3d[] selectedPoints = new Point3d[m_SelectionIndices.length];
        
        for (int i = 0; i < m_SelectionIndices.length; i++) {
            selectedPoints[i] = m_Mesh[m_SelectionIndices[i]];
        }
        
        PointArray ga = new PointArray(selectedPoints.length, GeometryArray.COORDINATES);
        ga.setCoordinates(0, selectedPoints);
        
        return ga;
    }

    /**
     * Disables triangles given as grid index triples in the vertex order createGeometryInfo emits;
     * elements after the last full triple are ignored. Flags are written straight into
     * m_DisabledTriangleArray, and the vertex flags are recomputed afterward.
     */
    @Override
    public void cutData(int[] pathContinuousPathIndices) {
        if (m_DisabledTriangleArray == null) {
            return; 
        }
            
        int j;
        int m1 = m_GridWidth;
        int nIndex = 0;

        // In disabledTriangleList every grid cell has 2 associated triangles
        boolean disabledTriangleList[] = m_DisabledTriangleArray;
        int v2 = nIndex;
        for (j = 0; j < pathContinuousPathIndices.length / 3; j++) {
            int index0 = pathContinuousPathIndices[3 * j];
            int index2 = pathContinuousPathIndices[3 * j + 2];
            
            // calculate from indice to v,column
            // Consider that only one half of triangles is provided from
            // methode
            int curLine;        // v
            int curIndexOnLine; // i
            // A first triangle starts at (v, i+1) and ends at (v+1, i), so its first index is
            // lower than its third; a second triangle starts at (v+1, i+1) and ends at (v+1, i),
            // so its first index is higher. Example on an 80-wide grid: triple (81, 80, 160) is
            // the first triangle of cell row 1, column 0, flag slot 158.
            if (index0 < index2) {
                curLine = index0 / m1;
                curIndexOnLine = index0 % m1 - 1;
                disabledTriangleList[2 * (curLine * (m1 - 1) + curIndexOnLine)] = true;
            }
            else {
                // For a second triangle the first index sits one row below the cell, hence the
                // minus one on the row.
                curLine = index0 / m1 - 1;
                curIndexOnLine = index0 % m1 - 1;
                disabledTriangleList[2 * (curLine * (m1 - 1) + curIndexOnLine) + 1] = true;
            }
        }
        
        // Update the disabled vertices from the disabled triangles
        calculateDisabledVertices();
        
        m_IsCutDirty = true;
    }
    
    /**
     * Re-enables every triangle and then every vertex; does nothing when no triangle flags exist.
     */
    @Override
    public void resetCut() {
        if (m_DisabledTriangleArray == null) {
            return;
        }
        java.util.Arrays.fill(m_DisabledTriangleArray, false);
        // Also reset list for disabled vertices
        calculateDisabledVertices();
        
        m_IsCutDirty = true;
    }
    
    public boolean isCutDirty() {
        return m_IsCutDirty;
    }
    
    /**
     * Null or singular matrices are ignored; a valid one is copied into the existing m_Offset
     * object.
     */
    public void setOffset(Matrix4d matrix) {
        if (matrix != null && matrix.determinant() != 0.0) {
            m_Offset.set(matrix);
        }
    }
    
    public double getTargetX() {
    	return m_TargetX;
    }
    
    public double getTargetY() {
    	return m_TargetY;
    }
    
    public double getTargetZ() {
    	return m_TargetZ;
    }
    
    public double getXRayTargetX() {
    	return m_XRayTargetX;
    }
    
    public double getXRayTargetY() {
    	return m_XRayTargetY;
    }
    
    public double getXRayTargetZ() {
    	return m_XRayTargetZ;
    }
    
    public void setNodes(Point3f[] nodes) {
        m_Nodes = nodes;
    }

}
