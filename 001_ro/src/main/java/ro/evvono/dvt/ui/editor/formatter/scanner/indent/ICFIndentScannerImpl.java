/*
 * Language-specific callbacks the indent scanner delegates to: indentability, forced breaks,
 * parameter-list start, token hooks, else placement and whether parameter scanning runs.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFScopeScannerImpl;

public interface ICFIndentScannerImpl extends ICFScopeScannerImpl {

	boolean isIndentable(CFToken token);

	boolean hasLineBreakRule(CFToken token);

	/**
	 * Given the opening paren, returns the token that onOpenBrace treats as the list start.
	 */
	CFToken getParamStart(CFToken parenStart);

	boolean handlesToken(CFToken tok);

	boolean isSameLineElseRule(CFToken token);

	boolean isParamScanEnabled();

	default boolean usesAlternateLayout() { return false; }

	void adjustForToken(CFToken token);

}
