package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KFontBold;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): FontBold
 */
public class KFontBoldImpl extends KStyleImpl implements KFontBold
{
	private boolean value;

	@Override
	public boolean isBold()
	{
		return value;
	}

	@Override
	public void setBold(boolean value)
	{
		this.value = value;
	}
}
