package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Set;

import org.eclipse.swt.graphics.RGB;

/**
 * A "color ... matching ... using ..." rule of a component diagram filter set: the matching
 * elements are drawn in the rule's color. A rule without a color, or whose patterns do not compile,
 * is not looked up by kind.
 */
public class CHColorFilter extends CHExcludeFilter
{
	private final RGB color;

	public CHColorFilter(String pattern, String path, Set<CHFilterKind> kinds, RGB color)
	{
		// Color rules are built as show rules, so isHidden is always false for them.
		super(pattern, path, kinds, true);
		this.color = color;
	}

	@Override
	public RGB getColor()
	{
		return color;
	}

	@Override
	public boolean isKindFilter()
	{
		// A rule that does not compile is left out of the kind lookup even when it has a color.
		return isCompiled() && color != null;
	}
}
