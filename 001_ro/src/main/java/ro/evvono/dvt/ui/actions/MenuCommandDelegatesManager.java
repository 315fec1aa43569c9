package ro.evvono.dvt.ui.actions;

import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Holds the menu command delegate of each language; a language part registers its delegate, and
 * the actions ask for the one of the language of the element they work on.
 */
public class MenuCommandDelegatesManager
{
	/**
	 * A plain EnumMap, so every access goes through the class lock.
	 */
	private static final Map<LanguageKind, IMenuCommandDelegate> delegates = new EnumMap<LanguageKind, IMenuCommandDelegate>(LanguageKind.class);

	public static synchronized void registerCommandDelegate(LanguageKind language, IMenuCommandDelegate delegate)
	{
		// A second registration for the same language replaces the first. A null language is
		// rejected by the EnumMap.
		delegates.put(language, delegate);
	}

	/**
	 * @return the delegate of the wrapped element's language, or null when the wrapper is null or
	 *         its language registered none
	 */
	public static synchronized IMenuCommandDelegate getCommandDelegate(IDVTElementWrapper wrapper)
	{
		if (wrapper == null || wrapper.getLanguageKind() == null)
			return null;
		return delegates.get(wrapper.getLanguageKind());
	}
}
