/*
 * A named set of patches from one container, with its default enablement and its platform filters
 * in priority order.
 */
package ro.evvono.dvt.patcher;

import java.util.List;

class Patchset
	{
	final String container;

	final String name;

	final boolean enabled;

	final List<Filter> filters;

	public Patchset(String container, String name, boolean enabled, List<Filter> filters)
		{
		super();
		this.container = container;
		this.name = name;
		this.enabled = enabled;
		this.filters = filters;
		}
	}
