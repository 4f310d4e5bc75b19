/*
 * Builds a Java 3D shape of four flat triangles from four fixed points, with one normal per face
 * and a default appearance.
 */
package torrotor.renderer.attributes;

import javax.media.j3d.Appearance;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Tetrahedron extends Shape3D {
    private static final Point3f p1 = new Point3f(-1.0f, -1.0f,  1.0f);
    private static final Point3f p2 = new Point3f(2.0f, -1.0f,  1.0f);
    private static final Point3f p3 = new Point3f(2.0f,  2.0f,  0.0f);
    private static final Point3f p4 = new Point3f(2.0f, -1.0f,  0.0f);
    private static final Point3f [] verts = {
	p1, p2, p3,
	p4, p1, p3,
	p1, p4, p2,
	p2, p4, p3};

    public Tetrahedron () {
	TriangleArray ta = new TriangleArray (12, TriangleArray.COORDINATES | TriangleArray.NORMALS);
	ta.setCoordinates (0, verts);
	
	// now for all the normals.
	Vector3f normal = new Vector3f();
	Vector3f v1 = new Vector3f();
	Vector3f v2 = new Vector3f();
	Point3f [] coords = new Point3f[3];
	for (int i = 0; i < 3; i++) {
	    coords[i] = new Point3f();
	}
	// Each face normal is the normalized cross product of the face's two edges from its first
	// vertex, and it is set on all three vertices, which gives flat shading. For p1, p2, p3 the
	// edges are (3,0,0) and (3,3,-1), giving (0,3,9), which normalizes to about (0, 0.32, 0.95).
	for (int p = 0; p < 4; p++) {
	    ta.getCoordinates (p * 3, coords);
	    v1.sub (coords[1], coords[0]);
	    v2.sub (coords[2], coords[0]);
	    System.out.println("tetra getCoord "+(3*p)+" v1 "+v1.toString()+" "+v2.toString());
	    normal.cross (v1, v2);
	    normal.normalize ();
	    for (int i = 0; i < 3; i++) {
	    System.out.println("setNormal "+(3*p+i));
		ta.setNormal (p * 3 + i, normal);
	    }
	}
	
	setGeometry (ta);
	setAppearance (new Appearance ());
    }
}
