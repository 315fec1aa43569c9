package de.cau.cs.kieler.core.krendering;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): an RGB colour.
 */
public interface KColor
{
	int getRed();

	int getGreen();

	int getBlue();

	KColor setColor(int red, int green, int blue);
}
