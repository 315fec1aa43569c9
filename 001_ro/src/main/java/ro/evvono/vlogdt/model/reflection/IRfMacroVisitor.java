package ro.evvono.vlogdt.model.reflection;

import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Visits macros; continueVisiting lets the visitor ask to stop early.
 */
public interface IRfMacroVisitor {

  boolean visitMacro(VlogMacroInfo macroinfo);

  boolean continueVisiting();


	/**
	 * This flag indicates if the visitor has performed all necessary actions on
	 * macros and entire macro visiting process can stop.
	 */
	default boolean isFinished()
	{
		return !continueVisiting();
	}
}
