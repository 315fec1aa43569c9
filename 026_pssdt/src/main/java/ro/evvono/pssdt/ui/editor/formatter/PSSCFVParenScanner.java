/*
 * Adds vertical parenthesis handling on top of scope tracking. Each keyword first runs through the
 * inherited scope logic and then reaches onToken2 of the CFVParenScanner. matchesTokens checks
 * whether a token's whole text is one of the given strings.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVParenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;

public class PSSCFVParenScanner extends PSSCFScopeScanner implements ICFVParenTokenScannerImpl {

	private CFVParenScanner fCFVParenScanner;

	public PSSCFVParenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
		super.setCFTokenScanner(cfTokenScanner);
		// This is the same delegate object, cast to CFVParenScanner; a different scanner type
		// throws ClassCastException.
		fCFVParenScanner = (CFVParenScanner) cfTokenScanner;
	}

	@Override
	public void onKeyword(CFToken token) {
		super.onKeyword(token);
		fCFVParenScanner.onToken2(token);
	}

	public boolean matchesTokens(CFToken token, Set<String> openChars) {

		// A null set or token gives false; otherwise the text must match exactly, e.g. "(" matches
		// a set holding "(" but "((" does not.
		if ((openChars == null) || (token == null)) {
			return false;
		}

		return openChars.contains(token.getText());
	}
}
