/*
 * Hands out shared SWT RGB and RGBV objects from two caches keyed by packed colour components, so
 * equal colours come back as the same instance. Derived colours from saturation, darkening,
 * inversion, hex parsing and contrast choice also go through getRgb and are cached.
 */
package ro.evvono.dvt.draw.utils;

import java.awt.Color;
import java.util.HashMap;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class ColorFactoryCommon
{
	/**
	 * Bit 24 sits above the three packed 8-bit components, so the drawText variant of a colour
	 * gets its own RGBV key.
	 */
	protected static final int ALPHA_FLAG = 0x1000000;
	protected final HashMap<Integer, RGB> rgbCache = new HashMap<>();
	protected final HashMap<Integer, RGBV> rgbvCache = new HashMap<>();

	protected ColorFactoryCommon()
	{
	}

	public RGB getRgb(int r, int g, int b)
	{
		// Packs the components as 0xBBGGRR, so r=1, g=2, b=3 gives 0x030201; distinct keys hold
		// only while each component is within 0 to 255.
		Integer keyInt = (b << 16) | (g << 8) | r;
		RGB rgb = rgbCache.get(keyInt);

		if (rgb == null)
		{
			rgb = new RGB(r, g, b);
			rgbCache.put(keyInt, rgb);
		}

		return rgb;
	}

	public RGBV getRgbv(int r, int g, int b, boolean drawText)
	{
		Integer keyInt = (drawText ? ColorFactoryCommon.ALPHA_FLAG : 0)
				| (b << 16) | (g << 8) | r;
		RGBV rgbv = rgbvCache.get(keyInt);

		if (rgbv == null)
		{
			rgbv = new RGBV(getRgb(r, g, b), drawText);
			rgbvCache.put(keyInt, rgbv);
		}

		return rgbv;
	}

	public RGB adjustSaturation(RGB tempRgb, int steps, int step)
	{
		float[] hsb = Color.RGBtoHSB(tempRgb.red, tempRgb.green, tempRgb.blue,
				null);
		// Scales saturation by (1 + step) / steps; with steps=4 and step=1 a saturation of 0.8
		// becomes 0.4.
		hsb[1] = hsb[1] * (1 + step) / steps;
		int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);

		return getRgb((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	public RGB darken(RGB darkerRgb)
	{
		float[] hsb = Color.RGBtoHSB(darkerRgb.red, darkerRgb.green,
				darkerRgb.blue, null);
		// Zero saturation with halved brightness turns any colour into a grey.
		hsb[1] = 0;
		hsb[2] = hsb[2] / 2;
		int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);

		return getRgb((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	public RGB invert(RGB color)
	{
		return getRgb((~color.red) & 0xff, (~color.green) & 0xff,
				(~color.blue) & 0xff);
	}

	public RGB invert(int r, int g, int b)
	{
		return getRgb((~r) & 0xff, (~g) & 0xff, (~b) & 0xff);
	}

	public RGB parseHex(String hex)
	{
		if ((hex != null) && !hex.isEmpty() && (hex.length() >= 3)
				&& (hex.length() <= 7))
		{
			// Six or seven characters take the full form; a length of 5 matches neither branch and
			// falls through to null.
			if (hex.length() >= 6)
			{
				if ((hex.length() == 7) && hex.startsWith("#"))
				{
					hex = hex.substring(1);
				}

				try
				{
					return getRgb(Integer.parseInt(hex.substring(0, 2), 16),
							Integer.parseInt(hex.substring(2, 4), 16),
							Integer.parseInt(hex.substring(4), 16));
				}
				catch (Exception e)
				{
					return null;
				}
			}
			// Short form doubles each digit, so "#f80" becomes ff, 88, 00.
			if (hex.length() <= 4)
			{
				if ((hex.length() == 4) && hex.startsWith("#"))
				{
					hex = hex.substring(1);
				}

				try
				{
					return getRgb(
							Integer.parseInt(
									hex.substring(0, 1) + hex.substring(0, 1),
									16),
							Integer.parseInt(
									hex.substring(1, 2) + hex.substring(1, 2),
									16),
							Integer.parseInt(
									hex.substring(2, 3) + hex.substring(2, 3),
									16));
				}
				catch (Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}

	public RGB getContrastColor(RGB rgb)
	{
		if (rgb == null)
		{
			return null;
		}

		// Weighted luminance; pure green gives about 182, which is above 128, so black is chosen.
		float y = (float) (0.2126 * rgb.red + 0.7152 * rgb.green
				+ 0.0722 * rgb.blue);

		if (y > 128)
		{
			return getRgb(0, 0, 0);
		}
		else
		{
			return getRgb(255, 255, 255);
		}
	}
}
