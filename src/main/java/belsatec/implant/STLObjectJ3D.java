package belsatec.implant;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Scanner;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import romexis_lib_base.tools.RxLogWriter;

/**
 * An STL model (ASCII or binary) as a Java 3D shape with a normal per facet, lit in the given
 * colour. A file that cannot be read is logged and gives no shape.
 */
public class STLObjectJ3D
{
    private Shape3D m_Shape;

    public STLObjectJ3D(String file, Color3f color)
    {
	try {
	    m_Shape = createShape(readTriangles(Files.readAllBytes(Paths.get(file))), color);
	} catch (IOException e) {
	    RxLogWriter.writeLogMsg("STLObjectJ3D: cannot read " + file, e);
	}
    }

    public Shape3D getShape()
    {
	return m_Shape;
    }

    /**
     * The corners of all triangles, three per triangle. A binary file is one whose size matches
     * its triangle count (84 + 50 bytes a triangle); any other is read as ASCII "vertex x y z".
     */
    private static ArrayList<Point3f> readTriangles(byte[] data)
    {
	ArrayList<Point3f> corners = new ArrayList<Point3f>();
	ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	if (data.length >= 84 && data.length == 84 + 50L * (buf.getInt(80) & 0xffffffffL)) {
	    for (int pos = 84; pos < data.length; pos += 50)
		for (int c = 0; c < 3; c++) {
		    int p = pos + 12 + 12 * c;
		    corners.add(new Point3f(buf.getFloat(p), buf.getFloat(p + 4), buf.getFloat(p + 8)));
		}
	} else {
	    Scanner sc = new Scanner(new String(data, StandardCharsets.US_ASCII));
	    while (sc.hasNext()) {
		if (sc.next().equals("vertex"))
		    corners.add(new Point3f(Float.parseFloat(sc.next()), Float.parseFloat(sc.next()),
			    Float.parseFloat(sc.next())));
	    }
	}
	return corners;
    }

    private static Shape3D createShape(ArrayList<Point3f> corners, Color3f color)
    {
	int n = corners.size() / 3 * 3;
	if (n == 0)
	    return null;
	TriangleArray triangles = new TriangleArray(n, GeometryArray.COORDINATES | GeometryArray.NORMALS);
	Vector3f u = new Vector3f(), v = new Vector3f(), normal = new Vector3f();
	for (int i = 0; i < n; i += 3) {
	    u.sub(corners.get(i + 1), corners.get(i));
	    v.sub(corners.get(i + 2), corners.get(i));
	    normal.cross(u, v);
	    if (normal.lengthSquared() > 0)
		normal.normalize();
	    for (int c = 0; c < 3; c++) {
		triangles.setCoordinate(i + c, corners.get(i + c));
		triangles.setNormal(i + c, normal);
	    }
	}
	Appearance app = new Appearance();
	app.setMaterial(new Material(color, new Color3f(0f, 0f, 0f), color, new Color3f(1f, 1f, 1f), 64f));
	return new Shape3D(triangles, app);
    }
}
