/*
 * Runs the begin-indentation pass on top of a CFBeginIndentScanner delegate. processToken first
 * lets the inherited scanners see the token; since usesAlternateLayout returns true, the inherited
 * indent logic stops early. Then, while isActive() is false and the token has text, it asks the
 * delegate to try a comment wrap.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFBeginIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFBeginIndentScannerImpl;

public class VlogCFBeginIndentationTokenScanner extends VlogCFIndentScanner implements ICFBeginIndentScannerImpl {

	private CFBeginIndentScanner beginIndentScanner;

	public VlogCFBeginIndentationTokenScanner(CFModel model) {
		super(model);
	}
	
	@Override
	public void setDelegate(CFTokenScanner scanner) {
		super.setDelegate(scanner);
		// The cast means setDelegate must get a CFBeginIndentScanner, and it must be set before
		// any token is processed.
		beginIndentScanner = (CFBeginIndentScanner)scanner;
	}

	@Override
	public void processToken(CFToken token) {
		super.processToken(token);

		if (isActive())
			return;

		if (token.getText() == null)
			return;

		processPreprocToken(token);
	}

	@Override
	public boolean usesAlternateLayout() {
		return true;
	}
	
	@Override
	public boolean processPreprocToken(CFToken token) {
		return beginIndentScanner.tryCommentWrap(token);
	}

	@Override
	public boolean getLineIndent(CFToken token) {
		// Answers from the scope just below the top of the delegate's stack: true only when that
		// scope exists and is braced.
		CFScope parentScope = beginIndentScanner.peekSecondScope();
		if (parentScope != null && parentScope.isBraced())
			return true;
		
		return false;
	}

}
