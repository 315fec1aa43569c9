package de.cau.cs.kieler.core.krendering;

import de.cau.cs.kieler.core.krendering.impl.KColorImpl;
import de.cau.cs.kieler.core.krendering.impl.KForegroundImpl;
import de.cau.cs.kieler.core.krendering.impl.KBackgroundImpl;
import de.cau.cs.kieler.core.krendering.impl.KFontSizeImpl;
import de.cau.cs.kieler.core.krendering.impl.KFontNameImpl;
import de.cau.cs.kieler.core.krendering.impl.KLineWidthImpl;
import de.cau.cs.kieler.core.krendering.impl.KLineStyleImpl;
import de.cau.cs.kieler.core.krendering.impl.KFontBoldImpl;
import de.cau.cs.kieler.core.krendering.impl.KFontItalicImpl;
import de.cau.cs.kieler.core.krendering.impl.KRectangleImpl;
import de.cau.cs.kieler.core.krendering.impl.KRoundedRectangleImpl;
import de.cau.cs.kieler.core.krendering.impl.KEllipseImpl;
import de.cau.cs.kieler.core.krendering.impl.KPolylineImpl;
import de.cau.cs.kieler.core.krendering.impl.KSplineImpl;
import de.cau.cs.kieler.core.krendering.impl.KTextImpl;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): creates renderings and styles.
 */
public class KRenderingFactory
{
	public static final KRenderingFactory eINSTANCE = new KRenderingFactory();

	public KColor createKColor()
	{
		return new KColorImpl();
	}

	public KForeground createKForeground()
	{
		return new KForegroundImpl();
	}

	public KBackground createKBackground()
	{
		return new KBackgroundImpl();
	}

	public KFontSize createKFontSize()
	{
		return new KFontSizeImpl();
	}

	public KFontName createKFontName()
	{
		return new KFontNameImpl();
	}

	public KLineWidth createKLineWidth()
	{
		return new KLineWidthImpl();
	}

	public KLineStyle createKLineStyle()
	{
		return new KLineStyleImpl();
	}

	public KFontBold createKFontBold()
	{
		return new KFontBoldImpl();
	}

	public KFontItalic createKFontItalic()
	{
		return new KFontItalicImpl();
	}

	public KRectangle createKRectangle()
	{
		return new KRectangleImpl();
	}

	public KRoundedRectangle createKRoundedRectangle()
	{
		return new KRoundedRectangleImpl();
	}

	public KEllipse createKEllipse()
	{
		return new KEllipseImpl();
	}

	public KPolyline createKPolyline()
	{
		return new KPolylineImpl();
	}

	public KSpline createKSpline()
	{
		return new KSplineImpl();
	}

	public KText createKText()
	{
		return new KTextImpl();
	}
}
