/*
 * Extends the indent scanner contract with a preprocessor token hook and a boolean per-token
 * line-indent query.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public interface ICFBeginIndentScannerImpl extends ICFIndentScannerImpl {
	boolean processPreprocToken(CFToken token);

	boolean getLineIndent(CFToken tok);
}
