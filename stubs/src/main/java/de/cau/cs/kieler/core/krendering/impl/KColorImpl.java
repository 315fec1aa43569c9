package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KColor;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): an RGB colour.
 */
public class KColorImpl implements KColor
{
	private int red;
	private int green;
	private int blue;

	@Override
	public int getRed()
	{
		return red;
	}

	@Override
	public int getGreen()
	{
		return green;
	}

	@Override
	public int getBlue()
	{
		return blue;
	}

	@Override
	public KColor setColor(int red, int green, int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
		return this;
	}
}
