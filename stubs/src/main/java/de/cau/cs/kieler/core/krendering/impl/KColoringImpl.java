package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a colour style with its alpha.
 */
public class KColoringImpl<T extends KColoring<T>> extends KStyleImpl implements KColoring<T>
{
	private KColor color;
	private int alpha = 255;

	@Override
	public KColor getColor()
	{
		return color;
	}

	@Override
	public int getAlpha()
	{
		return alpha;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T setColor2(KColor color, int alpha)
	{
		this.color = color;
		this.alpha = alpha;
		return (T) this;
	}
}
