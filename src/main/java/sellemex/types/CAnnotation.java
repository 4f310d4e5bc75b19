/*
 * Wraps a stored Annotation record and its ordered vertex list, adding cached screen geometry,
 * selection handles, hit testing and measurement labels. Coordinates stay unscaled in the record
 * and vertices. getShapes calls makeShapes lazily: it scales the two end points into m_X1..m_Y2,
 * then picks a builder by annotation type that fills m_Shapes and, for length and angle
 * measurements, m_Lengths and the measurement text list. Each geometry mutator nulls these caches
 * so the next getShapes call rebuilds them. Child and measurement-text annotations are CAnnotation
 * objects that receive the parent's deletion and view id.
 */
package sellemex.types;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

import sellemex.spline.SplineFactory;
import sellemex.typesg.Annotation;
import sellemex.typesg.AnnotationVertex;

public class CAnnotation implements Serializable
{
    /**
     * Type codes stored in the record's annotation type. The numbering has gaps after 26, 31 and
     * 41, so the codes are not contiguous; code elsewhere compares against these names, never
     * against ranges.
     */
    public final static int TYPE_LINE = 1;
    public final static int TYPE_ARROW = 2;
    public final static int TYPE_POLYLINE = 3;
    public final static int TYPE_POLYGON = 4;
    public final static int TYPE_SPLINE = 5;
    public final static int TYPE_ELLIPSE = 6;
    public final static int TYPE_CIRCLE = 7;
    public final static int TYPE_RECTANGLE = 8;
    public final static int TYPE_ROI = 9;
    public final static int TYPE_CONTROL_POINT = 10;
    public final static int TYPE_TEXT = 11;
    public final static int TYPE_MEASUREMENT_TEXT = 12;
    public final static int TYPE_NERVE = 13;
    public final static int TYPE_IMPLANT = 14;
    
    /**
     * Four of these types (ellipse 3D, rectangle 3D, cube, sphere) are what typeROI reports as
     * true.
     */
    public final static int TYPE_ELLIPSE_3D = 15;
    public final static int TYPE_RECTANGLE_3D = 16;
    public final static int TYPE_SPHERE = 17;
    public final static int TYPE_CUBE = 18;
    public final static int TYPE_DISTANCE = 19;
    public final static int TYPE_MEASURE_LENGTH = 20;
    public final static int TYPE_MEASURE_ANGLE = 21;
    public final static int TYPE_MEASURE_AREA = 22;
    public final static int TYPE_SPHERE_REGION = 23;
    public final static int TYPE_CUBE_REGION = 24;
	public final static int TYPE_FREE_REGION = 25;
    public static final int TYPE_ROI_3D = 26;
    
    public final static int TYPE_HORIZ_LINE = 31;
    public final static int TYPE_VERT_LINE = 41;
    
    public final static int TYPE_CALIB_LENGTH = 50;
    public final static int TYPE_CROP_REGION = 51;
    public final static int TYPE_PROFILE = 52;
    
    public final static int TYPE_FREE_DRAWING = 53;
    
    public final static int TYPE_SMILEDESIGN_TOOTH = 54;
    public final static int TYPE_SMILEDESIGN_TEETHHOLDER = 55;
    public final static int TYPE_SMILEDESIGN_SMILEAREA = 56;
    public final static int TYPE_SMILEDESIGN_INTRA = 57;
    public final static int TYPE_SMILEDESIGN_FACE = 58;
    public final static int TYPE_JAW_TRACKING_UPPER_MARKERS = 59;
    public final static int TYPE_JAW_TRACKING_LOWER_MARKERS = 60;
    
    public final static int TYPE_SURFACE_POI = 61;
    public final static int TYPE_SURFACE_DISTANCE = 62;
    public final static int TYPE_SURFACE_ANGLE = 63;
    
    public final static int TYPE_CLONE_BRUSH = 64;
    
    
    /**
     * Used by angle3p to move negative atan2 results into the range 0 to 2π.
     */
    private final static double PIX2 = 2.0 * Math.PI;
    private final static double PI_4 = Math.PI / 4;
    /**
     * Half-angle of the arrow head: each head edge leaves the tip 22.5 degrees off the shaft
     * direction.
     */
    private final static double PI_8 = Math.PI / 8;
    /**
     * Base head length in makeArrowShapes, before it is multiplied by the size factor, the scale
     * and the calibration value.
     */
    private final static double HEAD_LENGTH = 10.0;
    
    /**
     * Holds the unscaled end points, type, ids, status, color and text; the object is shared, not
     * copied, by the two-argument constructor.
     */
    private Annotation m_Annotation;
    /**
     * Ordered vertices. Order matters: getAngle reads the first two, and getVertexAt maps a handle
     * index to a position in this list. Null for annotations that never received a vertex.
     */
    private LinkedList<AnnotationVertex> m_Vertices;
    private boolean m_IsSelected;
    /**
     * Scale passed to the last makeShapes call; addVertexRects uses it to place handles, so it
     * stays 0.0 until shapes are built once.
     */
    private double m_Scale;
    private Shape[] m_Shapes;
    private LinkedList<Shape> m_VertexRects;
    /**
     * Per-segment lengths, unscaled distance times smallEdge. Only makePolylineShapes allocates
     * it, and only for TYPE_MEASURE_LENGTH.
     */
    private double[] m_Lengths;
    /**
     * Set from outside through setTextRect; text annotations are hit-tested only against this
     * rectangle.
     */
    private Rectangle2D m_TextRect;
    private LinkedList<CAnnotation> m_MeasurementTextList;
    /**
     * Cache of the Color built from the record's rgb value; setColor overwrites it.
     */
    private Color m_Color;
    
    /**
     * Scaled copies of the record's two points, filled by computeScaledCoordinates. The rectangle
     * and ellipse builders reorder them in place.
     */
    private double m_X1, m_Y1, m_X2, m_Y2;
    
    LinkedList<CAnnotation> m_Children = null;

    /*
     *  construct identical copy (ID is not copied) 
     */
    public CAnnotation(CAnnotation e) 
    {
        // The record is copied and its id zeroed so the copy reports isStoredToDB false and can be
        // saved as a new row. Vertex ids are zeroed for the same reason.
        m_Annotation = new Annotation(e.getAnnotation());
        m_Annotation.setAnnotationID(0);
        
        LinkedList<AnnotationVertex> list = e.getVertices();
        
        if (list != null)
        {
            m_Vertices = new LinkedList<AnnotationVertex>();
            
            for (AnnotationVertex av : list)
            {
                AnnotationVertex vertex = new AnnotationVertex(av);
                vertex.setAnnotationID(0);
                vertex.setVertexID(0);
                m_Vertices.add(vertex);
            }
        }
        
        // Children are deep-copied recursively. The measurement text list, selection and caches
        // are not copied; they start empty and are rebuilt on demand.
        if (e.getChildren() != null)
        {
            for (CAnnotation ann: e.getChildren())
            {
                CAnnotation newAnn = new CAnnotation(ann);
                newAnn.getAnnotation().setAnnotationID(0);
                addChild(newAnn);
            }
        }
    }
    
    public CAnnotation(Annotation a, LinkedList<AnnotationVertex> v)
    {
        // Both references are kept as given, so a later addVertex appends to the caller's list
        // itself.
        m_Annotation = a;
        m_Vertices = v;
    }

    public CAnnotation(int imageID, int annotationType)
    {
        // Starts with no vertices; the list is created by the first addVertex call.
        m_Annotation = new Annotation();
        m_Annotation.setImageID(imageID);
        m_Annotation.setAnnotationType(annotationType);
    }
    
    /*
     * mark annotation to be deleted
     */
    public void setDeleted()
    {
        // Status 3 marks deletion. Only direct children and measurement texts get it; a child's
        // own children are not visited because setStatus is called on the record rather than
        // through setDeleted.
        m_Annotation.setStatus(3);
        
        if (m_Children != null)
        {
            for (CAnnotation ann: m_Children)
            {
                ann.getAnnotation().setStatus(3);
            }
        }

        if (m_MeasurementTextList != null)
        {
            for (CAnnotation ann: m_MeasurementTextList)
            {
                ann.getAnnotation().setStatus(3);
            }
        }
    }
    
    /*
     *  check if this CAnnotation is identical to another
     */
    public boolean isEqual(CAnnotation other)
    {
        // Compares in a fixed order: records, vertices pairwise in list order, measurement texts
        // recursively, children recursively, then color. A null list and an empty list count as
        // different. other must not be null.
        Annotation anotherAnnotation = other.getAnnotation();
        
        if (!m_Annotation.isEqual(anotherAnnotation))
        {
            return false;
        }
        
        if (m_Vertices != null && other.m_Vertices == null)
        {
            return false;
        }
        
        if (m_Vertices == null && other.m_Vertices != null)
        {
            return false;
        }
        
        if (m_Vertices != null && other.m_Vertices != null)
        {
            int nV = m_Vertices.size();
            if (nV != other.m_Vertices.size())
            {
                return false;
            }

            Iterator<AnnotationVertex> it1;
            Iterator<AnnotationVertex> it2;

            // Sizes are already equal here, so a countdown drives both iterators without hasNext
            // checks.
            for (it1 = m_Vertices.iterator(), it2 = other.m_Vertices.iterator(); 
                  nV > 0 ; --nV) 
            {
                AnnotationVertex v1 = it1.next();
                AnnotationVertex v2 = it2.next();
                
                if (!v1.isEqual(v2))
                {
                    return false;
                }
            }
        }

        if (m_MeasurementTextList != null && other.m_MeasurementTextList == null)
        {
            return false;
        }
        
        if (m_MeasurementTextList == null && other.m_MeasurementTextList != null)
        {
            return false;
        }
        
        if (m_MeasurementTextList != null && other.m_MeasurementTextList != null)
        {
            int nM = m_MeasurementTextList.size();
            if (nM != other.m_MeasurementTextList.size())
            {
                return false;
            }

            Iterator<CAnnotation> it1;
            Iterator<CAnnotation> it2;

            for (it1 = m_MeasurementTextList.iterator(), it2 = other.m_MeasurementTextList.iterator(); 
                  nM > 0 ; --nM) 
            {
                CAnnotation c1 = it1.next();
                CAnnotation c2 = it2.next();
                
                if (!c1.isEqual(c2)) 
                {
                    return false;
                }
            }
        }

        if (m_Children != null && other.m_Children == null)
        {
            return false;
        }
        
        if (m_Children == null && other.m_Children != null)
        {
            return false;
        }
        
        if (m_Children != null && other.m_Children != null)
        {
            int nChildren = m_Children.size();
            if (nChildren != other.m_Children.size())
            {
                return false;
            }

            Iterator<CAnnotation> it1;
            Iterator<CAnnotation> it2;

            for (it1 = m_Children.iterator(), it2 = other.m_Children.iterator(); 
                  nChildren > 0 ; --nChildren) 
            {
                CAnnotation c1 = it1.next();
                CAnnotation c2 = it2.next();
                
                if (!c1.isEqual(c2)) 
                {
                    return false;
                }
            }
        }        
        
        // Goes through getColor rather than the field, so a record with a color but no cached
        // Color still compares by value; as a side effect this may fill the cache on either
        // object.
        if (!Objects.equals(getColor(), other.getColor()))
        {
            return false;
        }

        return true;
    }
    

    public void setPoint1(int x, int y)
    {
        setPoint1(x, y, 0);
    }

    public void setPoint1(int x, int y, int z)
    {
        // For vertex types each call also appends a vertex, so while a polyline is drawn every
        // click through setPoint1 adds one point. m_TextRect is not reset.
        m_Annotation.setX1(x);
        m_Annotation.setY1(y);
        m_Annotation.setZ1(z);
        
        /*
         *  reset any derived values
         */
        m_Shapes = null;
        m_VertexRects = null;
        m_Lengths = null;
        m_MeasurementTextList = null;
        
        if (canHaveVertices())
        {
            addVertex(x, y, z);
        }
    }
    
    public void setPoint2(int x, int y)
    {
        setPoint2(x, y, 0);
    }

    public void setPoint2(int x, int y, int z)
    {
        // Unlike setPoint1, this never adds a vertex. For vertex types point 2 acts as a trailing
        // end point: the builders add one more segment to it whenever either of its coordinates is
        // positive.
        m_Annotation.setX2(x);
        m_Annotation.setY2(y);
        m_Annotation.setZ2(z);

        /*
         *  reset any derived values
         */
        m_Shapes = null;
        m_Lengths = null;
        m_VertexRects = null;
        m_MeasurementTextList = null;
    }
    
    /**
     * Throws NoSuchElementException on an empty list.
     */
    public void removeLastVertex()
    {
        // The caches are cleared even when there is no vertex list.
        if (m_Vertices != null)
        {
            m_Vertices.removeLast();
        }
        
        /*
         *  reset any derived values
         */
        m_Shapes = null;
        m_VertexRects = null;
        m_Lengths = null;
        m_MeasurementTextList = null;
    }
    
    /*
     * set annotation vertex without coupling to measurement annotations
     */
    public void addVertex(int x, int y)
    {
        addVertex(x, y, 0);
    }
    
    public void addVertex(int x, int y, int z)
    {
        // The vertex gets no ids; they stay whatever a new AnnotationVertex defaults to until it
        // is stored.
        AnnotationVertex v = new AnnotationVertex();
        v.setX(x);
        v.setY(y);
        v.setZ(z);
        
        if (m_Vertices == null)
        {
            m_Vertices = new LinkedList<AnnotationVertex>();
        }
        
        m_Vertices.add(v);
        
        /*
         *  reset any derived values
         */
        m_Shapes = null;
        m_VertexRects = null;
        m_Lengths = null;
        m_MeasurementTextList = null;
    }
    
    public void addVertex(AnnotationVertex v)
    {
        // The given vertex object is stored itself, so later changes by the caller show up in this
        // annotation.
        if (m_Vertices == null)
        {
            m_Vertices = new LinkedList<AnnotationVertex>();
        }
        
        m_Vertices.add(v);
        
        /*
         *  reset any derived values
         */
        m_Shapes = null;
        m_VertexRects = null;
        m_Lengths = null;
        m_MeasurementTextList = null;
    }
    
    public void addVertex(int x, int y, int z, int vertexType)
    {
        // Same as the three-argument form, but also records the vertex type.
        AnnotationVertex v = new AnnotationVertex();
        v.setX(x);
        v.setY(y);
        v.setZ(z);
        v.setVertexType(vertexType);
        
        if (m_Vertices == null)
        {
            m_Vertices = new LinkedList<AnnotationVertex>();
        }
        
        m_Vertices.add(v);
        
        /*
         *  reset any derived values
         */
        m_Shapes = null;
        m_VertexRects = null;
        m_Lengths = null;
        m_MeasurementTextList = null;
    }

    
    /*
     *  setup of annotation complete
     */ 
    public void finishPolyline()
    {
        /*
         * zero out annotation points
         */
        m_Annotation.setX1(0);
        // With both point-2 coordinates at 0, makePolylineShapes and makeSplineShapes treat the
        // vertex list alone as the whole line and add no trailing segment. Only m_Lengths is
        // cleared; cached shapes are kept until resetShapes or another mutator clears them.
        m_Annotation.setY1(0);
        m_Annotation.setZ1(0);
        m_Annotation.setX2(0);
        m_Annotation.setY2(0);
        m_Annotation.setZ2(0);
        
        /*
         *  reset derived values
         */
        m_Lengths = null;
    }
    
    public Annotation getAnnotation()
    {
        return m_Annotation;
    }
    
    public LinkedList<AnnotationVertex> getVertices()
    {
        // Returns the live list, not a copy; edits made through it bypass the cache reset done by
        // addVertex.
        return m_Vertices;
    }
    
    public void resetShapes()
    {
        // Unlike the mutators, this keeps the measurement text list and only resets each entry's
        // cached geometry, so labels survive a zoom change. Children are not reset.
        m_Shapes = null;
        m_VertexRects = null;
        m_Lengths = null;
        m_TextRect = null;
        m_X1 = m_Y1 = m_X2 = m_Y2 = 0;

        if (m_MeasurementTextList != null)
        {
            for (CAnnotation ann : m_MeasurementTextList)
            {
                ann.resetShapes();
            }
        }
    }
    
    public void resetMeasurementAnnotations()
    {
        // Only the list is dropped; m_Children still holds the label objects, so the next rebuild
        // reuses them through getMeasurementAnnotation.
        m_MeasurementTextList = null;
    }
    
    public Shape[] getShapes(double scale, double smallEdge)
    {
        // scale and smallEdge only take effect when the cache is empty: after a zoom change,
        // resetShapes must be called first or the old geometry is returned. Types with no builder
        // in makeShapes leave m_Shapes null, so null is returned and every call tries again.
        if (m_Shapes == null)
        {
            makeShapes(scale, smallEdge);
        }
        
        return m_Shapes;
    }

    public LinkedList<Shape> getVertexRects()
    {
        // Stays null unless the annotation is selected, is a polyline, spline or length
        // measurement, and has vertices.
        if (m_VertexRects == null)
        {
            addVertexRects();
        }
        
        return m_VertexRects;
    }
    
    public int getType()
    {
        return m_Annotation.getAnnotationType();
    }
    
    public boolean typeROI()
    {
        // Only four of the 3D and region types count; TYPE_ROI_3D and the region types are not
        // included.
        int type = m_Annotation.getAnnotationType();
        return (type == CAnnotation.TYPE_ELLIPSE_3D || 
                type == CAnnotation.TYPE_RECTANGLE_3D ||
                type == CAnnotation.TYPE_CUBE ||
				type == CAnnotation.TYPE_SPHERE);
    }
    
    public void setText(String text)
    {
        m_Annotation.setAnnotationText(text);
    }
    
    public String getText()
    {
        return m_Annotation.getAnnotationText();
    }

    public void setTextRect(Rectangle2D rect)
    {
        // Stored as given and cleared only by resetShapes.
        m_TextRect = rect;
    }

    public int getAnnotationNumber()
    {
        return m_Annotation.getAnnotationNumber();
    }

    public void setAnnotationNumber(int number)
    {
        m_Annotation.setAnnotationNumber(number);
    }

    public int getAnnotationID()
    {
        return m_Annotation.getAnnotationID();
    }

    public int getIdentifierId()
    {
        // If the annotation is saved to DB, return annotation id. Otherwise return annotation number
        return m_Annotation.getAnnotationID() != 0 ? m_Annotation.getAnnotationID() : m_Annotation.getAnnotationNumber();
    }

    /**
     * An id of 0 is how this class marks a record that has not been saved; the copy constructor
     * relies on it.
     */
    public boolean isStoredToDB()
    {
        // If the annotation is saved to DB, return true.
        return m_Annotation.getAnnotationID() != 0 ? true : false;
    }

    /*
     *  this should be set only if annotation is part of a composite annotation
     *  (for example, measurement annotations)
     */
    public void setParentID(int parentID)
    {
        m_Annotation.setParentID(parentID);
    }

    public int getStatus()
    {
        return m_Annotation.getStatus();
    }

    public void getPoint1(Point p, double scale)
    {
        // Values are truncated toward zero after scaling: x1 = 7 at scale 1.5 gives 10.
        p.x = (int)(m_Annotation.getX1() * scale);
        p.y = (int)(m_Annotation.getY1() * scale);
    }

    public void getPoint2(Point p, double scale)
    {
        p.x = (int)(m_Annotation.getX2() * scale);
        p.y = (int)(m_Annotation.getY2() * scale);
    }

    public int getX1(double scale)
    {
        return (int)(m_Annotation.getX1() * scale);
    }

    public int getY1(double scale)
    {
        return (int)(m_Annotation.getY1() * scale);
    }

    public int getZ1(double scale)
    {
        return (int)(m_Annotation.getZ1() * scale);
    }
    
    public int getMinX(double scale)
    {
        // Each coordinate is scaled and truncated before the minimum is taken.
        return Math.min((int)(m_Annotation.getX1() * scale), (int)(m_Annotation.getX2() * scale));
    }

    public int getMinY(double scale)
    {
        return Math.min((int)(m_Annotation.getY1() * scale), (int)(m_Annotation.getY2() * scale));
    }
    
    public double[] getLengths()
    {
        // Returns the live array. It can be longer than the current segment count because
        // makePolylineShapes reuses an array that is large enough.
        return m_Lengths;
    }

    /*
     * annotation must have vertices
     */
    public double getLength()
    {
        // -1.0 signals that no lengths have been computed. Only positive entries are summed: {3.0,
        // 4.0, 0.0} gives 7.0.
        double result = -1.0;
        
        if (m_Lengths != null)
        {
            result = 0.0;
            
            for (int i = 0; i < m_Lengths.length; ++i)
            {
                if (m_Lengths[i] > 0.0)
                {
                    result += m_Lengths[i];
                }
            }
        }
        
        return result;
    }
    
    /*
     * annotation must have 2 or 3 points
     */
    private double getAngle()
    {
        // -1 is the sentinel for too few points; makePolylineShapes adds an angle label only when
        // the result is above -1.
        if (m_Vertices == null)
        {
            return -1;
        }
        
        if (m_Vertices.size() < 2)
        {
            return -1;
        }
        
        Iterator<AnnotationVertex> it = m_Vertices.iterator();
        AnnotationVertex v1 = it.next();
        AnnotationVertex v2 = it.next();
        
        Point p1 = new Point(v1.getX(), v1.getY());
        Point p2 = new Point(v2.getX(), v2.getY());
        
        Point p3 = null;

        // The third point is the third vertex when there is one, otherwise the record's point 2,
        // which holds the moving end while the angle is still being drawn.
        if (it.hasNext())
        {
            AnnotationVertex v3 = it.next();
            p3 = new Point(v3.getX(), v3.getY());
        }
        else 
        {
            p3 = new Point(m_Annotation.getX2(), m_Annotation.getY2());
        }
        
        // Returns the angle at the second vertex, in degrees, going from the first point to the
        // third; see angle3p for the direction.
        return CAnnotation.angle3p(p1, p2, p3);
        
    }
    
    /*
     * annotation must have vertices
     */
    public double calcUncalibratedLength()
    {
        // Sums straight distances between consecutive vertices in stored units, ignoring point 2
        // and any calibration. (0,0),(3,4),(3,10) gives 5 + 6 = 11. An empty non-null list throws
        // NoSuchElementException at the first next call.
        double result = -1.0;

        if (m_Vertices == null)
        {
            return result;
        }

        result = 0.0;
        
        double previousX, previousY, currentX, currentY;
        
        Iterator<AnnotationVertex> it = m_Vertices.iterator();

        AnnotationVertex v = it.next();
        previousX = v.getX();
        previousY = v.getY();

        while (it.hasNext())
        {
            v = it.next();

            currentX = v.getX();
            currentY = v.getY();

            result += distance(previousX, previousY, currentX, currentY);
            
            previousX = currentX;
            previousY = currentY;
        }

        return result;
    }

    public LinkedList<CAnnotation> getMeasurementTextAnnotations()
    {
        return m_MeasurementTextList;
    }
    
    public void addChild(CAnnotation r)
    {
        // contains uses equals, which this class does not override, so only the very same instance
        // counts as a duplicate.
        if (m_Children == null)
        {
            m_Children = new LinkedList<CAnnotation>();
        }

        if (!m_Children.contains(r))
        {
            m_Children.add(r);
        }
    }

    public void addMeasurementText(CAnnotation r)
    {
        // Same identity-based duplicate check as addChild.
        if (m_MeasurementTextList == null)
        {
            m_MeasurementTextList = new LinkedList<CAnnotation>();
        }

        if (!m_MeasurementTextList.contains(r))
        {
            m_MeasurementTextList.add(r);
        }
    }
    
    public boolean hasMeasurementText()
    {
        if (m_MeasurementTextList == null)
        {
            return false;
        }

        // A list that exists but is empty counts as having no measurement text.
        if (m_MeasurementTextList.size() > 0)
        {
            return true;
        }

        return false;
    }
    
    public LinkedList<CAnnotation> getChildren()
    {
        return m_Children;
    }
    
    public LinkedList<CAnnotation> getMeasurementTextAnnotations(double scale, double smallEdge)
    {
        /*
         *  do not make measurement text annotations unless this is 
         *  composite annotation connected to generated image
         */
        if (m_Annotation.getImageID() > 0)
        {
            return null;
        }
        
        // Building the labels goes through makeShapes, which also rebuilds m_Shapes as a side
        // effect. Types without label logic leave the list null, and each call tries again.
        if (m_MeasurementTextList == null && smallEdge > 0.0)
        {
            makeShapes(scale, smallEdge);
        }
        
        return m_MeasurementTextList;
    }
    
    public void setSelected(boolean selected)
    {
        // The flag is pushed down recursively to children, not to measurement texts;
        // selectChildAnnotations handles those.
        m_IsSelected = selected;
        
        if (m_Children != null)
        {
            for (CAnnotation ann : m_Children)
            {
                ann.setSelected(m_IsSelected);
            }
        }

        // Handles are rebuilt immediately from m_Scale. Before any makeShapes call m_Scale is 0.0,
        // so every handle would sit at (-5, -5).
        addVertexRects();
    }
    
    private void addVertexRects()
    {
        int type = m_Annotation.getAnnotationType();
        
        // Only these three types get handles, although canHaveVertices accepts many more.
        boolean hasVertices = (type == TYPE_POLYLINE || type == TYPE_SPLINE || type == TYPE_MEASURE_LENGTH);
        
        if (m_IsSelected && hasVertices && m_Vertices != null)
        {
            m_VertexRects = new LinkedList<Shape>();
            for (AnnotationVertex av : m_Vertices)
            {
                // Each handle is a 10 by 10 square centered on the scaled vertex: vertex (20, 30)
                // at scale 2 gives a rectangle at (35, 55) with size 10.
                double ax = av.getX() * m_Scale - 5;
                double ay = av.getY() * m_Scale - 5;

                Rectangle2D rect = new Rectangle2D.Double(ax, ay, 10, 10);
                m_VertexRects.add(rect);
            }
        }
        else
        {
            m_VertexRects = null;
        }
    }
    
    public boolean isSelected()
    {
        return m_IsSelected;
    }
    
    /*
     *  if annotation has no parent id, select the connected 
     *  measurement text annotations 
     *  if our annotation is a child, select other children with same parent
     */
    public void selectChildAnnotations(LinkedList<CAnnotation> rList)
    {
        // An empty or null list returns at once, even in the unsaved case, which never reads the
        // list.
        if (rList == null || rList.isEmpty())
        {
            return;
        }
        
        int id = m_Annotation.getAnnotationID();

        if (id == 0)
        {
            if (m_MeasurementTextList != null)
            {
                for (CAnnotation r : m_MeasurementTextList)
                {
                    if (r != null && r != this)
                    {
                        r.setSelected(m_IsSelected);
                    }
                }
            }
        }
        else
        {
            // For a saved annotation, the siblings are found by scanning the caller's list for
            // records whose parent id equals this annotation's id.
            for (CAnnotation r : rList)
            {
                if (r != this && r.m_Annotation.getParentID() == id)
                {
                    r.setSelected(m_IsSelected);
                }
            }
        }
    }
    
    public boolean isDirty()
    {
        // Only the record and its vertices are checked; children and measurement texts are not.
        boolean retval = m_Annotation.isDirty();
        
        if (!retval && m_Vertices != null)
        {
            for (AnnotationVertex v : m_Vertices)
            {
                if (v.isDirty())
                {
                    retval = true;
                    break;
                }
            }
        }

        return retval;
    }
    
    /*
     *  move all annotation coords by (dX, dY)
     *  if control point is specified, move it 
     *  otherwise move all control points
     */
    public void move(int dX, int dY, AnnotationVertex cp)
    {
        int x1 = m_Annotation.getX1() + dX;
        int y1 = m_Annotation.getY1() + dY;
        int x2 = m_Annotation.getX2() + dX;
        int y2 = m_Annotation.getY2() + dY;
        
        // Vertex types keep their record points unchanged, so the values computed above are only
        // used for the other types.
        if (!canHaveVertices())
        {
            m_Annotation.setX1(x1);
            m_Annotation.setY1(y1);
            m_Annotation.setX2(x2);
            m_Annotation.setY2(y2);
        }
        
        if (m_Vertices != null)
        {
            m_Annotation.setAnnotationID(m_Annotation.getAnnotationID());
            
            // cp is moved on its own, with no check that it belongs to m_Vertices.
            if (cp != null)
            {
                int x = cp.getX() + dX;
                int y = cp.getY() + dY;
                cp.setX(x);
                cp.setY(y);
            }
            else
            {
                for (AnnotationVertex v : m_Vertices)
                {
                    int x = v.getX() + dX;
                    int y = v.getY() + dY;
                    v.setX(x);
                    v.setY(y);
                }
            }
        }
        
        // The caches are dropped so the next getShapes uses the new coordinates; setSelected(true)
        // then rebuilds the handles at once, using the scale from the last build.
        resetShapes();
        setSelected(true);
    }
    
    public CAnnotation cloneAnnotation()
    {
        // Unlike the copy constructor, this keeps the record and vertex ids and does not copy
        // children or measurement texts.
        Annotation a = new Annotation(m_Annotation);
        
        /*
         *  for simple annotations make a duplicate 
         */
        LinkedList<AnnotationVertex>v = null;
        
        if (m_Vertices != null)
        {
            v = new LinkedList<AnnotationVertex>();
            
            for (AnnotationVertex ann : m_Vertices)
            {
                AnnotationVertex newAnn = new AnnotationVertex(ann);
                v.add(newAnn);
            }
        }
        
        return new CAnnotation(a, v);
    }
    
    public boolean isText()
    {
        int type = m_Annotation.getAnnotationType();
        
        return (type == CAnnotation.TYPE_TEXT || type == CAnnotation.TYPE_MEASUREMENT_TEXT);
    }

    public boolean isMeasurementText()
    {
        return (m_Annotation.getAnnotationType() == CAnnotation.TYPE_MEASUREMENT_TEXT);
    }

    public boolean isSurfaceMeasurement()
    {
        int type = m_Annotation.getAnnotationType();

        return (type == TYPE_SURFACE_ANGLE || type == TYPE_SURFACE_DISTANCE || type == TYPE_SURFACE_POI);
    }
    
    public boolean isJawTrackingMarker()
    {
        int type = m_Annotation.getAnnotationType();

        return (type == TYPE_JAW_TRACKING_UPPER_MARKERS || type == TYPE_JAW_TRACKING_LOWER_MARKERS);
    }
    
    public boolean connectedToSurfaceOverlay(int surfaceInstanceID)
    {
        // Matches when either the record itself or any one vertex refers to the given overlay id.
        if (m_Annotation.getSurfaceOverlayID() == surfaceInstanceID)
        {
            return true;
        }

        if (m_Vertices != null)
        {
            for (AnnotationVertex c : m_Vertices)
            {
                if (c.getSurfaceOverlayID() == surfaceInstanceID)
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public boolean canHaveVertices()
    {
        return CAnnotation.canHaveVertices(m_Annotation.getAnnotationType());
    }
    
    public boolean isChild()
    {
        // A parent id of 0 means the annotation stands alone; setParentID is how an annotation
        // becomes part of a composite.
        if (m_Annotation.getParentID() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public void setViewId(int id)
    {
        // Propagates recursively through both children and measurement texts, so a whole composite
        // moves to the new view together.
        m_Annotation.setViewID(id);
        
        if (m_Children != null)
        {
            for (CAnnotation ann : m_Children)
            {
                ann.setViewId(id);
            }
        }
        
        if (m_MeasurementTextList != null)
        {
            for (CAnnotation ann : m_MeasurementTextList)
            {
                ann.setViewId(id);
            }
        }
    }
    
    public static boolean canHaveVertices(int type)
    {
        // For these types the geometry lives in the vertex list: setPoint1 appends a vertex and
        // move shifts vertices instead of the record points.
        if (type == TYPE_POLYLINE || type == TYPE_POLYGON || type == TYPE_SPLINE || type == TYPE_MEASURE_LENGTH || 
            type == CAnnotation.TYPE_DISTANCE || type == CAnnotation.TYPE_MEASURE_ANGLE || type == CAnnotation.TYPE_MEASURE_AREA ||
            type == CAnnotation.TYPE_CALIB_LENGTH || type == CAnnotation.TYPE_NERVE || type == CAnnotation.TYPE_ELLIPSE_3D || 
            type == CAnnotation.TYPE_RECTANGLE_3D || type == CAnnotation.TYPE_CUBE_REGION || type == CAnnotation.TYPE_SPHERE_REGION || type == CAnnotation.TYPE_FREE_REGION ||
            type == CAnnotation.TYPE_CUBE || type == TYPE_SPHERE || type == TYPE_ROI_3D || type == TYPE_SMILEDESIGN_TOOTH || type == TYPE_SMILEDESIGN_TEETHHOLDER
            || type == TYPE_SMILEDESIGN_SMILEAREA || type == TYPE_SMILEDESIGN_INTRA || type == TYPE_SMILEDESIGN_FACE || type == TYPE_JAW_TRACKING_UPPER_MARKERS 
            || type == TYPE_JAW_TRACKING_LOWER_MARKERS || type == TYPE_SURFACE_ANGLE || type == TYPE_SURFACE_DISTANCE || type == TYPE_SURFACE_POI
            || type == TYPE_CLONE_BRUSH)
        {
            return true;
        }
        
        return false;
    }
    
    public static boolean isMeasurement(int type)
    {
        return (type == TYPE_CALIB_LENGTH || type == TYPE_MEASURE_LENGTH || type == TYPE_MEASURE_ANGLE || type == TYPE_MEASURE_AREA);
    }
    
    public Color getColor()
    {
        Color color = null;
        
        if (m_Color != null)
        {
            return m_Color;
        }
        
        int rgb = m_Annotation.getAnnotationColor();
        
        // An rgb value of 0 means no color: null is returned and nothing is cached, so each call
        // rereads the record.
        if (rgb == 0)
        {
            color = null; 
        }
        else
        {
            // The one-argument Color constructor builds an opaque color, so any alpha bits in the
            // stored value are not carried into the cache.
            color = new Color(rgb);
            m_Color = color;
        }
        
        return color;
    }

    public void setColor(Color color)
    {
        // The record keeps the full ARGB value from getRGB, while the cache is rebuilt with the
        // opaque one-argument constructor. A null color throws NullPointerException.
        m_Annotation.setAnnotationColor(color.getRGB());
        m_Color = new Color(color.getRGB());
    }
    
    public int getViewId()
    {
        return m_Annotation.getViewID();
    }
 
    public static double angle3p(Point A, Point B, Point C)
    {

        // y differences are negated because screen y grows downward; this makes the angles
        // counterclockwise as seen on screen.
        double arc1 = Math.atan2(- (double) (A.y - B.y), A.x - B.x);
        double arc2 = Math.atan2(- (double) (C.y - B.y), C.x - B.x);

        if (arc1 < 0)
        {
            arc1 += PIX2;
        }

        if (arc2 < 0)
        {
            arc2 += PIX2;
        }

        // Raising arc2 above arc1 keeps the result in 0 to 360. With B=(0,0), A=(10,0), C=(0,-10):
        // arc1 = 0, arc2 = π/2, result 90. Swapping A and C gives arc1 = π/2 and arc2 = 0 raised
        // to 2π, result 270.
        if (arc2 < arc1)
        {
            arc2 += PIX2;
        }

        return (180.0 / Math.PI) * (arc2 - arc1);
    }
    
    private double distance(double x1, double y1, double x2, double y2)
    {
        return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }
        
    private double getDistanceToCenter(int x, int y, Rectangle bb)
    {
        // width / 2 is integer division before the add, so a width of 5 puts the center 2 pixels
        // in.
        double cX = bb.x + bb.width / 2;        
        double cY = bb.y + bb.height / 2;
        
        return Math.sqrt((x - cX) * (x - cX) + (y - cY) * (y - cY));
    }
    
    public double getDistIfHit(int x, int y)
    {
        // The click becomes a 10 by 10 box with its corner 5 pixels up and left, so shapes count
        // as hit within about 5 pixels.
        int vX = x - 5;
        int vY = y - 5;

        double minDist = -1.0;

        // Text annotations use only m_TextRect and need an exact hit, without the 5-pixel
        // tolerance.
        if (isText())
        {
            if (m_TextRect != null && m_TextRect.contains(x, y))
            {
               minDist = getDistanceToCenter(x, y, m_TextRect.getBounds());
            }
        }
        else
        {
            // Works on the cached shapes only; if getShapes has not been called since the last
            // reset, nothing is hit. The result is the distance from the click to the bounding-box
            // center of the nearest hit shape, or -1.0.
            for (int i = 0; m_Shapes != null && i < m_Shapes.length; ++i)
            {
                if (m_Shapes[i].intersects(vX, vY, 10, 10))
                {
                   double dist = getDistanceToCenter(x, y, m_Shapes[i].getBounds());
                   if (minDist < 0.0 || dist < minDist)
                   {
                      minDist = dist; 
                   }
                }
            }
        }
        
        return minDist;
    }
    
    /**
     * The handle's position in m_VertexRects is its index in m_Vertices. This holds because every
     * addVertex and removeLastVertex drop the handles so that they are rebuilt in vertex order.
     */
    public AnnotationVertex getVertexAt(int x, int y)
    {
        if (m_VertexRects == null)
        {
            return null;
        }
        
        int cntr = 0;
        AnnotationVertex vertex = null;
        
        for (Shape s : m_VertexRects)
        {
            if (s.contains(x, y))
            {
                vertex = m_Vertices.get(cntr);
                break;
            }

            ++cntr;
        }
        
        return vertex;
    }
    
    /**
     * computeScaledCoordinates must run first because every builder reads m_X1..m_Y2. m_Scale is kept
     * for the vertex handles built later.
     */
    private void makeShapes(double scale, double smallEdge)
    {
        int type = m_Annotation.getAnnotationType();
        
        computeScaledCoordinates(scale);
        
        m_Scale = scale;

        // Types with no case here leave m_Shapes as it was, which is null after any reset.
        // TYPE_LINE and TYPE_PROFILE share the single-segment builder.
        switch (type)
        {
            case CAnnotation.TYPE_LINE:
                makeLineShape();
                break;
                
            case CAnnotation.TYPE_ARROW:
                makeArrowShapes(scale, smallEdge);
                break;
                
            case CAnnotation.TYPE_PROFILE:
                makeLineShape();
                break;
                
            case CAnnotation.TYPE_POLYLINE:
            case CAnnotation.TYPE_MEASURE_ANGLE:
            case CAnnotation.TYPE_MEASURE_LENGTH:
            case CAnnotation.TYPE_CALIB_LENGTH:
            case CAnnotation.TYPE_FREE_DRAWING:
                makePolylineShapes(scale, smallEdge);
                break;
                
            case CAnnotation.TYPE_RECTANGLE:
            case CAnnotation.TYPE_ROI:
            case CAnnotation.TYPE_CROP_REGION:
                makeRectangularShape();
                break;

            case CAnnotation.TYPE_SPLINE:
                makeSplineShapes(scale);
                break;

            case CAnnotation.TYPE_ELLIPSE:
                makeEllipseShape();
                break;
        }
    }

    private void makeLineShape()
    {
        // Uses the scaled points, so the line is already in screen units.
        Line2D.Double shape = new Line2D.Double(m_X1, m_Y1, m_X2, m_Y2);

        m_Shapes = new Shape[] { shape };
    }

    private void makeArrowShapes(double scale, double smallEdge)
    {
        // The vector points from the tip (point 2) back toward the tail, so adding ±PI_8 to its
        // angle gives the two head edges.
        double xlen = m_X1 - m_X2;
        double ylen = m_Y1 - m_Y2;
        
        double angle = Math.atan2(ylen, xlen);
        double normalizedDistance = Math.sqrt(xlen*xlen + ylen*ylen);
        
        double lineSizePct = m_Annotation.getAnnotationSize() / 100.0;
        
        // the arrow head grows slower than the line width
        double headSizePct = lineSizePct;
        
        // Up to 100 percent the head follows the line size; above that it grows as the square
        // root: size 400 gives lineSizePct 4 and headSizePct 2.
        if (lineSizePct >= 1.0)
        {
            headSizePct = Math.pow(lineSizePct, 0.5);
        }
        
        // Head edge length in scaled pixels. Size 100, smallEdge 0.1 and scale 1 give 10 × 1 / 0.1
        // × 1 × 0.75 = 75.
        double pPixel = HEAD_LENGTH * headSizePct / smallEdge * scale * 0.75;
        
        double py1 = m_Y2 + Math.sin(angle + PI_8) * pPixel;
        double px1 = m_X2 + Math.cos(angle + PI_8) * pPixel;
        Line2D.Double l1 = new Line2D.Double(m_X2, m_Y2, px1, py1);
        
        double py2 = m_Y2 + Math.sin(angle - PI_8) * pPixel;
        double px2 = m_X2 + Math.cos(angle - PI_8) * pPixel;
        Line2D.Double l2 = new Line2D.Double(m_X2, m_Y2, px2, py2);
        
        // The filled head is a triangle of the tip and both edge ends, with the edge ends rounded
        // to the nearest pixel.
        int[] xPoly = new int[] { (int)m_X2, (int)(px1 + 0.5), (int)(px2 + 0.5)};
        int[] yPoly = new int[] { (int)m_Y2, (int)(py1 + 0.5), (int)(py2 + 0.5)};
        
        Polygon p = new Polygon(xPoly, yPoly, xPoly.length); 
        
        // By default the shaft stops at the midpoint of the head's base.
        double px3 = (px1 + px2) / 2;
        double py3 = (py1 + py2) / 2;
        
        Line2D.Double lineShaft = null;

        if (scale >= 1.0)
        {
            // xlen/ylen point toward the tail, so subtracting moves the shaft end past the base
            // midpoint toward the tip by scale × lineSizePct pixels, drawing the shaft into the
            // head.
            px3 = px3 - (scale * xlen 
                         / normalizedDistance * lineSizePct);
            py3 = py3 - (scale * ylen 
                         / normalizedDistance * lineSizePct);
            lineShaft = new Line2D.Double(m_X1, m_Y1, px3, py3);
        }
        else
        {
            lineShaft = new Line2D.Double(m_X1, m_Y1, px3, py3);
        }
        
        m_Shapes = new Shape[] { lineShaft, p };
    }

    private CAnnotation getMeasurementAnnotation(double x1, double y1, double x2, double y2, double val, boolean isTotal, int index)
    {
        CAnnotation retval = null;
        Annotation a = null;
        
        // Labels are reused by position in m_Children, so the same segment index keeps the same
        // label object across rebuilds.
        if (m_Children != null && m_Children.size() > index)
        {
            retval = m_Children.get(index);
            a = retval.getAnnotation();
        }

        if (a == null)
        {
            a = new Annotation();
            a.setImageID(m_Annotation.getImageID());
            a.setAnnotationType(CAnnotation.TYPE_MEASUREMENT_TEXT);
            // A new label's view id is its index plus 1, and the label is appended at the end of
            // m_Children.
            a.setViewID(index + 1);
            retval = new CAnnotation(a, null);

            if (m_Children == null)
            {
                m_Children = new LinkedList<CAnnotation>();
            }

            m_Children.add(retval);
        }

        // The label is moved to the segment's midpoint only while point 2 has a positive
        // coordinate; otherwise a reused label keeps its old position. Coordinates are truncated
        // toward zero.
        if (m_X2 > 0 || m_Y2 > 0)
        {
            int x = (int) ((x1 + x2) / 2);
            int y = (int) ((y1 + y2) / 2);
    
            retval.setPoint1(x, y);
            retval.setPoint2(x, y);
        }
        
        String text = null;
        
        if (isTotal)
        {
            double xMid = (x1 + x2) / 2.0;
            double yMid = (y1 + y2) / 2.0;

            int xx = (int) xMid;
            int yy = (int) yMid;
            
            if (m_X2 > 0 || m_Y2 > 0)
            {
                retval.setPoint1(xx, yy);
                retval.setPoint2(xx, yy);
            }
            
            // Locale.US keeps a dot as the decimal mark. 12.34 is shown as "12.3" for a segment
            // and "=12.34" for a total.
            text = String.format(Locale.US, "=%.2f", val);
        }
        else
        {
            text = String.format(Locale.US, "%.1f", val);
        }
        
        // The text is only written when it differs, so an unchanged label record is not touched.
        if (!text.equals(retval.getText()))
        {
            retval.setText(text);
        }
        
        return retval;
    }
    
    private CAnnotation getAngleAnnotation(double angle)
    {
        // Needs at least two vertices; the label is anchored at the second vertex, where the
        // angle's corner lies.
        Iterator<AnnotationVertex> it = m_Vertices.iterator();
        AnnotationVertex v1 = it.next();
        AnnotationVertex v2 = it.next();
        
        Point p = new Point(v2.getX(), v2.getY());
        
        CAnnotation retval = null;
        Annotation a = null;
        
        // The angle label is always the first child. A reused label keeps its position; only a
        // newly created one is placed.
        if (m_Children != null && m_Children.size() > 0)
        {
            retval = m_Children.getFirst();
            a = retval.getAnnotation();
        }
        
        if (a == null)
        {
            a = new Annotation();
            a.setImageID(m_Annotation.getImageID());
            a.setAnnotationType(CAnnotation.TYPE_MEASUREMENT_TEXT);

            retval = new CAnnotation(a, null);

            if (m_Children == null)
            {
                m_Children = new LinkedList<CAnnotation>();
            }

            m_Children.clear();
            m_Children.add(retval);
                    
            retval.setPoint1(p.x, p.y);
            retval.setPoint2(p.x, p.y);
        }
        
        retval.setText(String.format(Locale.US, "%.2f\u00b0", angle));
        
        return retval;
    }

    private void makePolylineShapes(double scale, double smallEdge)
    {
        // smallEdge works as a calibration factor for lengths; a negative value falls back to 1.0
        // so lengths stay in stored units.
        if (smallEdge < 0.0)
        {
            smallEdge = 1.0;
        }

        double totalLength = 0.0;

        // Without vertices the annotation is drawn as one segment between its two points.
        if (m_Vertices == null)
        {
            makeLineShape();
            return;
        }

        int cntr = 0;
        int nV = m_Vertices.size();
        
        boolean isPartial = true;
        
        if (nV < 1)
        {
            return;
        }
        
        // Segment count: with point 2 positive in either coordinate there are as many segments as
        // vertices, otherwise one fewer. Three vertices give 3 segments with point 2 at (50, 60)
        // and 2 with point 2 at (0, 0). One vertex with no point 2 gives an empty array.
        if (m_X2 > 0 || m_Y2 > 0)
        {
            /*
             *  all vertices are in control point list
             */
            isPartial = false;
        }
        else
        {
            nV--;
        }
        
        Shape[] shapes = new Shape[nV];
        
        // Lengths are only collected for length measurements; for the other types m_Lengths stays
        // null here and the length and label steps below are skipped.
        if (getType() == TYPE_MEASURE_LENGTH)
        {
            if (m_Lengths == null || m_Lengths.length < nV)
            {
                m_Lengths = new double[nV];
            }
        }
        
        if (getType() == TYPE_MEASURE_LENGTH || getType() == TYPE_MEASURE_ANGLE)
        {
            if (m_Annotation.getAnnotationID() != 0)
            {
            }
            
            // The list is emptied on every rebuild and refilled with the reused child labels, so
            // it never holds duplicates from earlier builds.
            if (m_MeasurementTextList == null)
            {
                m_MeasurementTextList = new LinkedList<CAnnotation>();
            }
            else if (m_MeasurementTextList != null)
            {
                m_MeasurementTextList.clear();
            }
        }
        
        double xNew, yNew, xOld = 0.0, yOld = 0.0;
        
        Iterator<AnnotationVertex> it = m_Vertices.iterator();
        AnnotationVertex v = it.next();

        double x = v.getX();
        double y = v.getY();
        
        while (it.hasNext())
        {
            v = it.next();
            
            xOld = x;
            yOld = y;

            x = v.getX();
            y = v.getY();
            
            if (m_Lengths != null)
            {
                // Lengths come from unscaled vertex coordinates times smallEdge, while the segment
                // shapes use scaled coordinates.
                m_Lengths[cntr] = distance(x, y, xOld, yOld) * smallEdge;
                totalLength += m_Lengths[cntr];
                if (m_MeasurementTextList != null)
                {
                    // Endpoints are rounded to the nearest whole unit before the label's midpoint
                    // is computed.
                    CAnnotation mtText = getMeasurementAnnotation((int) (x + 0.5), (int) (y + 0.5), (int) (xOld + 0.5), (int) (yOld + 0.5), m_Lengths[cntr], false, cntr);
                    m_MeasurementTextList.add(mtText);
                }
            }
            
            xNew = x * scale;
            yNew = y * scale;
            Line2D.Double shape = new Line2D.Double(xOld * scale, yOld * scale, xNew, yNew);
            shapes[cntr++] = shape;
        }
        
        if (!isPartial)
        {
            /* 
             * complete polyline
             */
            xOld = x;
            yOld = y;
            
            if (m_Lengths != null)
            {
                // m_X2/m_Y2 are already scaled, so the record's raw point 2 is read again for the
                // length.
                x = m_Annotation.getX2();
                y = m_Annotation.getY2();
                
                m_Lengths[cntr] = distance(x, y, xOld, yOld) * smallEdge;
                totalLength += m_Lengths[cntr];
                
                if (m_MeasurementTextList != null)
                {
                    CAnnotation mtText = getMeasurementAnnotation((int) (x + 0.5), (int) (y + 0.5), (int) (xOld + 0.5), (int) (yOld + 0.5), m_Lengths[cntr], false, cntr);
                    m_MeasurementTextList.add(mtText);
                }
            }
            
            // The start point is scaled here, while m_X2/m_Y2 already are.
            Line2D.Double shape = new Line2D.Double(xOld * scale, yOld * scale, m_X2, m_Y2);
            
            shapes[cntr++] = shape;
        }
        
        // A total is only added for at least two segments. Vertices (0,0),(30,40) with point 2 at
        // (30,100) and smallEdge 0.5 give segments 25.0 and 30.0 and the total "=55.00", placed at
        // point 2.
        if (getType() == TYPE_MEASURE_LENGTH && m_MeasurementTextList != null && totalLength > 0.0 && (m_Vertices.size() > 2 || m_Vertices.size() > 1 && !isPartial) )
        {
            // Index cntr equals the segment count, so the total uses the child right after the
            // segment labels.
            CAnnotation mtText = getMeasurementAnnotation(x, y, x, y, totalLength, true, cntr);
            m_MeasurementTextList.add(mtText);
        }
        
        // Angle measurements collect no lengths, so the angle label is the only entry and the
        // first child.
        if (getType() == TYPE_MEASURE_ANGLE && m_MeasurementTextList != null && m_Vertices.size() > 1)
        {
            double angle = getAngle();
            if (angle > -1)
            {
                CAnnotation aText = getAngleAnnotation(angle);
                m_MeasurementTextList.add(aText);
            }
        }

        m_Shapes = shapes;
    }
    
    private void makeSplineShapes(double scale)
    {
        if (m_Vertices == null)
        {
            makeLineShape();
            return;
        }
        
        int dsIndex = 0;
        int nV = m_Vertices.size();
        boolean isPartial;
        
        if (nV < 1)
        {
            return;
        }
        
        // A positive point 2 adds one more control point after the vertices, as in
        // makePolylineShapes.
        if (m_X2 > 0 || m_Y2 > 0)
        {
            isPartial = false;
            nV++;
        }
        else
        {
            isPartial = true;
        }
        
        // Control points are stored as triples of x, y and a z of 0, all in scaled pixels.
        double[] dataSet = new double[nV * 3];
        
        double xOld, yOld;
        double px, totPx = 0.0;
        
        Iterator<AnnotationVertex> it = m_Vertices.iterator();
        AnnotationVertex v = it.next();

        double x = v.getX() * scale;
        double y = v.getY() * scale;
        
        dataSet[dsIndex++] = x;
        dataSet[dsIndex++] = y;
        dsIndex++;
        
        // distances are measured from the first vertex
        xOld = x;
        yOld = y;
        
        while (it.hasNext())
        {
            v = it.next();

            x = v.getX() * scale;
            y = v.getY() * scale;
            
            dataSet[dsIndex++] = x;
            dataSet[dsIndex++] = y;
            dataSet[dsIndex++] = 0.0;
            
            totPx += distance(xOld, yOld, x, y);
        }
        
        if (!isPartial)
        {
            /* 
             * complete polyline
             */

            dataSet[dsIndex++] = m_X2;
            // m_X2/m_Y2 are already scaled, matching the other control points.
            dataSet[dsIndex++] = m_Y2;
            dataSet[dsIndex++] = 0.0;
        }
        // The spline is passed a sample count of a tenth of the summed pixel distance, limited to
        // 5..30: 150 gives 15, 400 gives 30 and 20 gives 5.
        int nP = (int)(totPx / 10);
        
        if (nP < 5)
        {
            nP = 5;
        }
        else if (nP > 30)
        {
            nP = 30;
        }
        
        /*
         *  generate points on spline
         */
        double[] result = SplineFactory.createCatmullRom(dataSet, nP);
        
        // The result is read as triples as well, and each pair of consecutive points becomes one
        // line, so there is one shape fewer than points.
        Shape[] shapes = new Shape[result.length / 3 - 1];
        
        int cntr = 0;
        int rcntr = 0;

        xOld = result[rcntr++];
        yOld = result[rcntr++];
        rcntr++;
        
        while (rcntr < result.length)
        {
            x = result[rcntr++];
            y = result[rcntr++];
            rcntr++;
            
            px = Math.sqrt((x - xOld)*(x - xOld) + (y - yOld)*(y - yOld));
            
            Line2D.Double shape = new Line2D.Double(xOld, yOld, x, y);
            shapes[cntr++] = shape;
            
            xOld = x;
            yOld = y;
        }
        
        m_Shapes = shapes;
        
    }

    private void makeRectangularShape()
    {
        /*
         *  make all left-right up-down
         */
        double x1 = Math.min(m_X1, m_X2);
        // Sorting the corners makes m_X1/m_Y1 the top-left corner, because a Rectangle2D with
        // negative width or height is empty. (50,10) and (20,40) become 20..50 and 10..40, giving
        // a 30 by 30 rectangle at (20, 10).
        m_X2 = Math.max(m_X1, m_X2);
        m_X1 = x1;

        double y1 = Math.min(m_Y1, m_Y2);
        m_Y2 = Math.max(m_Y1, m_Y2);
        m_Y1 = y1;

        double w = m_X2 - m_X1;
        double h = m_Y2 - m_Y1;

        Rectangle2D.Double shape = new Rectangle2D.Double(m_X1, m_Y1, w, h);
        
        m_Shapes = new Shape[] { shape };
    }
    
    private void makeEllipseShape()
    {
        /*
         *  make all left-right up-down
         */
        double x1 = Math.min(m_X1, m_X2);
        // Same corner sorting as the rectangle; the ellipse fills the box the two points span.
        m_X2 = Math.max(m_X1, m_X2);
        m_X1 = x1;

        double y1 = Math.min(m_Y1, m_Y2);
        m_Y2 = Math.max(m_Y1, m_Y2);
        m_Y1 = y1;

        double w = m_X2 - m_X1;
        double h = m_Y2 - m_Y1;

        Ellipse2D.Double shape = new Ellipse2D.Double(m_X1, m_Y1, w, h);
        
        m_Shapes = new Shape[] { shape };
    }

    public void setShapes(Shape[] shapes)
    {
        // Set from outside, this replaces the cache, and getShapes(scale, smallEdge) then returns
        // it without rebuilding until a reset.
        m_Shapes = shapes;
    }

    public Shape[] getShapes()
    {
        return m_Shapes;
    }

    private void computeScaledCoordinates(double scale)
    {
        // Plain multiplication with no rounding; the builders work in double precision.
        m_X1 = m_Annotation.getX1() * scale;
        m_Y1 = m_Annotation.getY1() * scale;
        m_X2 = m_Annotation.getX2() * scale;
        m_Y2 = m_Annotation.getY2() * scale;
    }
    
    public boolean isVisible()
    {
        // Visibility 2 means visible; setVisible writes 2 or 1, and any other stored value reads
        // as not visible.
        return (m_Annotation.getVisibility() == 2);
    }
    
    public void setVisible(boolean state)
    {
        m_Annotation.setVisibility(state ? 2 : 1);
    }
    
    public void linkToSurfaceOverlay(CSurfaceOverlay overlay)
    {
        // The record and each vertex are registered separately, only when their own overlay id
        // matches this overlay.
        int oID = overlay.getId();
        
        if (m_Annotation.getSurfaceOverlayID() == oID)
        {
            overlay.addLinkedAnnotation(m_Annotation);
        }
        
        if (m_Vertices != null)
        {
            for (AnnotationVertex v : m_Vertices)
            {
                if (v.getSurfaceOverlayID() == oID)
                {
                    overlay.addLinkedAnnotationVertex(v);
                }
            }
        }
    }

    public String toStringShort()
    {
        // Debug summary of the record's identity, status and update stamps; it does not include
        // geometry.
        return new String("CANN ID:" + getAnnotationID() + 
                " TYPE:" + getType() + " STATUS:" + getStatus() +
                " IMAGEID:" + getAnnotation().getImageID() + 
                " NUMBER:" + getAnnotationNumber() + 
                " updatedDate: " + getAnnotation().getUpdatedDate() +
                " updatedTime: " + getAnnotation().getUpdatedTime());

    }

    public boolean isActive()
    {
        int status = getStatus();
        // Statuses 1 and 2 count as active; status 3, set by setDeleted, does not.
        return (status == 1 || status == 2);
    }
    
    public String toString()
    {
        // Counts only direct children, not measurement texts.
        return(new String("Annotation: id " + m_Annotation.getAnnotationID() +
                    " type " + m_Annotation.getAnnotationType() + " annotation number " + m_Annotation.getAnnotationNumber() + " view id " + m_Annotation.getViewID() +  " num of children " + (m_Children == null ? 0 : m_Children.size())));
    }
}
