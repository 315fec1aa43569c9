package ro.evvono.dvt.exploratory;

import antlr.Token;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * One condition of a custom exploration waiver: a token of an explored file that meets the
 * condition is waived (left out of the exploration results).
 */
public abstract class CustomWaiversExploratoryStrategy {

	/**
	 * Key of a waiver entry that lists the scopes the token must stand directly in.
	 */
	public static final String SCOPE_KEY = "scope";

	/**
	 * Key of a waiver entry that lists the scopes the token must stand in, at any depth.
	 */
	public static final String SCOPE_RECURSIVE_KEY = "scope_recursive";

	/**
	 * @return true when the token of the file open in the editor meets this condition
	 */
	public abstract boolean matches(DVTEditor dvtEditor, Token token);
}
