package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): the line width.
 */
public interface KLineWidth extends KStyle
{
	float getLineWidth();

	void setLineWidth(float value);
}
