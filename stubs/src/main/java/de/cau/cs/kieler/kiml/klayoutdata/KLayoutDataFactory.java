package de.cau.cs.kieler.kiml.klayoutdata;

/**
 * Stand-in for the old KIELER layout data factory (not served from Maven Central).
 */
public class KLayoutDataFactory
{
	public static final KLayoutDataFactory eINSTANCE = new KLayoutDataFactory();

	public KShapeLayout createKShapeLayout()
	{
		return new KShapeLayout();
	}

	public KEdgeLayout createKEdgeLayout()
	{
		return new KEdgeLayout();
	}

	public KIdentifier createKIdentifier()
	{
		return new KIdentifier();
	}
}
