package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KLineWidth;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): LineWidth
 */
public class KLineWidthImpl extends KStyleImpl implements KLineWidth
{
	private float value = 1f;

	@Override
	public float getLineWidth()
	{
		return value;
	}

	@Override
	public void setLineWidth(float value)
	{
		this.value = value;
	}
}
