package torrotor.panoramic.tools;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import torrotor.implant.ImplantModel;
import torrotor.renderer.ControlledShape3D;
import torrotor.ui.AbstractSlicePanel;
import torrotor.ui.Vec3;

import sellemex.tools.RxMeshTools;

public class RxMathTools3D
{

	private static Point3f[] m_Coords3f = null;
	/**
	 * Number of axis samples for each cylinder-to-cylinder pass.
	 */
	static final int DEFAULT_CHECKPOINTS_CYL = 50;
	/**
	 * Number of axis samples of cylinder A in the public point-set test.
	 */
	static final int DEFAULT_CHECKPOINTS_NER = 100;
	
	
	/**
	 * Tells if two 3D vectors are collinear (every component of their cross product is within 0.005)
	 */
	public static boolean parallel(Vector3d v1, Vector3d v2)
	{
		Vector3d out = new Vector3d();
		// The cross product grows with both vector lengths, so the 0.005 tolerance is absolute,
		// not an angle. Example: two length-10 vectors 0.001 rad apart give about 0.1, so they are
		// not parallel.
		out.cross(v1, v2);
		
		boolean isp = true;
		
		if (Math.abs(out.x) > 0.005) isp = false;
		if (Math.abs(out.y) > 0.005 &&  isp) isp = false;
		if (Math.abs(out.z) > 0.005 &&  isp) isp = false;
		
		return isp;
		
	}
	
	/**
	 * Calculates the intersection points of given plane and an ellipsoid specified by 8 points.
	 * @param planeTransf
	 * @param pa
	 * @return Vector of Point2d in the transformed coordinate system of the given plane.
	 */
	public static Vector<Point2d> intersectionOfPlaneAndEllipsoid(
			Matrix4d planeTransf, Point3d[] pa)
	{
		if (pa == null || pa.length != 8) 
		{
			return null;
		}
		
		Vector<Point2d> resultPath = new Vector<Point2d>();
		
		// pa[1], pa[3] and pa[5] are taken as the corners along width, height and depth from
		// pa[0].
		double width = pa[0].distance(pa[1]);
		double height = pa[0].distance(pa[3]);
		double depth = pa[0].distance(pa[5]);
		
		double resolution = 0.5; // step used when scanning the plane
		
		// Half size of the square scanned around the ellipsoid center
		double majorAxis = Math.max(Math.max(width * 0.5, height * 0.5), depth * 0.5) * Math.sqrt(2);
		// Squared semi-axes of the ellipsoid along x, y and z. Example: width 20 gives 100.
		double majorAxisSquare = Math.pow(width * 0.5, 2);
		double minorAxisSquare = Math.pow(height * 0.5, 2);
		double skewAxisSquare = Math.pow(depth * 0.5, 2);

		Matrix4d reverseTransf = new Matrix4d(planeTransf);
		reverseTransf.invert();
		
		Point3d center = new Point3d(width * 0.5, height * 0.5, depth * 0.5);
		reverseTransf.transform(center);
		
		// center of ellipsoid in the plane coordinate system:
		double centerX = center.x;
		double centerY = center.y;
		
		double ellVal, nearMaxEllVal, farMaxEllVal, minEllVal;
		
		Point2d farPoint = new Point2d();
		Point2d nearPoint = new Point2d();
		
		// Scan the plane row by row and pick the points closest to the ellipsoid surface
		// before and after the minimum of each row.
		for (double y = -majorAxis; y < majorAxis; y += resolution)
		{
			boolean nearFound = false;
			boolean farFound = false;
			boolean pastMinimum = false;
		
			nearMaxEllVal = 0.0;
			farMaxEllVal = 0.0;
			// 1000 acts as "no value yet". Any sample inside the box gives at most 3, at a box
			// corner.
			minEllVal = 1000;
			
			for (double x = -majorAxis; x < majorAxis; x += resolution)
			{
				// Calculate the coordinates in the ellipsoid coordinate system
				double xRot = planeTransf.m00 * (centerX + x) + planeTransf.m01 * (centerY + y) + planeTransf.m03;
				double yRot = planeTransf.m10 * (centerX + x) + planeTransf.m11 * (centerY + y) + planeTransf.m13;
				double zRot = planeTransf.m20 * (centerX + x) + planeTransf.m21 * (centerY + y) + planeTransf.m23;
	
				if(xRot < 0 || xRot >= width || yRot < 0 || yRot >= height || zRot < 0 || zRot >= depth)
				{
					// point is outside of the ellipsoid cube.
					continue;
				}

				ellVal = Math.pow(xRot - width * 0.5, 2) / majorAxisSquare + Math.pow(yRot - height * 0.5, 2) / minorAxisSquare + Math.pow(zRot - depth * 0.5, 2) / skewAxisSquare;
				
				// The row is treated as past its nearest point once a value stops decreasing; an
				// equal value counts as well. Samples before that go to the near side, samples
				// after it to the far side.
				if (ellVal < minEllVal)
				{
					minEllVal = ellVal;
				}
				else
				{
					pastMinimum = true;
				}

				// The band picks samples just inside the surface. With a 0.5 step it has to be
				// wide enough for each row crossing to hit at least one sample.
				if (ellVal > 0.95 && ellVal < 1.001)
				{
					if (pastMinimum)
					{
						if (farMaxEllVal < ellVal)
						{
							farMaxEllVal = ellVal;
							farPoint.x = centerX + x;
							farPoint.y = centerY + y;
							
							farFound = true;
						}
						
					}
					else if (nearMaxEllVal < ellVal)
					{
						nearMaxEllVal = ellVal;
						
						nearPoint.x = centerX + x;
						nearPoint.y = centerY + y;
						
						nearFound = true;
					}
					
				}
			}
			
			// Near points are prepended and far points appended. The result runs along the near
			// side in reverse row order, then the far side in row order, forming a single loop.
			if (nearFound)
				resultPath.add(0, new Point2d(nearPoint));
			if (farFound)
				resultPath.add(new Point2d(farPoint));
		}

		return resultPath;
	
	}
	
	/**
	 * Calculates the intersection of a plane defined by normal and
	 * one point on the plane, to a cube whose 8 corner points are given in the array pa.
	 * 
	 * @param onPlane point on plane
	 * @param normal the perpendicular vector of the plane
	 * @param pa
	 * @return Vector of Point3ds in the cube coordinate system.
	 */
	public static Vector<Point3d> intersectionOfPlaneAndCube(
			Point3d onPlane, Vector3d normal,
			Point3d[] pa)
	{
		if (pa == null || pa.length != 8) 
		{
			return null;
		}
		
		// Assign the cube points to triangles. 12 triangles in total.
		Point3d[][] cubeTriangles = new Point3d[12][3];
		for (int i=0 ; i<12 ; i++)
		{
			if (i==0) cubeTriangles[i] = new Point3d[] {pa[0], pa[1], pa[2]};
			if (i==1) cubeTriangles[i] = new Point3d[] {pa[0], pa[3], pa[2]};

			if (i==2) cubeTriangles[i] = new Point3d[] {pa[5], pa[0], pa[1]};
			if (i==3) cubeTriangles[i] = new Point3d[] {pa[1], pa[2], pa[7]};
			if (i==4) cubeTriangles[i] = new Point3d[] {pa[0], pa[3], pa[6]};
			if (i==5) cubeTriangles[i] = new Point3d[] {pa[2], pa[3], pa[6]};

			if (i==6) cubeTriangles[i] = new Point3d[] {pa[1], pa[4], pa[5]};
			if (i==7) cubeTriangles[i] = new Point3d[] {pa[0], pa[5], pa[6]};
			if (i==8) cubeTriangles[i] = new Point3d[] {pa[2], pa[7], pa[6]};

			if (i==9) cubeTriangles[i] = new Point3d[] {pa[1], pa[4], pa[7]};
			if (i==10) cubeTriangles[i] = new Point3d[] {pa[5], pa[4], pa[7]};
			if (i==11) cubeTriangles[i] = new Point3d[] {pa[5], pa[6], pa[7]};
		}

		Vector<Point3d> resultPnts = new Vector<Point3d>();
		Vector<Point3d[]> linePoints = new Vector<Point3d[]>();
		
		for (int i=0 ;i<cubeTriangles.length ;i++)
		{
			Point3d p1,p2,p3;
			p1 = cubeTriangles[i][0];
			p2 = cubeTriangles[i][1];
			p3 = cubeTriangles[i][2];
					
			Point3d t1 = null;
			Point3d t2 = null;
			
			// Signed distances of the triangle corners from the plane
			double dist1 = (p1.x-onPlane.x)*normal.x+(p1.y-onPlane.y)*normal.y+(p1.z-onPlane.z)*normal.z;
			double dist2 = (p2.x-onPlane.x)*normal.x+(p2.y-onPlane.y)*normal.y+(p2.z-onPlane.z)*normal.z;
			double dist3 = (p3.x-onPlane.x)*normal.x+(p3.y-onPlane.y)*normal.y+(p3.z-onPlane.z)*normal.z;
			// A corner lying exactly on the plane (distance 0) counts as the non-negative side.
			boolean behind1 = dist1<0;
			boolean behind2 = dist2<0;
			boolean behind3 = dist3<0;

			int edgeOfT1 = -1;
			int edgeOfT2 = -1;
			
			// The crossing is interpolated linearly from the signed distances. Example: dist1 = -1
			// and dist2 = 3 give (3 * p1 + p2) / 4, a quarter of the way from p1 to p2. The signs
			// differ, so the denominator is never zero.
			if(behind1 != behind2){
				// t1 = intersection of edge 1-2 with the plane
				t1 = new Point3d();
				t1.x = ( dist2 * p1.x - dist1 * p2.x )/(dist2-dist1);
				t1.y = ( dist2 * p1.y - dist1 * p2.y )/(dist2-dist1);
				t1.z = ( dist2 * p1.z - dist1 * p2.z )/(dist2-dist1);
				edgeOfT1 = 12;
			
				if(behind1 != behind3){
					// t2 = intersection of edge 3-1 with the plane
					t2 = new Point3d();
					t2.x = ( dist1 * p3.x - dist3 * p1.x )/(dist1-dist3);
					t2.y = ( dist1 * p3.y - dist3 * p1.y )/(dist1-dist3);
					t2.z = ( dist1 * p3.z - dist3 * p1.z )/(dist1-dist3);
					
					 edgeOfT2 =  13;
					
				} else {
					// t2 = intersection of edge 2-3 with the plane
					t2 = new Point3d();
					t2.x = ( dist2 * p3.x - dist3 * p2.x )/(dist2-dist3);
					t2.y = ( dist2 * p3.y - dist3 * p2.y )/(dist2-dist3);
					t2.z = ( dist2 * p3.z - dist3 * p2.z )/(dist2-dist3);
					
					edgeOfT2 =  23;
					
				}
			} else {
				// If edge 1-2 does not cross, a crossing triangle must cross both other edges. A
				// triangle with all corners on one side yields no segment.
				if(behind3 != behind1){
					// t1 = intersection of edge 3-1 with the plane
					t1 = new Point3d();
					t1.x = ( dist3 * p1.x - dist1 * p3.x )/(dist3-dist1);
					t1.y = ( dist3 * p1.y - dist1 * p3.y )/(dist3-dist1);
					t1.z = ( dist3 * p1.z - dist1 * p3.z )/(dist3-dist1);
					edgeOfT1 = 13;
					
					// t2 = intersection of edge 2-3 with the plane
					t2 = new Point3d();
					t2.x = ( dist2 * p3.x - dist3 * p2.x )/(dist2-dist3);
					t2.y = ( dist2 * p3.y - dist3 * p2.y )/(dist2-dist3);
					t2.z = ( dist2 * p3.z - dist3 * p2.z )/(dist2-dist3);
					edgeOfT2 = 23;
				}	
			}
			
			Point3d lp23  = null;
			Point3d lp12 = null;
			
			if (edgeOfT1 == 12) lp12 = t1;
			if (edgeOfT2 == 23) lp23 = t2; 
			
			if (edgeOfT1 == 13) lp12 = t1;
			if (edgeOfT2 == 13) lp23 = t2;
			
			
			// Only triangles that produced both end points add a segment.
			int cnt = 0;
			if (lp12 == null) cnt++;
			if (lp23 == null) cnt++;
			
			if (cnt == 0)
			{
				Point3d[] newline = new Point3d[] {lp12, lp23};
				linePoints.add(newline);
			}
			
		}// for i

		if (linePoints.isEmpty())
		{
			return null;
		}
		
		// Build the path points by chaining lines that share an end point
		
		Point3d p1;
		Point3d p2;
		boolean addedlinePoints[] = new boolean[linePoints.size()];
		
		Point3d curEndPnt = null;
		
		for (int i=0 ;i<linePoints.size() ; i++)
		{
			boolean found = false;
			
			Point3d[] line = linePoints.get(i);
			
			// The first segment seeds the path. Its first end point is added now and its second
			// becomes the point to match.
			if (i == 0)
			{
				p1 = line[0];
				p2 = line[1];
				
				resultPnts.add(p1);
				curEndPnt = p2;
				addedlinePoints[0] = true;
			}
			
			// Unmarking the first segment lets a later step close the loop back onto it.
			if (i == 1)
				addedlinePoints[0] = false; // the first line may close the path
			
			for (int k=0 ; k<linePoints.size(); k++)
			{
				if (addedlinePoints[k]) continue;

				line = linePoints.get(k);
				p1 = line[0];
				p2 = line[1];

				// Matching uses exact coordinate equality. Shared edge points of neighbouring
				// triangles must come out bit-identical to be chained.
				if (p1.equals(curEndPnt))
				{
					resultPnts.add(p1);
					curEndPnt = p2;
					addedlinePoints[k] = true;
					found = true;
					break;
				}
				
				if (p2.equals(curEndPnt))
				{
					resultPnts.add(p2);
					curEndPnt = p1;
					addedlinePoints[k] = true;
					found = true;
					break;
				}
				
			}
			
			if (!found)
			{
				// If the chain breaks, the message is printed and the search continues from the
				// same end point.
				System.out.println("Not found  " + curEndPnt + " i " + i + " result size " + linePoints.size());
			}

		}// for i
		
		
		if (resultPnts.isEmpty()) return null;
		
		return resultPnts;
	}

	
	/**
	 * Calculates the angle from ref to to, measured with atan2(x, y).
	 * The result is not wrapped into any range.
	 * 
	 * @param ref
	 * @param to
	 * @return angle in radians
	 */
	public static double clockwiseAngle(Vector2d ref, Vector2d to)
	{
		double refAngle = Math.atan2(ref.x, ref.y) + Math.PI;

		return (Math.atan2(to.x, to.y) + Math.PI) - refAngle;
	}

	
	
	/**
	 * Returns general path of the intersection of the given plane and the shape.
	 * @param cache calculation cache
	 * @param shape
	 * @param cachetfx3d transform applied to the shape coordinates
	 * @param res voxel size used to scale the coordinates
	 * @param dirW vector that represents the direction of positive x in plane
	 * @param dirH vector that represents the direction of positive y in plane
	 * @param normal normal vector of the plane
	 * @param cornerPos corner point of the plane
	 * @param viewportWidth
	 * @param viewportHeight
	 * @param volumeDepth depth used to invert the z coordinates
	 * @return GeneralPath path
	 */
	public static GeneralPath calculateIntersectionPathOfPlaneAndShape(
			Shape3DCalculationCache cache, Shape3D shape, Transform3D cachetfx3d,
			double res,
			Vec3 dirW, Vec3 dirH, Vec3 normal, Vec3 cornerPos, int viewportWidth,
			int viewportHeight, int volumeDepth)
	{
		
		return calculateIntersectionPathOfPlaneAndShape(cache, shape, cachetfx3d,
				res, dirW, dirH, normal, cornerPos, viewportWidth,
				viewportHeight, volumeDepth, null);

	}

	public static GeneralPath calculateIntersectionPathOfPlaneAndShape(
			Shape3DCalculationCache cache, Shape3D shape, Transform3D cachetfx3d,
			double res, Vec3 dirW, Vec3 dirH, Vec3 normal, Vec3 cornerPos,
			int viewportWidth, int viewportHeight, int volumeDepth, boolean[] keptTriangles)
	{
		// One intersection segment in plane coordinates
		class PathPoint4f
		{
			float s1x, s1y, s2x, s2y;

			PathPoint4f(float s1x, float s1y, float s2x, float s2y)
			{
				this.s1x = s1x;
				this.s1y = s1y;
				this.s2x = s2x;
				this.s2y = s2y;
			}
		}

		GeneralPath path = new GeneralPath();
		Point3f[] coords;
		// The bounding cube is divided into 40 x 40 boxes (z, x)
		float[] zranges = new float[41];
		int[][] xrangesi = new int[41][];
		float[][] xranges = new float[41][];
		
		// With a cache, the transformed coords and the box tables are built once and reused on
		// later calls. The cache must belong to the same shape, transform, res and volumeDepth,
		// because none of these are checked again.
		if (cache == null || cache.getCoords() == null)
		{
			long start = System.nanoTime();
			
			GeometryArray garray = (GeometryArray) shape.getGeometry();
			coords = RxMeshTools.getCoordinateArray(garray);
			
			if (coords == null) return path;
			
			for (int i=0 ;i<zranges.length ;i++)
			{
				// Two index bounds for each x box
				xrangesi[i] = new int[82];
				xranges[i] = new float[41];
			}
			
			
			// Keep only the triangles that are marked in keptTriangles
			if (keptTriangles != null)
			{
				// keptTriangles holds one flag per triangle, so coords must have at least 3 * keptTriangles.length
				// entries.
				int discnt = 0;
				for (int i=0 ; i<keptTriangles.length ; i++)
				{
					if (keptTriangles[i]) discnt++;
				}
				
				Point3f[] nc = new Point3f[discnt*3];
				int ci = 0;
				for (int i=0 ; i<keptTriangles.length ; i++)
				{
					if (keptTriangles[i]) {
						nc[ci*3+0] = coords[i*3+0];
						nc[ci*3+1] = coords[i*3+1];
						nc[ci*3+2] = coords[i*3+2];
						
						ci++;
					}
				}
				
				coords = nc;
			}
			
			float zmin = 9999999, zmax=-9999999,
				ymin =  9999999, ymax=-9999999,
				xmin =  9999999, xmax=-9999999;
	
			int maxZ = volumeDepth - 1;
			
			// Calculate min, max values of each dimension
			
			for (int i=0 ; i<coords.length; i++)
			{
				// The order is fixed: transform, then scale to voxels, then flip z. Example: res
				// 0.2 and z 10 give 50 voxels; with volumeDepth 400, maxZ is 399 and the stored z
				// becomes 349. The coords are changed in place, so cached coords are already in
				// voxel space and must not be transformed again.
				cachetfx3d.transform(coords[i]);
				
				coords[i].z = coords[i].z / (float)res;
				coords[i].y = coords[i].y / (float)res;
				coords[i].x = coords[i].x / (float)res;
				
				coords[i].z = maxZ - coords[i].z; // invert (front - back) since the voxel array is reversed
				
				if (coords[i].z < zmin) zmin = coords[i].z;
				if (coords[i].z > zmax) zmax = coords[i].z;
				if (coords[i].y < ymin) ymin = coords[i].y;
				if (coords[i].y > ymax) ymax = coords[i].y;
				if (coords[i].x < xmin) xmin = coords[i].x;
				if (coords[i].x > xmax) xmax = coords[i].x;
				
			}
	
			float[] boundingRanges = new float[] {xmin, xmax, ymin, ymax, zmin, zmax};
			
			// Divide the bounding cube into boxes that can be used to speed up the process
	
			float zLength = (zmax - zmin) / 40.0F;
			float xLength = (xmax - xmin) / 40.0F;
			
			// Calculate the coordinate range values of the dimensions
			float cZ = zmin;
			for (int i=0 ; i<zranges.length ; i++)
			{
				zranges[i] = cZ;
				cZ += zLength;
				
				float cX = xmin;
				for (int c=0 ; c<xranges[i].length ; c++)
				{
					xranges[i][c] = cX;
					
					xrangesi[i][c*2+0] = 999999999;
					xrangesi[i][c*2+1] = -999999999;
					
					cX += xLength;
				}
			}
			
			long steptime = System.nanoTime();
			
			float[] ptZ = new float[3];
			float[] ptX = new float[3];
	
			// Store the triangle start indexes of the coordinate array into the boxes
			// that their vertices fall into.
			
			for (int i=0 ; i<coords.length ; i+=3)
			{
				ptZ[0] = coords[i+0].z - zmin;
				ptZ[1] = coords[i+1].z - zmin;
				ptZ[2] = coords[i+2].z - zmin;
	
				ptX[0] = coords[i+0].x - xmin;
				ptX[1] = coords[i+1].x - xmin;
				ptX[2] = coords[i+2].x - xmin;
				
				// For each vertex..
				for (int k=0 ; k<3 ;k++)
				{
					// A vertex at the maximum gives exactly 40 (or 80 for x after doubling). This
					// is why the arrays hold 41 boundaries and 82 index slots rather than 40 and
					// 80. Example: zmax - zmin = 80, so zLength = 2, and z = zmax maps to index
					// 40.
					int zind = (int)((ptZ[k])/zLength);
					int xind = (int)((ptX[k])/xLength)*2;
					
					// Each box keeps the smallest and largest triangle start index that touches
					// it. The threads later scan the whole index range of a box, so triangles
					// between those indices from other boxes are tested too. The shared trianglesChecked flags
					// stop them from being tested twice.
					if (i < xrangesi[zind][xind+0])
					{
						xrangesi[zind][xind+0] = i; // min index
					}
					if (i > xrangesi[zind][xind+1])
					{
						xrangesi[zind][xind+1] = i; // max index
					}
				}
			}// for i
			
			System.out.println("PlanController:generateSTLPath:box step 2:" + (float)((System.nanoTime() - steptime) / 1E06));
			
			System.out.println("PlanController:generateSTLPath:bounding boxes created:" + (float)((System.nanoTime() - start) / 1E06));	
		

			// The tables are stored only when a cache object was given.
			if (cache != null)
			{
				cache.setCoords(coords);
				cache.setZranges(zranges);
				cache.setXranges(xranges);
				cache.setXrangesi(xrangesi);
				cache.setBoundingRanges(boundingRanges);
			}
		}
		else
		{
			coords = cache.getCoords();
			
			zranges = cache.getZranges();
			xrangesi = cache.getXrangesi();
			xranges = cache.getXranges();
		}
		
		if (coords == null)
		{
			System.out.println("PlanController:generateSTLPath:Implant not found in renderer");
			return null;
		}
		
		final Vec3 cornerpnt = new Vec3();
		final Vector3f normalf = new Vector3f((float) normal.x, (float) normal.y, (float) normal.z);
		normalf.normalize();

		final Vector3f dirWf = new Vector3f((float) dirW.x, (float) dirW.y, (float) dirW.z);
		dirWf.normalize();
		final Vector3f dirHf = new Vector3f((float) dirH.x, (float) dirH.y, (float) dirH.z);
		dirHf.normalize();
		
		cornerpnt.x = cornerPos.x;
		cornerpnt.y = cornerPos.y;
		cornerpnt.z = cornerPos.z;
		
		final Point3f onplane = new Point3f((float) cornerpnt.x, (float) cornerpnt.y , (float) cornerpnt.z);
		
		final Point3f[] sc = coords;  // shape data
		final float[] ranz = zranges;
		final int[][] rani = xrangesi;
		final float[][] rans = xranges;
		
		// Shared by all threads and indexed by triangle start index, so a triangle reached from
		// several boxes or rows is intersected only once in total.
		boolean[] trianglesChecked = new boolean[sc.length];
		
		Arrays.fill(trianglesChecked, false);
		
		// Each step moves delta times dirW without normalizing it, unlike dirWf.
		final double incrx = dirW.x;
		final double incry = dirW.y;
		final double incrz = dirW.z;
		
		// The corner is used in float precision, same as the plane point
		cornerpnt.x = onplane.x;
		cornerpnt.y = onplane.y;
		cornerpnt.z = onplane.z;
		
		// The plane is sampled at every second step along dirW and dirH, only to find which boxes
		// it passes through. The triangles themselves are intersected exactly.
		final int delta = 2;
		
		int calcThreads = Runtime.getRuntime().availableProcessors();
		
		Thread[] threads = new Thread[calcThreads];
		GeneralPath gps[] = new GeneralPath[calcThreads];
		ArrayList<PathPoint4f> tr[] = new ArrayList[calcThreads];
		
		for (int i=0 ; i<calcThreads ; i++)
		{
			// Rows are split evenly and the last thread takes the remainder. Example: height 1000
			// with 3 threads gives rows 0-333, 333-666 and 666-1000.
			final int ystart = (i == 0 ? 0 : viewportHeight/calcThreads * i);
			final int ystop = (i == calcThreads-1 ? viewportHeight : (viewportHeight / calcThreads) * (i+1));

			final boolean[] coordsChecked = trianglesChecked;
			gps[i] = new GeneralPath();
			tr[i] = new ArrayList<PathPoint4f>(1000);
			
			final ArrayList<PathPoint4f> tlist = tr[i]; 
			
			// One flag per box of the 40 x 40 grid, kept per thread, so each thread scans a box's
			// triangles at most once.
			final boolean[] bcheck = new boolean[1600];

			
			threads[i] = new Thread(new Runnable()
			{
				Point3f u1 = new Point3f();
				Point3f u2 = new Point3f();
				
				Vector3f v1 = new Vector3f();
				Vector3f v2 = new Vector3f();

				int prex1 = -1;
				int prey1 = -1;
				int prex2 = -1, prey2 = -1;
				
				// This thread's own row position, starting at its first row
				Vec3 rowpnt = cornerpnt.add(dirH.scale(delta * ystart));
				
				@Override
				public void run()
				{
					// Recomputed from the cached boundaries; this equals the box length used when
					// the tables were filled.
					float zmin = ranz[0];
					float zdelta = (ranz[ranz.length-1] - zmin)/40.0F;
					float xmin = rans[0][0];
					float xdelta = (rans[0][rans[0].length-1] - xmin)/40.0F;
					
					for (int y=ystart ; y<ystop ; y++)
					{
						double tX = rowpnt.x;
						double tY = rowpnt.y;
						double tZ = rowpnt.z;
						
						for (int x=0 ; x<viewportWidth ; x++)
						{
							int ziind = (int)((tZ-zmin)/zdelta);
							int xiind = (int)((tX-xmin)/xdelta);
							
							if (ziind >= 0 && xiind >= 0 && ziind < 40 && xiind < 40) 
							{
								int boxind = ziind*40 + xiind;
								
								// Each box is processed only once
								if (!bcheck[boxind])
								{
									bcheck[boxind] = true;
									
									int i0 = rani[ziind][xiind*2+0];
									int il = rani[ziind][xiind*2+1];
									
									for (int pi = i0 ; pi <= il ; pi += 3)
									{
										if (coordsChecked[pi]) continue;
										
										coordsChecked[pi] = true;
										
										if (AbstractSlicePanel.Intersection(onplane, normalf, sc[pi+0], sc[pi+1], sc[pi+2], u1, u2) != 0)
										{
											v1.x = u1.x; v1.y = u1.y; v1.z = u1.z;
											v1.sub(onplane);
											
											float x1 = dirWf.dot(v1);
											float y1 = dirHf.dot(v1);

											v2.x = u2.x; v2.y = u2.y; v2.z = u2.z;
											v2.sub(onplane);
											
											float x2 = dirWf.dot(v2);
											float y2 = dirHf.dot(v2);
											
											// skip segments that are too short
											if ((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2) > 0.01)
											{
												tlist.add(new PathPoint4f(x1, y1, x2, y2));
											}
										}
									}
								}
							}
							
							tX += incrx*delta;
							tY += incry*delta;
							tZ += incrz*delta;
						}// for x
						
						rowpnt.x += dirH.x*delta;
						rowpnt.y += dirH.y*delta;
						rowpnt.z += dirH.z*delta;
						
					}// for y
				}
			},
			
			"STL Path Generator:" + i);
			
			threads[i].start();
		}
		

		// Collect the path from CPU work threads
		for (int i=0 ; i<calcThreads ; i++)
		{
			try
			{
				threads[i].join();
			}
			catch (InterruptedException e)
			{
			}
			
			for (PathPoint4f pp : tr[i])
			{
				// Every segment is its own subpath. The result is a set of unconnected strokes,
				// not a closed outline.
				path.moveTo(pp.s1x, pp.s1y);
				path.lineTo(pp.s2x, pp.s2y);
			}
		}
		
		return path;
	}

	
	/**
	 * Returns a fixed square path of size 30 placed by the cross section count
	 * and the given viewport values.
	 */
	public static GeneralPath calculateIntersectionPathOfCurveAndShape(
			ImplantModel curve,
			ControlledShape3D shape, double res, ArrayList<Vec3[]> cscs,
			int viewportWidth, int viewportHeight, int volumeDepth, int realWidth)
	{
		// Example: 200 sections, depth 500 and height 300 give a square from (100, 100) to (130,
		// 130).
		int x = cscs.size()/2;
		int y = (volumeDepth - viewportHeight)/2;
		final int size = 30;
		
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x+size, y);
		path.lineTo(x+size, y+size);
		path.lineTo(x, y+size);
		path.lineTo(x, y);
		
		return path;
	}
	

	/**
	 * Calculates if a given line hits a triangle represented by three points.
	 * 
	 * @param origin
	 * @param dir
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param nearpnt receives the intersection point
	 */
	public static boolean IntersectionOfLineAndTriangle(Point3f origin,
			Vector3f dir, Point3f p1,
			Point3f p2, Point3f p3, Point3f nearpnt)
	{
		
		// Find vectors for two edges sharing vertex 0
		Vector3f _edgeU = new Vector3f(
				p2.x - p1.x,
				p2.y - p1.y,
				p2.z - p1.z);
		Vector3f _edgeV = new Vector3f(
				p3.x - p1.x,
				p3.y - p1.y,
				p3.z - p1.z);
		
		
		Vector3f pvec = new Vector3f();

		// Begin calculating determinant - also used to calculate U parameter
		pvec.cross(dir, _edgeV);
		
		// inverse of the determinant
		float det = 1 / pvec.dot(_edgeU);
		
		Vector3f tvec = new Vector3f(origin.x - p1.x, origin.y - p1.y, origin.z - p1.z);

		// Calculate U parameter and test bound
		float u = det * tvec.dot(pvec);

		if (u < 0.0 || u > 1.0)
			return false;

		// Prepare to test V parameter
		Vector3f qvec = new Vector3f();
		qvec.cross(tvec, _edgeU);

		// Calculate V parameter and test bound
		float v = det * dir.dot(qvec);

		if (v < 0.0 || u + v > 1.0)
			return false;

		// Calculate t, ray intersects triangle
		float t = det * _edgeV.dot(qvec);
		// Substitute parameter into parametric equation of line
		nearpnt.x = origin.x + t * dir.x;
		nearpnt.y = origin.y + t * dir.y;
		nearpnt.z = origin.z + t * dir.z;
		
		// t is not range-checked, so the point may lie on either side of origin along the line.
		return true;
	}

	
	/**
	 * Calculates if two 3D cylinders intersect. The test is done in both directions.
	 * 
	 * @param startA
	 * @param endA
	 * @param radiusA
	 * @param startB
	 * @param endB
	 * @param radiusB
	 * @param tcheck
	 * @return Implant collision was found
	 */
	public static boolean testCylinderToCylinderCollision(
			Point3d startA, Point3d endA, double radiusA,
			Point3d startB, Point3d endB, double radiusB, double tcheck)
	{
		// avoid bias when one radius is smaller than the other
		if (testCylinderToCylinderCollision(
				startA, endA, radiusA, 
				startB, endB, radiusB, tcheck, DEFAULT_CHECKPOINTS_CYL))
		{
			return true;
		}
		else
		{

			return testCylinderToCylinderCollision(
					startB, endB, radiusB, 
					startA, endA, radiusA, tcheck, DEFAULT_CHECKPOINTS_CYL);
		}
	}
	
	/**
	 * Returns the smallest distance from the spline points to the cylinder end
	 * point, minus the cylinder radius.
	 */
	public static double distanceBetweenSplineAndCylinder(Point3d start, Point3d end, double radius,
			Point3d[] spline)
	{
		// An empty spline returns 0 - radius.
		double minDist = 0.0;
		boolean first = true;
		for (Point3d pnt : spline)
		{
			if (first)
			{
				minDist = pnt.distance(end);
				first = false;
			}
			else
			{
				double distance = pnt.distance(end);
				if (distance < minDist)
				{
					minDist = distance;
				}
			}
		}
		return minDist - radius;
	}
	
	// tries to find smallest distance between chosen points of cylinder A and B
	// to determine if they collide
	private static boolean testCylinderToCylinderCollision(
			Point3d startA, Point3d endA, double radiusA,
			Point3d startB, Point3d endB, double radiusB,
			double tcheck, int checkpoints)
	{
		double radiusSum = radiusA + radiusB;
		
		double dxA = endA.x - startA.x;
		double dyA = endA.y - startA.y;
		double dzA = endA.z - startA.z;
		
		double dxB = endB.x - startB.x;
		double dyB = endB.y - startB.y;
		double dzB = endB.z - startB.z;

		Point3d p1A = new Point3d(startA.x + dxA/2, startA.y + dyA/2, startA.z + dzA/2);
		Point3d p1B = new Point3d(startB.x + dxB/2, startB.y + dyB/2, startB.z + dzB/2);
		
		double lenA = distBetweenPoints(startA, endA);
		double lenB = distBetweenPoints(startB, endB);
		
		// The smallest distance between the start, middle and end points
		double minDist = distBetweenPoints(startA, startB);
		if (distBetweenPoints(startA, p1B) < minDist) minDist = distBetweenPoints(startA, p1B);
		if (distBetweenPoints(startA, endB) < minDist) minDist = distBetweenPoints(startA, endB);		
		
		if (distBetweenPoints(p1A, startB) < minDist) minDist = distBetweenPoints(p1A, startB);
		if (distBetweenPoints(p1A, p1B) < minDist) minDist = distBetweenPoints(p1A, p1B);
		if (distBetweenPoints(p1A, endB) < minDist) minDist = distBetweenPoints(p1A, endB);

		if (distBetweenPoints(endA, startB) < minDist) minDist = distBetweenPoints(endA, startB);
		if (distBetweenPoints(endA, p1B) < minDist) minDist = distBetweenPoints(endA, p1B);
		if (distBetweenPoints(endA, endB) < minDist) minDist = distBetweenPoints(endA, endB);
		

		// if even the smallest distance minus the radii is over both lengths
		if (minDist - radiusSum > Math.max(lenA, lenB)) return false;
		
		int reta = determineCylHeadPlateCrossings(startA, endA, radiusA, startB, endB, radiusB);
		if (reta == 0) return false; // no possibility to collide
		
		if (reta == 2) return true; // collision detected
		
		// Go to other direction
		int retb = determineCylHeadPlateCrossings(startB, endB, radiusB, startA, endA, radiusA);
		if (retb == 0) return false; // no possibility to collide
		
		if (retb == 2) return true; // collision detected
		
		// calculate points along the axis of cylinder B
		double kx = (dxB / checkpoints);
		double ky = (dyB / checkpoints);
		double kz = (dzB / checkpoints);
				
		Point3d[] pntsB = new Point3d[checkpoints];
		for (int i=0 ; i<checkpoints ; i++)
		{
			pntsB[i] = new Point3d(startB.x + kx*i, startB.y + ky*i, startB.z + kz*i);
		}
	
		pntsB[0] = startB;
		pntsB[pntsB.length-1] = endB;
		
		Vector3d dirB = new Vector3d(endB.x - startB.x, endB.y - startB.y, endB.z - startB.z);
		Vector3d dirB2End = new Vector3d(startB.x - endB.x, startB.y - endB.y, startB.z - endB.z);
		dirB.normalize();
		dirB2End.normalize();
		
		return testCylinderToObjectCollision(startA, endA, radiusA, radiusB, pntsB, checkpoints, dirB, 
				startB, dirB2End, endB, tcheck);
	}

	/**
	 * Checks if any of the cylinder head plate points lies between the head planes
	 * of the opposite cylinder.
	 *  
	 * @return 0 if no such point was found, otherwise 1
	 */
	private static int determineCylHeadPlateCrossings(
			Point3d startA, Point3d endA, double radiusA,
			Point3d startB, Point3d endB, double radiusB)
	{
		Vector3d dirA = new Vector3d(endA.x - startA.x, endA.y - startA.y, endA.z - startA.z);
		Vector3d dirA2End = new Vector3d(startA.x - endA.x, startA.y - endA.y, startA.z - endA.z);
		dirA.normalize();
		dirA2End.normalize();
		
		Vector3d dirB = new Vector3d(endB.x - startB.x, endB.y - startB.y, endB.z - startB.z);
		Vector3d dirB2End = new Vector3d(startB.x - endB.x, startB.y - endB.y, startB.z - endB.z);
		dirB.normalize();
		dirB2End.normalize();
		
		// A cylinder
		Point3d[] platesA = getCylinderHeadPlatePoints(startA, endA, radiusA, false);
		Point3d[] platesARev = getCylinderHeadPlatePoints(endA, startA, radiusA, false);
		
		// B cylinder
		Point3d[] platesB = getCylinderHeadPlatePoints(startB, endB, radiusB, false);
		Point3d[] platesBRev = getCylinderHeadPlatePoints(endB, startB, radiusB, false);
		
		// A plates inside B
		boolean foundA = checkAreBetweenCylinderHeadPlanes(dirB, startB, dirB2End, endB, platesA);
		boolean foundB = checkAreBetweenCylinderHeadPlanes(dirB, startB, dirB2End, endB, platesARev);
		
		// B plates inside A
		boolean foundA2 = checkAreBetweenCylinderHeadPlanes(dirA, startA, dirA2End, endA, platesB);
		boolean foundB2 = checkAreBetweenCylinderHeadPlanes(dirA, startA, dirA2End, endA, platesBRev);
		
		if (!foundA2 && !foundB2 && !foundA && !foundB)
		{
			return 0; // No need to test more...
		}
		
		return 1;
	}
	
	
	/**
	 * Calculates 3D points of a circle that is placed at p1 and oriented by the direction p2 -> p1.
	 * @param p1
	 * @param p2
	 * @param halfDist radius of the circle
	 * @param vertical negates the rotation angles
	 * @return
	 */
	private static Point3d[] getCylinderHeadPlatePoints(
			Point3d p1, Point3d p2, double halfDist, boolean vertical)
	{
		
		Vector3d mLongTvec = new Vector3d(0d, 1d, 0d);

		Vector3d dir = new Vector3d(p1.x - p2.x, p1.y - p2.y, p1.z - p2.z);
		dir.normalize();
		
		// direction only along one axis
		boolean onlyZ = (dir.getZ() != 0.0 &&
							dir.getX() == 0.0 && 
							dir.getY() == 0.0);

		// These are exact zero comparisons. Only a direction lying exactly on the z or x axis
		// skips the matching tilt.
		boolean onlyX = (dir.getZ() == 0.0 &&
				dir.getX() != 0.0 && 
				dir.getY() == 0.0);
		
		Vector3d dirNoX = new Vector3d(dir);
		dirNoX.setX(0.0);
		double angle0X = dirNoX.angle(mLongTvec);

		Vector3d dirNoZ = new Vector3d(dir);
		dirNoZ.setZ(0.0);
		double angle0Z = dirNoZ.angle(mLongTvec);
		
		Matrix3d dummyRot = new Matrix3d();
		dummyRot.setIdentity();  
		
		// 180 steps of 2 degrees give 181 points. Each point is rotated before it is stored, so
		// point 0 is at 2 degrees and point 180 at 362 degrees. The first and last points
		// coincide.
		int maxDegrees = 180;

		double kulma = 360.0/maxDegrees;
		
		double k = kulma * Math.PI / 180; // step in radians
		Point3d points[] = new Point3d[maxDegrees+1];

		Point3d origin = new Point3d(0, 0, 0);
		Vector3d origin2Dot = new Vector3d(halfDist, 0, 0);

		for (int i=0 ; i<=maxDegrees ; i+=1)
		{
			dummyRot.rotY(k);
			dummyRot.transform(origin2Dot);
			
			points[i] = new Point3d(origin2Dot);
		}
		
		if (!onlyZ)
		{
			turnInclination2(origin, points, angle0Z, false, false, true, vertical);
		}
		
		if (!onlyX)
		{
			turnInclination2(origin, points, angle0X, true, false, false, vertical);
		}
		
		transferPoint3dArray(origin, points, p1.x, p1.y, p1.z);
		
		return points;
	}

	private static double getAngleInXZplane(Vector3d a, Vector3d b)
	{
		return a.angle(new Vector3d(b.x, a.y, b.z));
	}
	
	/**
	 * rotX, rotY and rotZ each replace the whole matrix, so when several flags are set only the
	 * last one applies.
	 */
	private static void turnInclination2(Point3d scalarOrigin,
			Point3d[] pointarray, double angle, boolean x, boolean y, boolean z, boolean switchAngles)
	{
		Matrix3d transferMX = new Matrix3d();
		transferMX.setIdentity();
		
		if (x) transferMX.rotX(switchAngles? -angle : angle);
		if (y) transferMX.rotY(switchAngles? -angle : angle);
		if (z) transferMX.rotZ(switchAngles? -angle : angle);
		
		// The origin is rotated together with the points, so the later translation keeps them in
		// step.
		transferMX.transform(scalarOrigin);

	    for (Point3d point: pointarray) 
	    {
	    	transferMX.transform(point);
	    }
	}

	/**
	 * Moves the given origin and the points in the input array by the given offset.
	 * 
	 * @param p0
	 * @param pointarray
	 */
	private static void transferPoint3dArray(Point3d p0,
			Point3d[] pointarray, double x, double y, double z)
	{
		Matrix4d transferMX = new Matrix4d();

		transferMX.setIdentity();

		Vector3d vec = new Vector3d(x ,y, z);
		transferMX.setTranslation(vec);
		
		transferMX.transform(p0);
		
		for (Point3d point : pointarray)
		{
			transferMX.transform(point);
		}
	}

	/**
	 * Tells if the given direction vector points to the same side as the plane normal.
	 * @param plane
	 * @param vec
	 * @return
	 */
	private static boolean determineWhichSideOfPlanePointIs(Vector3d plane, Vector3d vec)
	{
		return plane.dot(vec) >= 0.0;
	}

	
	/**
	 * Tells if a given set of points has collisions with the cylinder A.
	 * 
	 * @return true if collision detected
	 */
	public static boolean testCylinderToObjectCollision(
			Point3d startA, Point3d endA, double radiusA, double radiusB, 
			Point3d[] pntsB, double tcheck)
	{
		// Without B's axis end points, every head-plane check on B returns false. That skips the
		// axis test and the start, middle and end checks, leaving only the per-point loop.
		return testCylinderToObjectCollision(
				startA, endA, radiusA, radiusB, pntsB, DEFAULT_CHECKPOINTS_NER,
				null, null, null, null, tcheck);
	}
	
	
	/**
	 * Tells if a given set of points (center points of cylinder B) has collisions
	 * with cylinder A.
	 * 
	 * @return true if collision detected
	 */
	private static boolean testCylinderToObjectCollision(
			Point3d startA, Point3d endA, double radiusA, double radiusB, Point3d[] pntsB, int checkpoints,
			Vector3d dirB, Point3d tStartB, Vector3d dirB2End, Point3d tEndB, double tcheck)
	{
		Vector3d dirA = new Vector3d(endA.x - startA.x, endA.y - startA.y, endA.z - startA.z);
		Vector3d dirA2End = new Vector3d(startA.x - endA.x, startA.y - endA.y, startA.z - endA.z);
		dirA.normalize();
		dirA2End.normalize();

		boolean nearlyInside = false;
		
		// shortest distance between the cylinder axes
		Point3d[] pa = getshortestVectorBetweenLines(startA, endA, tStartB, tEndB);
		
		// pa is null when either axis has no length or the axes are parallel; the axis-to-axis
		// test is then skipped. It is also null when B's end points are not given.
		if (pa != null && pa.length > 1)
		{
			double new_dist = distBetweenPoints(pa[0], pa[1]);
			double minRadius = Math.min(radiusA, radiusB);
			
			boolean sideA = checkIsBetweenCylinderHeadPlanes(dirA, startA, dirA2End, endA, pa[0]);
			boolean sideB = checkIsBetweenCylinderHeadPlanes(dirB, tStartB, dirB2End, tEndB, pa[1]);
			
			// The closest points lie on the infinite axis lines. They count only when each lies
			// between its own cylinder's head planes.
			if (sideA && sideB)
			{
				if (new_dist < radiusA + radiusB) 
				{
					System.out.println("collision found by vector comparison: " + new_dist);
					return true;
				}
				
				if (new_dist < minRadius)
				{
					nearlyInside = true;
				}
			}
		}

		double radiusBFinal = radiusB;
		if (dirB != null && nearlyInside)
		{
			// The widened radius is rB / cos(angle between axes), capped at rB * sqrt(2). Example:
			// at 60 degrees it would be 2 * rB and is capped to 1.414 * rB; at 45 degrees it
			// equals the cap. abs covers angles over 90 degrees, where the cosine is negative.
			double radMax = Math.sqrt(Math.pow(radiusB, 2) + Math.pow(radiusB, 2));
			radiusBFinal = radiusB / Math.cos(dirB.angle(dirA));
			System.out.println("radius2Final:" + radiusBFinal + " radMax:" + radMax);
			if (radiusBFinal < 0.0)
			{
				radiusBFinal = Math.abs(radiusBFinal);
			}
			if (radiusBFinal > radMax)
			{
				radiusBFinal = radMax;
			}
		}
		
		double new_dist = radiusA + radiusBFinal;
		
		// At least 1,000,000, so it acts as a "far away" start value for every minimum search
		// below.
		double startDist = Math.max(1000000.0, distBetweenPoints(startA, pntsB[0]));
		
		double dxA = endA.x - startA.x;
		double dyA = endA.y - startA.y;
		double dzA = endA.z - startA.z;
		
		Point3d middlePnt = new Point3d(startA.x + dxA/2, startA.y + dyA/2, startA.z + dzA/2);
		
		double mindist = startDist;
		double lenOpposA = distBetweenPoints(startA, endA);
		
		// Check the middle, start and end points of A that are inside cylinder B
		if (checkIsBetweenCylinderHeadPlanes(dirB, tStartB, dirB2End, tEndB, middlePnt))
		{
			// A safety distance of 0.0 makes the search stop as soon as a sampled point lies
			// within the radius sum.
			double tcheckmindist = optimizedDistBetweenPointAndPoints(middlePnt, pntsB, startDist, new_dist, 0.0, dirA, startA, dirA2End, endA);

			if (mindist > tcheckmindist) mindist = tcheckmindist;
			if (!(mindist-new_dist > lenOpposA) && mindist-new_dist <= 0.0) return true;
		}
		
		if (checkIsBetweenCylinderHeadPlanes(dirB, tStartB, dirB2End, tEndB, startA))
		{
			double tcheckmindistD = optimizedDistBetweenPointAndPoints(startA, pntsB, startDist, new_dist, 0.0, dirA, startA, dirA2End, endA);
			if (mindist > tcheckmindistD) mindist = tcheckmindistD;
			if (!(mindist-new_dist > lenOpposA) && mindist-new_dist <= 0.0) return true;
		}
		
		if (checkIsBetweenCylinderHeadPlanes(dirB, tStartB, dirB2End, tEndB, endA))
		{
			double tcheckmindistE = optimizedDistBetweenPointAndPoints(endA, pntsB, startDist, new_dist, 0.0, dirA, startA, dirA2End, endA);
			if (mindist > tcheckmindistE) mindist = tcheckmindistE;
			if (!(mindist-new_dist > lenOpposA) && mindist-new_dist <= 0.0) return true;
		}

		System.out.println("RES 2: continue testing the proximity... dist:" + mindist + " rsum:" + new_dist + " length:" +lenOpposA );

		// Inner points along the axis of cylinder A
		double kx = dxA / checkpoints;
		double ky = dyA / checkpoints;
		double kz = dzA / checkpoints;
		
		double shortestDist = startDist;
		boolean colScore = false;
		
		ArrayList<Point3d> pointList = new ArrayList<Point3d>();
		for (int i = 1 ; i < checkpoints - 1 ; i++)
		{
			pointList.add(new Point3d(startA.x + kx*i, startA.y + ky*i, startA.z + kz*i));
		}
		
		Point3d[] pntsA = new Point3d[pointList.size()];
		for (int i = 0 ; i < pointList.size() ; i++)
		{
			pntsA[i] = pointList.get(i);
		}

		// n counts only points outside A's head planes and is used only in the log output.
		int n = 0;
		for (Point3d pntOfcyl : pntsB)
		{
			if (checkIsBetweenCylinderHeadPlanes(dirA, startA, dirA2End, endA, pntOfcyl)) 
			{
				double tcheckmindistB = optimizedDistBetweenPointAndPoints(pntOfcyl, pntsA, startDist, new_dist, 0.0, dirB, tStartB, dirB2End, tEndB);
				
				if (shortestDist > tcheckmindistB) shortestDist = tcheckmindistB;
				
				if (shortestDist-new_dist <= 0.0) 
				{
					System.out.println("RES 3b1: overlapping safety area found, n " + n + " out of " + checkpoints
							+ " shortestDist:" + shortestDist);
					colScore = true;
					break;
				}
			}
			else
			{
				// colScore is reassigned for each point outside A's head planes. Every true result
				// breaks out at once, so the loop ends with true only on a hit.
				colScore = detectCollisionOfPointAndCylHeadPlates(
						dirA, startA, dirA2End, endA, pntOfcyl, radiusA, radiusB);
				
				if (colScore)
				{
					System.out.println("RES 3b2: overlapping safety area found, n " + n + " out of " + checkpoints);
					break;
				}
				n++;
			}
		}
		
		System.out.println("RES 4: overlapping safety area found:" + colScore + ", shortestDist:" + shortestDist + " radiusSum:" + new_dist);
		
		return colScore;
	}

	
	private static boolean detectCollisionOfPointAndCylHeadPlates(
			Vector3d dirA, Point3d startA, Vector3d dirA2End,
			Point3d endA, Point3d pointOfB, double radiusA, double radiusB)
	{
		Vector3d dirPointIn = new Vector3d(pointOfB.x - startA.x, pointOfB.y - startA.y, pointOfB.z - startA.z);
		dirPointIn.normalize();
		
		boolean isFrontOfA = determineWhichSideOfPlanePointIs(dirA, dirPointIn);

		Vector3d dirPointOut = new Vector3d(pointOfB.x - endA.x, pointOfB.y - endA.y, pointOfB.z - endA.z);
		dirPointOut.normalize();
		
		boolean isFrontOfAOnOutSide = determineWhichSideOfPlanePointIs(dirA2End, dirPointOut);
	
		boolean collisionFound = false;
		
		double beta = 0.0;
		double alfa = 1000.0;
		
		if (!isFrontOfA)
		{
			// point is located beyond the start plate of A
			beta = dirA.angle(dirPointIn);
			alfa = distBetweenPoints(startA, pointOfB);
		}
		else if (!isFrontOfAOnOutSide)
		{
			// point is located beyond the end plate of A
			beta = dirA2End.angle(dirPointOut);
			alfa = distBetweenPoints(endA, pointOfB);
		}
		
		// alfa stays at 1000 when the point lies between both head planes; that case is not
		// handled here.
		if (alfa < 1000)
		{
			// The point lies behind a head plane, so beta is over 90 degrees and gamma = beta - 90
			// degrees. Example: beta 120 degrees gives gamma 30 degrees, r1dro = 2 * rB and r1u is
			// about 1.155 * alfa. The 1 degree floor keeps sin(gamma) away from zero.
			double gamma = Math.PI/2d - (Math.PI - beta);
			
			double lowest = Math.PI/180d; // one degree
			if (gamma < lowest)
				gamma = lowest;

			double r1dro = (radiusB / Math.sin(gamma));
			double r1u = alfa/Math.cos(gamma);
			if (alfa < r1dro && r1u <= (radiusA + radiusB) )
			{
				collisionFound = true;
			}
		}
		
		return collisionFound;
	}
	
	/**
	 * Tells if any of the given points lies between the two planes. 
	 * 
	 * @param dirStart
	 * @param pS
	 * @param dirEnd
	 * @param pE
	 * @param ppl
	 * @return
	 */
	private static boolean checkAreBetweenCylinderHeadPlanes(
			Vector3d dirStart, Point3d pS, Vector3d dirEnd, Point3d pE, Point3d[] ppl)
	{
		boolean res = false;
		
		for (Point3d pntOfcyl : ppl)
		{
			if (checkIsBetweenCylinderHeadPlanes(dirStart, pS, dirEnd, pE, pntOfcyl)) return true;
		}
		
		return res;
	}


	/**
	 * Tells if a given point is situated between two given planes that are defined
	 * by their point and direction
	 * 
	 * @return <b>true</b> if point is within both limits of the two planes
	 */
	private static boolean checkIsBetweenCylinderHeadPlanes(
			Vector3d dirStart, Point3d pS, Vector3d dirEnd, Point3d pE, Point3d pnt)
	{
		if (dirStart == null || pS == null || 
				dirEnd == null || pE == null) return false;
		
		Vector3d curPnt = new Vector3d(pnt.x-pS.x, pnt.y-pS.y, pnt.z-pS.z);
		curPnt.normalize();
		boolean planeA = determineWhichSideOfPlanePointIs(dirStart, curPnt);
		
		Vector3d curPntE = new Vector3d(pnt.x-pE.x, pnt.y-pE.y, pnt.z-pE.z);
		curPntE.normalize();
		boolean planeB = determineWhichSideOfPlanePointIs(dirEnd, curPntE);
		
		return planeA && planeB;
	}
	
	
	/**
	 * Returns the smallest distance from pointOfA to the points pntsB (limited by cr_dist).
	 * When the planes are given, only points between them are considered.
	 * The points are checked in interleaved passes; the search stops when the
	 * distance minus r_dist drops to safetycheckDist.
	 */
	private static double optimizedDistBetweenPointAndPoints(Point3d pointOfA, Point3d[] pntsB, 
							double cr_dist, double r_dist, double safetycheckDist, 
							Vector3d dirB, Point3d p1B, Vector3d dirB2Start, Point3d p2B)
	{	
		double dist = cr_dist;
		// The points are visited in cratio interleaved passes, so an early stop can happen after a
		// spread-out subset. Example: with 50 points, cratio is 5 and pass 0 visits 0, 5, 10, ...
		// 45. With fewer than 10 points cratio is 0 and cr_dist is returned unchanged.
		int cratio = pntsB.length / 10;
		
		for (int i=0 ; i<cratio ; i++)
		{
			for (int n=i ; n<pntsB.length ; n+=cratio)
			{
				// Points outside the planes keep cr_dist, so they can never become the minimum.
				double curDist = cr_dist;
				Point3d pntOfcyl = pntsB[n];
				
				if (dirB != null && p1B != null && dirB2Start != null && p2B != null)
				{
					if (checkIsBetweenCylinderHeadPlanes(dirB, p1B, dirB2Start, p2B, pntOfcyl))
					{
						curDist = distBetweenPoints(pointOfA, pntOfcyl);
					}
				}
				else
				{
					curDist = distBetweenPoints(pointOfA, pntOfcyl);
				}
				
				if (dist > curDist) 
				{
					dist = curDist;
				}
			}// inner for
			
			// Passing -1 or less for safetycheckDist disables the early exit.
			if (safetycheckDist > -1.0 && dist - r_dist <= safetycheckDist)
			{
				System.out.println("RES 3a: overlapping safety area found (i " + i + " / " + cratio + ") : " + dist);
				break;
			}
		}

		return dist;
	}
	
	private static double distBetweenPoints(Point3d a, Point3d b)
	{
		return Math.sqrt(
			      Math.pow(b.x-a.x, 2.0) 
			    + Math.pow(b.y-a.y, 2.0) 
			    + Math.pow(b.z-a.z, 2.0));
	}
	
	public static double distBetweenPoints(
			double x1, double y1, double z1,
			double x2, double y2, double z2)
	{
		return Math.sqrt(
			      Math.pow(x2-x1, 2.0) 
			    + Math.pow(y2-y1, 2.0) 
			    + Math.pow(z2-z1, 2.0));
	}
	
	/**
	 * Calculates the closest points between the lines p1-p2 and p3-p4.
	 * 
	 * @return the closest point on line p1-p2 and on line p3-p4, or null
	 */
	private static Point3d[] getshortestVectorBetweenLines(Point3d p1, Point3d p2, Point3d p3,
			Point3d p4)
	{
		if (p1 == null || p2 == null || p3 == null || p4 == null)
		{
			return null;
		}
		
		Point3d pa = new Point3d();
		Point3d pb = new Point3d();
		Vector3d p13 = new Vector3d(p1.x - p3.x, p1.y - p3.y, p1.z - p3.z);
		Vector3d p43 = new Vector3d(p4.x - p3.x, p4.y - p3.y, p4.z - p3.z);
		if (p43.length() < 1e-06)
		{
			System.out.println("p43.length() < EPSILON");
			return null;
		}
		Vector3d p21 = new Vector3d(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
		if (p21.length() < 1e-06)
		{
			System.out.println("p21.length() < EPSILON");
			return null;
		}
		
		double d1343 = p13.x * p43.x + p13.y * p43.y + p13.z * p43.z;
		double d4321 = p43.x * p21.x + p43.y * p21.y + p43.z * p21.z;
		double d1321 = p13.x * p21.x + p13.y * p21.y + p13.z * p21.z;
		double d4343 = p43.x * p43.x + p43.y * p43.y + p43.z * p43.z;
		double denom = (p21.x * p21.x + p21.y * p21.y + p21.z * p21.z) * d4343 - d4321 * d4321;
		if (Math.abs(denom) < 1e-06)
		{
			return null; // parallel lines
		}
		
		// The parameters are not limited to 0..1, so the closest points may lie beyond the segment
		// ends. Callers check the head planes for this.
		double mua = (d1343 * d4321 - d1321 * d4343) / denom;
		double mub = (d1343 + d4321 * mua) / d4343;
		
		// The results are rounded to float precision.
		pa.x = (float) (p1.x + mua * p21.x);
		pa.y = (float) (p1.y + mua * p21.y);
		pa.z = (float) (p1.z + mua * p21.z);
		pb.x = (float) (p3.x + mub * p43.x);
		pb.y = (float) (p3.y + mub * p43.y);
		pb.z = (float) (p3.z + mub * p43.z);
		
		return new Point3d[] {pa, pb};
	}
	
	/**
	 * Returns two unit vectors perpendicular to the line, the unit direction of the
	 * line and the line start (or middle) point.
	 * 
	 * @param start
	 * @param end
	 * @param middle if true the returned position is the middle of the line
	 * @return {perpendicular1, perpendicular2, direction, position}
	 */
	public static Vector3d[] getOrientationFromLine(Point3d start, Point3d end, boolean middle)
	{
		Vector3d pos;
		
		if (middle)
			pos = new Vector3d(start.x + 0.5*(end.x-start.x), start.y + 0.5*(end.y-start.y), start.z + 0.5*(end.z-start.z));
		else
			pos = new Vector3d(start.x, start.y, start.z);
		
		Vector3d dir = new Vector3d(end.x - start.x, end.y - start.y, end.z - start.z);
		dir.normalize();
		
		// helper vector that is not parallel to the direction
		Vector3d helper = new Vector3d(dir.y + 1.0, dir.z + 1.0, dir.x + 3.0);
		helper.normalize();
		
		Vector3d perp1 = new Vector3d();
		Vector3d perp2 = new Vector3d();
		perp1.cross(helper, dir);
		perp1.normalize();
		perp2.cross(dir, perp1);
		perp2.normalize();
		
		return new Vector3d[] {perp1, perp2, dir, pos};
	}
	
	/**
	 * Creates a line of given length centered at the first point and directed
	 * towards the second point, scaled to screen coordinates.
	 */
	public static Point[] createLine(Vec3[] pnts, double scale, double length)
	{
		// Only x and y are used for screen points. Example: center (10, 0), second point (20, 0),
		// length 4 and scale 2 give (16, 0) to (24, 0).
		Vec3 center = pnts[0];
		Vec3 dir = pnts[1].sub(center);
		Vec3 unit = dir.scale(1.0 / dir.len());
		Vec3 startPnt = center.add(unit.scale(-0.5 * length));
		Point p0 = new Point((int) (startPnt.x * scale), (int) (startPnt.y * scale));
		Vec3 endPnt = startPnt.add(unit.scale(length));
		Point p1 = new Point((int) (endPnt.x * scale), (int) (endPnt.y * scale));
		
		Point[] points = new Point[2];
		points[0] = p0;
		points[1] = p1;
		return points;
	}
	
	/**
	 * Creates a line of given length centered at the first point and directed
	 * along the normal of the plane given by the three points, scaled to screen coordinates.
	 */
	public static Point[] createNormalLine(Vec3[] pnts, double scale, double length)
	{
		Vec3 center = pnts[0];
		Vec3 dirW = pnts[1].sub(center);
		Vec3 unitW = dirW.scale(1.0 / dirW.len());
		Vec3 dirH = pnts[2].sub(center);
		Vec3 unitH = dirH.scale(1.0 / dirH.len());
		
		// A normal along z makes both screen end points equal.
		double nx = unitW.y * unitH.z - unitW.z * unitH.y;
		double ny = unitW.z * unitH.x - unitW.x * unitH.z;
		double nz = unitW.x * unitH.y - unitW.y * unitH.x;
		Vec3 normal = new Vec3(nx, ny, nz);
		Vec3 unitN = normal.scale(1.0 / normal.len());
		
		Vec3 startPnt = center.add(unitN.scale(-0.5 * length));
		Point p0 = new Point((int) (startPnt.x * scale), (int) (startPnt.y * scale));
		Vec3 endPnt = startPnt.add(unitN.scale(length));
		Point p1 = new Point((int) (endPnt.x * scale), (int) (endPnt.y * scale));
		
		Point[] points = new Point[2];
		points[0] = p0;
		points[1] = p1;
		return points;
	}
	
	/**
	 * Converts a cross section point set into the origin and unit vectors of the plane.
	 * 
	 * @return {origin, unitW, unitH, normal}
	 */
	public static Vec3[] convertCrossSecPointSetToUnitVec3Set(Vec3[] pnts, boolean reverse)
	{
		Vec3 origin = pnts[0];
		Vec3 second = pnts[1];
		Vec3 dirW;
		
		// Reversing W also flips the normal.
		if (reverse)
			dirW = origin.sub(second);
		else
			dirW = second.sub(origin);
		
		Vec3 unitW = dirW.normalize();
		Vec3 unitH = pnts[2].sub(origin).normalize();
		
		double nx = unitW.y * unitH.z - unitW.z * unitH.y;
		double ny = unitW.z * unitH.x - unitW.x * unitH.z;
		double nz = unitW.x * unitH.y - unitW.y * unitH.x;
		Vec3 normal = new Vec3(nx, ny, nz);
		normal.normalize();
		
		return new Vec3[] {origin, unitW, unitH, normal};
	}
	
	/**
	 * Returns the transform from plane coordinates into world coordinates.
	 */
	public static Matrix4d getPlaneInWorldTfx(Vec3 origin, Vec3 dirW, Vec3 dirH)
	{
		// Columns hold the axes and the last column holds origin. zAxis has length |W| * |H| *
		// sin(angle), so the inverse scales plane coordinates unless W and H are orthonormal.
		Vector3d xAxis = new Vector3d();
		xAxis.x = dirW.x;
		xAxis.y = dirW.y;
		xAxis.z = dirW.z;
		
		Vector3d yAxis = new Vector3d();
		yAxis.x = dirH.x;
		yAxis.y = dirH.y;
		yAxis.z = dirH.z;
		
		Vector3d zAxis = new Vector3d();
		zAxis.cross(xAxis, yAxis);
		
		Matrix4d tfx = new Matrix4d();
		tfx.setIdentity();
		tfx.m00 = xAxis.x;
		tfx.m10 = xAxis.y;
		tfx.m20 = xAxis.z;
		tfx.m01 = yAxis.x;
		tfx.m11 = yAxis.y;
		tfx.m21 = yAxis.z;
		tfx.m02 = zAxis.x;
		tfx.m12 = zAxis.y;
		tfx.m22 = zAxis.z;
		tfx.m03 = origin.x;
		tfx.m13 = origin.y;
		tfx.m23 = origin.z;
		
		return tfx;
	}
	
	/**
	 * Calculates the outline of the intersection of a plane and a cylinder.
	 * 
	 * @param origin corner of the plane
	 * @param dirW direction of positive x in plane
	 * @param dirH direction of positive y in plane
	 * @param width
	 * @param yStart offset added to the y coordinates
	 * @param yEnd
	 * @param cylStart
	 * @param cylEnd
	 * @param radius
	 * @param debug prints the calculated points
	 * @return outline points in plane coordinates, empty if none is inside the area
	 */
	public static Vector<Point2d> intersectionOfPlaneAndCylinder(Vec3 origin, Vec3 dirW, Vec3 dirH, int width,
			int yStart, int yEnd, Point3d cylStart, Point3d cylEnd, double radius, boolean debug)
	{
		Vector<Point2d> result = new Vector<Point2d>();
		
		Vector3d dirWd = new Vector3d(dirW.x, dirW.y, dirW.z);
		Vector3d dirHd = new Vector3d(dirH.x, dirH.y, dirH.z);
		Vector3d originD = new Vector3d(origin.x, origin.y, origin.z);
		int height = yEnd - yStart;
		
		Vector3d normal = new Vector3d();
		normal.cross(dirWd, dirHd);
		normal.normalize();
		
		double startDist = pointPlaneDistance(cylStart, normal, originD);
		double endDist = pointPlaneDistance(cylEnd, normal, originD);
		
		// The whole cylinder is on one side of the plane
		if (startDist > 0.0 && endDist > 0.0 && startDist > radius && endDist > radius)
		{
			return result;
		}
		if (startDist < 0.0 && endDist < 0.0 && startDist < -radius && endDist < -radius)
		{
			return result;
		}
		
		Vector<Vector<Point3d>> strips = new Vector<Vector<Point3d>>();
		strips.add(new Vector<Point3d>());
		strips.add(new Vector<Point3d>());
		strips.add(new Vector<Point3d>());
		Vector<Point3d> current = strips.firstElement();
		
		Vector3d[] orientation = getOrientationFromLine(cylStart, cylEnd, false);
		double planeDot = normal.dot(originD);
		
		Matrix4d worldToPlane = getPlaneInWorldTfx(origin, dirW, dirH);
		worldToPlane.invert();
		
		Point3d startInPlane = getPointProjectionToPlane(cylStart, originD, normal);
		Point3d endInPlane = getPointProjectionToPlane(cylEnd, originD, normal);
		worldToPlane.transform(startInPlane);
		worldToPlane.transform(endInPlane);
		
		Vector2d slope = new Vector2d(endInPlane.x - startInPlane.x, endInPlane.y - startInPlane.y);
		
		if (debug)
		{
			System.err.println("pnt1InPlane " + startInPlane + " pnt2InPlane " + endInPlane + " k " + slope);
		}
		
		// Walk around the cylinder surface
		int steps = (int) (4.0 * Math.PI * radius + 0.5);
		AxisAngle4d rotation = new AxisAngle4d(orientation[2], 2.0 * Math.PI / steps);
		Transform3D rotTfx = new Transform3D();
		rotTfx.setRotation(rotation);
		
		Vector3d radial = orientation[0];
		radial.scale(radius);
		
		float prevDotTop = 0.0F;
		float prevDotBottom = 0.0F;
		boolean first = true;
		Vector3d edge = new Vector3d();
		
		// The loop rotates the radial vector before using it, so sample i sits at (i+1) steps.
		// With steps + 1 passes the last sample lands one step past a full turn, on the same angle
		// as the first. This lets the crossing between the last and first samples be detected.
		for (int i = 0; i < steps + 1; i++)
		{
			rotTfx.transform(radial);
			
			Vector3d top = new Vector3d(cylStart);
			top.add(radial);
			Vector3d bottom = new Vector3d(cylEnd);
			bottom.add(radial);
			
			Vector3d toTop = new Vector3d();
			// The sign of the normal's dot product with the direction to the plane origin tells
			// the side. Zero counts as non-negative.
			toTop.sub(originD, top);
			toTop.normalize();
			float dotTop = (float) normal.dot(toTop);
			
			Vector3d toBottom = new Vector3d();
			toBottom.sub(originD, bottom);
			toBottom.normalize();
			float dotBottom = (float) normal.dot(toBottom);
			
			Point3d upper = null;
			Point3d middle = null;
			Point3d lower = null;
			
			// The surface line from top to bottom crosses the plane here. Its crossing point
			// becomes a middle point (type 2).
			if (dotTop >= 0.0F && dotBottom < 0.0F || dotTop < 0.0F && dotBottom >= 0.0F)
			{
				// The surface line crosses the plane
				if (!first)
				{
					// Upper and lower points come from a sign change of the end circle between the
					// previous and the current sample.
					upper = intersectionPoint(worldToPlane, dotTop, prevDotTop, top, width, yStart, yEnd, debug, slope);
					if (upper != null)
					{
						upper.z = 1.0;
						if (debug)
						{
							System.out.println("I upper pntInPlane " + upper + " dot1 " + dotTop + " prevDot1 " + prevDotTop
									+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
						}
					}
					
					lower = intersectionPoint(worldToPlane, dotBottom, prevDotBottom, bottom, width, yStart, yEnd, debug, slope);
					if (lower != null)
					{
						lower.z = 3.0;
						if (debug)
						{
							System.out.println("I lower pntInPlane " + lower + " dot1 " + dotTop + " prevDot1 " + prevDotTop
									+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
						}
					}
				}
				
				edge.sub(top, bottom);
				edge.normalize();
				// t is measured along the unit edge from top, giving the point where that line
				// meets the plane.
				double t = (planeDot - normal.dot(top)) / normal.dot(edge);
				middle = new Point3d();
				edge.scale(t);
				middle.add(top, edge);
				worldToPlane.transform(middle);
				middle.y += yStart;
				middle.z = 2.0;
				
				if (debug)
				{
					System.out.println("I middle pntInPlane " + middle + " dot1 " + dotTop + " prevDot1 " + prevDotTop
							+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
				}
			}
			else if (!first)
			{
				upper = intersectionPoint(worldToPlane, dotTop, prevDotTop, top, width, yStart, yEnd, debug, slope);
				lower = intersectionPoint(worldToPlane, dotBottom, prevDotBottom, bottom, width, yStart, yEnd, debug, slope);
				
				if (upper != null && lower != null)
				{
					upper.z = 1.0;
					if (debug)
					{
						System.out.println("II upper pntInPlane " + upper + " dot1 " + dotTop + " prevDot1 " + prevDotTop
								+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
					}
					lower.z = 3.0;
					if (debug)
					{
						System.out.println("II lower pntInPlane " + lower + " dot1 " + dotTop + " prevDot1 " + prevDotTop
								+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
					}
				}
				else
				{
					if (upper != null)
					{
						upper.z = 1.0;
						if (debug)
						{
							System.out.println("III upper pntInPlane " + upper + " dot1 " + dotTop + " prevDot1 " + prevDotTop
									+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
						}
					}
					if (lower != null)
					{
						lower.z = 3.0;
						if (debug)
						{
							System.out.println("III lower pntInPlane " + lower + " dot1 " + dotTop + " prevDot1 " + prevDotTop
									+ " dot2 " + dotBottom + " prevDot2 " + prevDotBottom + " i " + i);
						}
					}
				}
			}
			
			// The z value of the points tells their type: 1 upper, 2 middle, 3 lower
			if (middle != null && upper == null && lower == null)
			{
				current.add(middle);
			}
			else if (upper != null && lower != null)
			{
				// An upper and lower pair starts a new strip if the current one has points. The
				// strip after it then becomes current; the index wraps from 2 to 0.
				if (!current.isEmpty())
				{
					int index = strips.indexOf(current);
					if (++index > 2)
					{
						index = 0;
					}
					current = strips.get(index);
				}
				current.add(upper);
				current.add(lower);
				int index = strips.indexOf(current);
				if (++index > 2)
				{
					index = 0;
				}
				current = strips.get(index);
			}
			else
			{
				if (upper != null)
				{
					if (current.isEmpty())
					{
						current.add(upper);
					}
					else
					{
						if (current.size() > 1)
						{
							int lastType = (int) current.lastElement().z;
							int newType = (int) upper.z;
							// Two cap points in a row, neither of them a middle point, start the
							// next strip; the index wraps from 2 to 0.
							if (lastType != 2 && newType != 2)
							{
								int index = strips.indexOf(current);
								if (++index > 2)
								{
									index = 0;
								}
								current = strips.get(index);
							}
						}
						current.add(upper);
					}
				}
				if (lower != null)
				{
					if (current.isEmpty())
					{
						current.add(lower);
					}
					else
					{
						if (current.size() > 1)
						{
							int lastType = (int) current.lastElement().z;
							int newType = (int) lower.z;
							if (lastType != 2 && newType != 2)
							{
								int index = strips.indexOf(current);
								if (++index > 2)
								{
									index = 0;
								}
								current = strips.get(index);
							}
						}
						current.add(lower);
					}
				}
			}
			
			prevDotTop = dotTop;
			prevDotBottom = dotBottom;
			first = false;
		}
		
		// Join the strips into one outline
		Vector<Point3d> joined = new Vector<Point3d>();
		int stripNo = 0;
		for (Vector<Point3d> strip : strips)
		{
			if (debug)
			{
				System.out.println("srip " + stripNo);
			}
			if (debug)
			{
				for (Point3d p : strip)
				{
					System.out.println("p " + p);
				}
			}
			stripNo++;
			
			if (!strip.isEmpty())
			{
				if (joined.isEmpty())
				{
					joined.addAll(strip);
					continue;
				}
				
				int lastType = (int) joined.lastElement().z;
				int firstType = (int) strip.firstElement().z;
				// If the joined outline ends on one cap and the strip starts on the other, the
				// strip is appended in reverse so the outline continues along the same cap.
				if (lastType != 2 && firstType != 2 && lastType != firstType)
				{
					for (int k = strip.size() - 1; k > -1; k--)
					{
						joined.add(strip.get(k));
						if (debug)
						{
							System.out.println("adding turned " + strip.get(k));
						}
					}
					continue;
				}
				joined.addAll(strip);
			}
		}
		
		if (debug)
		{
			System.out.println("\nResult points ");
		}
		
		boolean inside = false;
		for (Point3d p : joined)
		{
			if (p.x >= 0.0 && p.x < width && p.y >= yStart && p.y < yEnd)
			{
				inside = true;
			}
			result.add(new Point2d(p.x, p.y));
			if (debug)
			{
				System.out.println("p " + p);
			}
		}
		
		// The outline is kept whole if any point lies in the area; otherwise the result is empty.
		if (!inside)
		{
			result.clear();
		}
		
		return result;
	}
	
	/**
	 * Returns the point transformed into plane coordinates if the dot values
	 * have different signs, otherwise null.
	 */
	private static Point3d intersectionPoint(Matrix4d worldToPlane, float dot, float prevDot, Vector3d pnt, int width,
			int yStart, int yEnd, boolean debug, Vector2d slope)
	{
		// Returns the current sample, not an interpolated crossing, so the precision is one
		// angular step.
		if (dot >= 0.0F && prevDot < 0.0F || dot < 0.0F && prevDot >= 0.0F)
		{
			Point3d pntInPlane = new Point3d(pnt);
			worldToPlane.transform(pntInPlane);
			pntInPlane.y += yStart;
			return pntInPlane;
		}
		return null;
	}
	
	/**
	 * Like intersectionPoint, but moves points outside of the area onto its border.
	 */
	private static Point3d intersectionPoint2(Matrix4d worldToPlane, float dot, float prevDot, Vector3d pnt, int width,
			int yStart, int yEnd, boolean debug, Vector2d slope)
	{
		int height = yEnd - yStart;
		
		if (dot >= 0.0F && prevDot < 0.0F || dot < 0.0F && prevDot >= 0.0F)
		{
			Point3d pntInPlane = new Point3d(pnt);
			worldToPlane.transform(pntInPlane);
			
			if (pntInPlane.x >= 0.0 && pntInPlane.x < width && pntInPlane.y >= 0.0 && pntInPlane.y < height)
			{
				pntInPlane.y += yStart;
				return pntInPlane;
			}
			
			if (slope.x != 0.0 && slope.y != 0.0)
			{
				double k = slope.y / slope.x;
				if (debug)
				{
					System.out.println("intersectionPoint dot + prevDot " + (dot + prevDot) + " pntInPlane " + pntInPlane
							+ " slope " + k);
				}
				
				if (pntInPlane.x < 0.0)
				{
					double shift = pntInPlane.x * k;
					pntInPlane.y -= shift;
					pntInPlane.x = 0.0;
				}
				else if (pntInPlane.x >= width)
				{
					double shift = (width - pntInPlane.x - 1.0) * k;
					pntInPlane.y -= shift;
					pntInPlane.x = width - 1;
				}
				else if (pntInPlane.y < 0.0)
				{
					double shift = pntInPlane.y * k;
					pntInPlane.x -= shift;
					pntInPlane.y = 0.0;
				}
				else if (pntInPlane.y >= height)
				{
					double shift = (height - pntInPlane.y - 1.0) * k;
					pntInPlane.x -= shift;
					pntInPlane.y = width - 1;
				}
				
				if (debug)
				{
					System.out.println(" pntInPlane " + pntInPlane);
				}
				pntInPlane.y += yStart;
				return pntInPlane;
			}
			
			// Fallback when the slope is horizontal or vertical: the point is clamped into the
			// area.
			if (pntInPlane.x < 0.0)
			{
				pntInPlane.x = 0.0;
			}
			if (pntInPlane.x >= width)
			{
				pntInPlane.x = width - 1;
			}
			if (pntInPlane.y < 0.0)
			{
				pntInPlane.y = 0.0;
			}
			if (pntInPlane.y >= height)
			{
				pntInPlane.y = height - 1;
			}
			pntInPlane.y += yStart;
			return pntInPlane;
		}
		return null;
	}
	
	/**
	 * Signed distance of the point from the plane.
	 */
	public static double pointPlaneDistance(Tuple3d point, Vector3d normal, Tuple3d planePoint)
	{
		Vector3d diff = new Vector3d();
		diff.sub(point, planePoint);
		// The result is in units of the normal's length and is a true distance only for a unit
		// normal. Example: normal (0, 0, 2), a point at z = 3 and the plane at z = 0 give 6.
		return normal.dot(diff);
	}
	
	/**
	 * Projects the point onto the plane given by a point and normal.
	 */
	public static Point3d getPointProjectionToPlane(Tuple3d point, Tuple3d planePoint, Vector3d normal)
	{
		// Needs a unit normal. With a normal of length 2, the point moves 4 times its distance.
		Point3d projection = new Point3d(point);
		Vector3d diff = new Vector3d();
		diff.sub(projection, planePoint);
		double dot = diff.dot(normal);
		diff.set(normal);
		diff.scale(dot);
		projection.sub(diff);
		return projection;
	}
	
	public static void main(String[] args)
	{
	}

}
