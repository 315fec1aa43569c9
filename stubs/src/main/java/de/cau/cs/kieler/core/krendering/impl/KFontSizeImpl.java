package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KFontSize;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): FontSize
 */
public class KFontSizeImpl extends KStyleImpl implements KFontSize
{
	private int value = 10;

	@Override
	public int getSize()
	{
		return value;
	}

	@Override
	public void setSize(int value)
	{
		this.value = value;
	}
}
