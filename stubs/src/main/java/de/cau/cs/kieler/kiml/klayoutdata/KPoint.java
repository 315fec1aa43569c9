package de.cau.cs.kieler.kiml.klayoutdata;

/**
 * Stand-in for the old KIELER layout point (not served from Maven Central).
 */
public class KPoint
{
	private float x;
	private float y;

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void setPos(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
