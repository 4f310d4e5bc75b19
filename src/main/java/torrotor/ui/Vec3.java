package torrotor.ui;

/**
 * 3-vector of the plane geometry (points, unit vectors, normals). add, sub and scale return new
 * vectors and leave this one alone; normalize() changes this vector and returns it.
 */
public class Vec3
{
	public double x;
	public double y;
	public double z;

	public Vec3()
	{
	}

	public Vec3(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3 add(Vec3 v)
	{
		return new Vec3(x + v.x, y + v.y, z + v.z);
	}

	public Vec3 sub(Vec3 v)
	{
		return new Vec3(x - v.x, y - v.y, z - v.z);
	}

	public Vec3 scale(double s)
	{
		return new Vec3(x * s, y * s, z * s);
	}

	public double len()
	{
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Normalises in place and returns this, so both "v.normalize();" and "u = v.normalize();"
	 * give a unit vector. A zero vector stays zero.
	 */
	public Vec3 normalize()
	{
		double l = len();
		if (l > 0)
		{
			x /= l;
			y /= l;
			z /= l;
		}
		return this;
	}

	/**
	 * Full-precision values, so it can serve as a cache key.
	 */
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
