package ro.evvono.dvt.draw.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Named colors (the CSS basic and common extended names) with their hex codes, in a fixed order so
 * an index always picks the same color.
 */
public final class ColorMap
{
	/**
	 * Keeps insertion order; keys are lower case. Some names share a code, e.g. magenta and
	 * fuchsia, cyan and aqua, gray and grey.
	 */
	private static final Map<String, String> COLORS = new LinkedHashMap<>();

	static
	{
		String[][] colors = { { "red", "#ff0000" }, { "green", "#008000" }, { "blue", "#0000ff" },
				{ "orange", "#ffa500" }, { "purple", "#800080" }, { "teal", "#008080" }, { "maroon", "#800000" },
				{ "olive", "#808000" }, { "navy", "#000080" }, { "fuchsia", "#ff00ff" }, { "lime", "#00ff00" },
				{ "aqua", "#00ffff" }, { "brown", "#a52a2a" }, { "chocolate", "#d2691e" }, { "coral", "#ff7f50" },
				{ "crimson", "#dc143c" }, { "darkcyan", "#008b8b" }, { "darkgreen", "#006400" },
				{ "darkmagenta", "#8b008b" }, { "darkorange", "#ff8c00" }, { "darkviolet", "#9400d3" },
				{ "deeppink", "#ff1493" }, { "dodgerblue", "#1e90ff" }, { "forestgreen", "#228b22" },
				{ "gold", "#ffd700" }, { "indigo", "#4b0082" }, { "magenta", "#ff00ff" }, { "cyan", "#00ffff" },
				{ "yellow", "#ffff00" }, { "pink", "#ffc0cb" }, { "salmon", "#fa8072" }, { "sienna", "#a0522d" },
				{ "steelblue", "#4682b4" }, { "tomato", "#ff6347" }, { "violet", "#ee82ee" },
				{ "black", "#000000" }, { "gray", "#808080" }, { "grey", "#808080" }, { "silver", "#c0c0c0" },
				{ "white", "#ffffff" } };
		for (String[] c : colors)
		{
			COLORS.put(c[0], c[1]);
		}
	}

	/** Colors that differ enough from each other and from the diagram background to mark items. */
	private static final List<String> DISTINCT = List.of("red", "green",
			"blue", "orange", "purple", "teal", "maroon", "olive", "navy", "fuchsia", "brown", "chocolate", "crimson",
			"darkcyan", "darkgreen", "darkmagenta", "darkorange", "darkviolet", "deeppink", "dodgerblue",
			"forestgreen", "gold", "indigo", "sienna", "steelblue", "tomato");

	private ColorMap()
	{
	}

	/**
	 * @return the hex code ("#rrggbb") of the named color, or null for an unknown name
	 */
	public static String get(String name)
	{
		// Lower-cased with the root locale, so the lookup does not depend on the default locale's
		// case rules.
		return name == null ? null : COLORS.get(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return one of the distinct colors picked by the index; any int, negative too, maps to a color
	 */
	public static String getColorNameForIndex(int index)
	{
		// floorMod keeps negative indexes in range: -1 picks the last distinct color, and an index
		// equal to the list size wraps back to red.
		return DISTINCT.get(Math.floorMod(index, DISTINCT.size()));
	}

	/**
	 * Matches a loosely written color name ("Dark Green", "dark_green") to a known one.
	 *
	 * @return the known name, or the input when nothing matches
	 */
	public static String matchColorName(String name)
	{
		if (name == null)
		{
			return null;
		}
		// Spaces, underscores and hyphens are removed after lower-casing, so "Dark Green" becomes
		// "darkgreen".
		String key = name.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", "");
		return COLORS.containsKey(key) ? key : name;
	}
}
