package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the font size.
 */
public interface KFontSize extends KStyle
{
	int getSize();

	void setSize(int value);
}
