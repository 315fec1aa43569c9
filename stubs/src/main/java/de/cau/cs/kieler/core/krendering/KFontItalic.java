package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): whether the font is italic.
 */
public interface KFontItalic extends KStyle
{
	boolean isItalic();

	void setItalic(boolean value);
}
