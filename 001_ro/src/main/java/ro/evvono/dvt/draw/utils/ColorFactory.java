package ro.evvono.dvt.draw.utils;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.utils.RGBV;

/**
 * The program's one color factory: cached RGB and RGBV instances and the shades used by the diagrams.
 */
public class ColorFactory extends ColorFactoryCommon
{
	/**
	 * Created eagerly, so one instance is shared by every caller.
	 */
	private static final ColorFactory INSTANCE = new ColorFactory();

	private ColorFactory()
	{
	}

	public static ColorFactory getInstance()
	{
		return INSTANCE;
	}

	public RGB getRGB(int r, int g, int b)
	{
		// getRGB, createRGB, createColor and getColor all return the cached color from getRgb.
		return getRgb(r, g, b);
	}

	public RGB createRGB(int r, int g, int b)
	{
		return getRgb(r, g, b);
	}

	public RGB createColor(int r, int g, int b)
	{
		return getRgb(r, g, b);
	}

	public RGB getColor(int r, int g, int b)
	{
		return getRgb(r, g, b);
	}

	public RGB getColor(RGB rgb)
	{
		return getRgb(rgb.red, rgb.green, rgb.blue);
	}

	public RGBV getColor(int r, int g, int b, boolean drawText)
	{
		return getRgbv(r, g, b, drawText);
	}

	public RGBV toRgbv(int r, int g, int b, boolean drawText)
	{
		return getRgbv(r, g, b, drawText);
	}

	/**
	 * @return the color of a name known to {@link ColorMap}, or null for an unknown name
	 */
	public RGB getRGB(String colorName)
	{
		String hex = ColorMap.get(colorName);
		// An unknown name gives null rather than a parse of absent text.
		return hex == null ? null : parseHex(hex);
	}

	public RGB getRGBFromHexString(String hex)
	{
		return parseHex(hex);
	}

	public RGB parseColor(String hex)
	{
		return parseHex(hex);
	}

	/**
	 * @return the color with its saturation scaled to the index-th of level steps
	 */
	public RGB getShade(RGB rgb, int level, int index)
	{
		// getShade and blend are the same computation with differently named arguments.
		return adjustSaturation(rgb, level, index);
	}

	/**
	 * @return the color with its saturation scaled by the depth within the depth limit
	 */
	public RGB blend(RGB rgb, int depthLimit, int depth)
	{
		return adjustSaturation(rgb, depthLimit, depth);
	}
}
