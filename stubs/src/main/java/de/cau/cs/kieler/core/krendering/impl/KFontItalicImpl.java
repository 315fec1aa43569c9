package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KFontItalic;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): FontItalic
 */
public class KFontItalicImpl extends KStyleImpl implements KFontItalic
{
	private boolean value;

	@Override
	public boolean isItalic()
	{
		return value;
	}

	@Override
	public void setItalic(boolean value)
	{
		this.value = value;
	}
}
