package ro.evvono.dvt.draw.utils;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A rectangle in float coordinates, used while converting laid-out graphs whose positions are relative to their
 * parent: children are placed by offsetting their relative position by the parent's absolute one.
 */
public class FRectangle
{
	/**
	 * The fields are final; every operation returns a new rectangle or point.
	 */
	public final float x;
	public final float y;
	public final float width;
	public final float height;

	public FRectangle(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return a rectangle of the given size at the given position relative to this one
	 */
	public FRectangle toAbsoluteRectangle(float relX, float relY, float w, float h)
	{
		// Example: a parent at (10,20) and a child at (5,5) of size 30x10 give a rectangle at
		// (15,25) of size 30x10.
		return new FRectangle(x + relX, y + relY, w, h);
	}

	public FRectangle withBounds(float relX, float relY, float w, float h)
	{
		// withBounds and offset are the same operation under other names.
		return toAbsoluteRectangle(relX, relY, w, h);
	}

	public FRectangle offset(float relX, float relY, float w, float h)
	{
		return toAbsoluteRectangle(relX, relY, w, h);
	}

	/**
	 * @return the point at the given position relative to this rectangle, rounded
	 */
	public Point toAbsolutePoint(float relX, float relY)
	{
		// Rounding comes after the addition, so the fractions of parent and child combine before
		// rounding.
		return new Point(Math.round(x + relX), Math.round(y + relY));
	}

	public Point offsetPoint(float relX, float relY)
	{
		return toAbsolutePoint(relX, relY);
	}

	/**
	 * @return this rectangle rounded to integer coordinates
	 */
	public Rectangle toRectangle()
	{
		return new Rectangle(Math.round(x), Math.round(y), Math.round(width), Math.round(height));
	}

	@Override
	public String toString()
	{
		return "FRectangle[" + x + ", " + y + ", " + width + ", " + height + "]";
	}
}
