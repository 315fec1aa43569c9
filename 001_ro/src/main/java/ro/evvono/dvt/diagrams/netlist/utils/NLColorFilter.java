package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;

import org.eclipse.swt.graphics.RGB;

/**
 * A "color ... matching ... using ..." rule of a netlist filter set: the matching elements are
 * drawn in the rule's color. A rule without a color, or whose patterns do not compile, is not looked
 * up by kind.
 */
public class NLColorFilter extends NLExcludeFilter
{
	private final RGB color;

	public NLColorFilter(String pattern, String path, Set<NLFilterKind> kinds, RGB color)
	{
		// Colour rules pass showOnly as true, so they are never hidden.
		super(pattern, path, kinds, true);
		this.color = color;
	}

	@Override
	public RGB getColor()
	{
		return color;
	}

	@Override
	public boolean isValid()
	{
		// The rule is valid only when it compiled and has a colour.
		return isCompiled() && color != null;
	}
}
