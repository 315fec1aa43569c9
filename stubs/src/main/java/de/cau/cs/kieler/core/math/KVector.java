package de.cau.cs.kieler.core.math;

/**
 * Stand-in for the old KIELER two-dimensional vector (not served from Maven Central).
 */
public class KVector
{
	public double x;
	public double y;

	public KVector()
	{
	}

	public KVector(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public KVector add(double dx, double dy)
	{
		x += dx;
		y += dy;
		return this;
	}

	@Override
	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
