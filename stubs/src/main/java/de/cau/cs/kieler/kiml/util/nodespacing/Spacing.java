package de.cau.cs.kieler.kiml.util.nodespacing;

/**
 * Stand-in for the old KIELER spacing values (not served from Maven Central): space on the four sides of a node.
 */
public abstract class Spacing
{
	public double top;
	public double bottom;
	public double left;
	public double right;

	protected Spacing(double top, double left, double bottom, double right)
	{
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * Space inside a node's border.
	 */
	public static final class Insets extends Spacing
	{
		public Insets()
		{
			super(0, 0, 0, 0);
		}

		public Insets(double top, double left, double bottom, double right)
		{
			super(top, left, bottom, right);
		}

		public Insets(Spacing other)
		{
			super(other.top, other.left, other.bottom, other.right);
		}
	}

	/**
	 * Space around a node.
	 */
	public static final class Margins extends Spacing
	{
		public Margins()
		{
			super(0, 0, 0, 0);
		}

		public Margins(double top, double left, double bottom, double right)
		{
			super(top, left, bottom, right);
		}

		public Margins(Spacing other)
		{
			super(other.top, other.left, other.bottom, other.right);
		}
	}
}
