package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KFontName;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): FontName
 */
public class KFontNameImpl extends KStyleImpl implements KFontName
{
	private String value = "Arial";

	@Override
	public String getName()
	{
		return value;
	}

	@Override
	public void setName(String value)
	{
		this.value = value;
	}
}
