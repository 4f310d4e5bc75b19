package belsatec.implant;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * An STL model (ASCII or binary) as a Shape3D in one colour. The normals are the facet normals
 * computed from the vertices. A model that cannot be read gives a null shape.
 */
public class STLObjectJ3D
{
    private Shape3D m_Shape;

    public STLObjectJ3D(String file, Color3f color)
    {
	try {
	    build(Files.readAllBytes(Paths.get(file)), color);
	} catch (IOException e) {
	    System.out.println("STLObjectJ3D: cannot read " + file + ": " + e);
	}
    }

    public STLObjectJ3D(byte[] stl, Color3f color)
    {
	build(stl, color);
    }

    public Shape3D getShape()
    {
	return m_Shape;
    }

    private void build(byte[] stl, Color3f color)
    {
	ArrayList<Point3f> vertices = isBinary(stl) ? readBinary(stl) : readAscii(stl);
	if (vertices.isEmpty()) {
	    System.out.println("STLObjectJ3D: no facets");
	    return;
	}
	m_Shape = createShape(vertices, color);
    }

    /**
     * A shape of the triangles (vertex triples) with their facet normals, in the colour, both sides lit.
     */
    static Shape3D createShape(ArrayList<Point3f> vertices, Color3f color)
    {
	TriangleArray triangles = new TriangleArray(vertices.size(), GeometryArray.COORDINATES | GeometryArray.NORMALS);
	Vector3f u = new Vector3f(), v = new Vector3f(), n = new Vector3f();
	for (int i = 0; i < vertices.size(); i += 3) {
	    u.sub(vertices.get(i + 1), vertices.get(i));
	    v.sub(vertices.get(i + 2), vertices.get(i));
	    n.cross(u, v);
	    if (n.length() > 0) n.normalize();
	    for (int k = 0; k < 3; k++) {
		triangles.setCoordinate(i + k, vertices.get(i + k));
		triangles.setNormal(i + k, n);
	    }
	}
	Material material = new Material();
	material.setAmbientColor(color);
	material.setDiffuseColor(color);
	material.setSpecularColor(new Color3f(0.6f, 0.6f, 0.6f));
	material.setShininess(30f);
	PolygonAttributes polygons = new PolygonAttributes();
	polygons.setCullFace(PolygonAttributes.CULL_NONE);
	polygons.setBackFaceNormalFlip(true);
	Appearance appearance = new Appearance();
	appearance.setMaterial(material);
	appearance.setPolygonAttributes(polygons);
	return new Shape3D(triangles, appearance);
    }

    /**
     * Binary when the facet count after the 80-byte header fits the length exactly; ASCII files
     * start with "solid", but some binary headers do too.
     */
    private static boolean isBinary(byte[] stl)
    {
	if (stl.length < 84) return false;
	long count = ByteBuffer.wrap(stl, 80, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
	return 84 + 50 * count == stl.length;
    }

    private static ArrayList<Point3f> readBinary(byte[] stl)
    {
	ByteBuffer in = ByteBuffer.wrap(stl).order(ByteOrder.LITTLE_ENDIAN);
	int count = in.getInt(80);
	ArrayList<Point3f> vertices = new ArrayList<Point3f>(3 * count);
	for (int f = 0; f < count; f++) {
	    int pos = 84 + 50 * f + 12; // the stored normal is skipped
	    for (int k = 0; k < 3; k++, pos += 12) {
		vertices.add(new Point3f(in.getFloat(pos), in.getFloat(pos + 4), in.getFloat(pos + 8)));
	    }
	}
	return vertices;
    }

    private static ArrayList<Point3f> readAscii(byte[] stl)
    {
	ArrayList<Point3f> vertices = new ArrayList<Point3f>();
	StringTokenizer tokens = new StringTokenizer(new String(stl, StandardCharsets.US_ASCII));
	while (tokens.hasMoreTokens()) {
	    if (tokens.nextToken().equals("vertex")) {
		vertices.add(new Point3f(Float.parseFloat(tokens.nextToken()), Float.parseFloat(tokens.nextToken()),
			Float.parseFloat(tokens.nextToken())));
	    }
	}
	// An incomplete last facet is dropped.
	while (vertices.size() % 3 != 0) vertices.remove(vertices.size() - 1);
	return vertices;
    }
}
