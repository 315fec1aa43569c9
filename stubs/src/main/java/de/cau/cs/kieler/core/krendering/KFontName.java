package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the font name.
 */
public interface KFontName extends KStyle
{
	String getName();

	void setName(String value);
}
