package ro.evvono.vlogdt.model.reflection;

import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * <p>
 * Visitor applied on macro usages.
 * </p>
 *
 */
public interface IRfMacroVisitor {

	/**
	 * Visit the current macro.
	 *
	 * @param macroInfo
	 * @return true if the visit can continue
	 */
	boolean visitMacro(VlogMacroInfo macroInfo);

	/**
	 * This flag indicates if the visitor has performed all necessary actions on
	 * macros and entire macro visiting process can stop.
	 */
	boolean isFinished();
}
