package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): whether the font is bold.
 */
public interface KFontBold extends KStyle
{
	boolean isBold();

	void setBold(boolean value);
}
