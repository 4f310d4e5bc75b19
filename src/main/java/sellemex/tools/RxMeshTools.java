package sellemex.tools;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedGeometryArray;
import javax.vecmath.Point3f;

/**
 * Helpers for triangle meshes of Java 3D geometry.
 */
public class RxMeshTools
{
	/**
	 * Copies of the vertex coordinates, three a triangle for a triangle array (an indexed one is
	 * expanded through its indices); null if the geometry has none.
	 */
	public static Point3f[] getCoordinateArray(GeometryArray geometry)
	{
		if (geometry == null || geometry.getVertexCount() == 0)
			return null;
		Point3f[] vertices = new Point3f[geometry.getVertexCount()];
		for (int i = 0; i < vertices.length; i++)
			vertices[i] = new Point3f();
		geometry.getCoordinates(0, vertices);
		if (!(geometry instanceof IndexedGeometryArray))
			return vertices;
		IndexedGeometryArray indexed = (IndexedGeometryArray) geometry;
		Point3f[] coords = new Point3f[indexed.getIndexCount()];
		for (int i = 0; i < coords.length; i++)
			coords[i] = new Point3f(vertices[indexed.getCoordinateIndex(i)]);
		return coords;
	}
}
