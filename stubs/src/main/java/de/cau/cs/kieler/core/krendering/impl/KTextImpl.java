package de.cau.cs.kieler.core.krendering.impl;

import de.cau.cs.kieler.core.krendering.KText;

/**
 * Stand-in for the old KIELER rendering model (not served from Maven Central): a text.
 */
public class KTextImpl extends KRenderingImpl implements KText
{
	private String text;

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public void setText(String text)
	{
		this.text = text;
	}
}
