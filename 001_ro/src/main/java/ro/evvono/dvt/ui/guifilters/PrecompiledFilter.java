package ro.evvono.dvt.ui.guifilters;

/**
 * Selects elements by whether they come from a precompiled database: with match set the precompiled
 * ones, with match cleared the others.
 */
public class PrecompiledFilter
{
	private boolean match = true;

	public void setMatch(boolean match)
	{
		this.match = match;
	}

	public boolean isMatch()
	{
		return match;
	}

	public boolean matches(boolean precompiled)
	{
		// E.g. an element that is not precompiled, with match cleared: false == false, so it is
		// selected.
		return precompiled == match;
	}
}
