package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the line style.
 */
public interface KLineStyle extends KStyle
{
	LineStyle getLineStyle();

	void setLineStyle(LineStyle value);
}
