package ro.evvono.dvt.ui.utils;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * A class used for color management.
 */
public enum DVTColorUtil {

	INSTANCE;

	/**
	 * Colors are created once per RGB and kept for the life of the process; nothing here disposes
	 * them.
	 */
	private final HashMap<RGB, Color> colorMap = new HashMap<RGB, Color>();
	private final HashMap<Integer, RGB> rgbMap = new HashMap<Integer, RGB>();

	public Color getColor(RGB rgb) {
		Color color = colorMap.get(rgb);
		if (color == null) {
			color = new Color(null, rgb);
			colorMap.put(rgb, color);
		}
		return color;

	}

	public Color getColor(int red, int green, int blue) {
		return getColor(getRGB(red, green, blue));
	}

	public RGB getRGB(int red, int green, int blue) {
		// Packs the components into one int, blue high and red low; for example (1, 2, 3) gives
		// 0x030201. Components above 255 overlap adjacent bytes and can collide.
		Integer hash = (blue << 16) | (green << 8) | red;
		RGB rgb = rgbMap.get(hash);
		if (rgb == null) {
			rgb = new RGB(red, green, blue);
			rgbMap.put(hash, rgb);
		}
		return rgb;
	}

	public RGB blend(RGB rgb1, RGB rgb2, float ratio) {
		// A ratio of 0 returns rgb1, a ratio of 1 returns rgb2; 0.25 gives three quarters rgb1.
		// Results are truncated, not rounded.
		float iRatio = 1.0f - ratio;

		return new RGB((int) (rgb1.red * iRatio + rgb2.red * ratio), (int) (rgb1.green * iRatio + rgb2.green * ratio),
				(int) (rgb1.blue * iRatio + rgb2.blue * ratio));
	}

}
