package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a text.
 */
public interface KText extends KRendering
{
	String getText();

	void setText(String text);
}
