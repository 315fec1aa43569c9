package org.eclipse.core.internal.resources;

public class LinkDescription implements Comparable<LinkDescription>
{

	/**
	 * A stable sort keeps input order; a sorted set keeps only one.
	 */
	@Override
	public int compareTo(LinkDescription o)
	{
		// All descriptions compare as equal
		return 0;
	}

}
