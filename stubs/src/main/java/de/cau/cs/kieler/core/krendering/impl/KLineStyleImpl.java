package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.LineStyle;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): LineStyle
 */
public class KLineStyleImpl extends KStyleImpl implements KLineStyle
{
	private LineStyle value = LineStyle.SOLID;

	@Override
	public LineStyle getLineStyle()
	{
		return value;
	}

	@Override
	public void setLineStyle(LineStyle value)
	{
		this.value = value;
	}
}
