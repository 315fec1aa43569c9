package de.cau.cs.kieler.kiml.klayoutdata;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Stand-in for the old KIELER element identifier (not served from Maven Central).
 */
public class KIdentifier extends KGraphDataImpl
{
	private String id;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}
