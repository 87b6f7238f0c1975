/*
 * A mutable 3D vector with public double components. scale changes the vector in place, while
 * scaled, add, subtract, cross and unitCross return new vectors and leave their operands as they
 * were. equals compares the three components exactly.
 */
package com.zalvevio.protein.structure;

public class Vector3
{
	public double x, y, z;

	public Vector3 (double x, double y, double z)
	{
		this.x = x; this.y = y; this.z = z;
	}

	public void scale (double coef)
	{
		x *= coef; y *= coef; z *= coef;
	}

	public Vector3 copy ()
	{
		return new Vector3(x, y, z);
	}

	public Vector3 scaled (double coef)
	{
		final Vector3 ret = copy();
		ret.scale(coef);
		return ret;
	}

	public Vector3 subtract (Vector3 other)
	{
		return new Vector3(x - other.x, y - other.y, z - other.z);
	}

	public Vector3 add (Vector3 other)
	{
		return new Vector3(x + other.x, y + other.y, z + other.z);
	}

	public double length ()
	{
		return Math.sqrt(lengthSquared());
	}

	public double lengthSquared ()
	{
		return x*x + y*y + z*z;
	}

	public Vector3 cross (Vector3 other)
	{
		final double a = y * other.z - z * other.y;
		final double b = z * other.x - x * other.z;
		final double c = x * other.y - y * other.x;
		return new Vector3 (a, b, c);
	}

	public Vector3 unitCross (Vector3 other)
	{
		final Vector3 ret = cross(other);
		// Divides by the length of the cross product so that the result has length 1. For example,
		// (2,0,0) × (0,3,0) = (0,0,6), which is scaled by 1/6 to give (0,0,1).
		ret.scale(1 / ret.length());
		return ret;
	}

	public double dot (Vector3 other)
	{
		return x*other.x + y*other.y + z*other.z;
	}

	public String toString ()
	{
		return "[" + x + ", " + y + ", " + z + "]";
	}

	public int hashCode()
	{
		// Adds the raw bit patterns of the components, weighted by powers of 31, then folds the
		// 64-bit sum into 32 bits.
		long bits = Double.doubleToLongBits(x) + Double.doubleToLongBits(y) * 31 + Double.doubleToLongBits(z) * 31 * 31;
		return (int)(bits ^ (bits >>> 32));
	}

	public boolean equals (Object other)
	{
		if (!(other instanceof Vector3))
			return false;
		Vector3 o = (Vector3)other;
		return (o.x == x) && (o.y == y) && (o.z == z);
	}

}
