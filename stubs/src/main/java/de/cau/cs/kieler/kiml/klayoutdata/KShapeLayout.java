package de.cau.cs.kieler.kiml.klayoutdata;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Stand-in for the old KIELER shape layout (not served from Maven Central): position (relative to the parent),
 * size and layout options of a node, port or label.
 */
public class KShapeLayout extends KGraphDataImpl
{
	private float xpos;
	private float ypos;
	private float width;
	private float height;

	public float getXpos()
	{
		return xpos;
	}

	public void setXpos(float xpos)
	{
		this.xpos = xpos;
	}

	public float getYpos()
	{
		return ypos;
	}

	public void setYpos(float ypos)
	{
		this.ypos = ypos;
	}

	public void setPos(float x, float y)
	{
		this.xpos = x;
		this.ypos = y;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
