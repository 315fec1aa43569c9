package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a colour style with its alpha.
 */
public interface KColoring<T extends KColoring<T>> extends KStyle
{
	KColor getColor();

	int getAlpha();

	T setColor2(KColor color, int alpha);
}
