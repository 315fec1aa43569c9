/*
 * Extends the scope scanner so that every keyword event also reaches a CFVParenScanner delegate,
 * and implements matchesTokens for ICFVParenTokenScannerImpl. The single delegate passed to
 * setDelegate is cast to CFScopeScanner by the superclass and to CFVParenScanner here.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVParenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;

public class VlogCFVParenScanner extends VlogCFScopeScanner implements
		ICFVParenTokenScannerImpl {

	/**
	 * Same object as the superclass's delegate; null until setDelegate runs.
	 */
	private CFVParenScanner vParenScanner;

	public VlogCFVParenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner scanner) {
		super.setDelegate(scanner);
		vParenScanner = (CFVParenScanner) scanner;
	}

	@Override
	public void onKeyword(CFToken token) {
		super.onKeyword(token);
		// The superclass updates its scopes before the delegate sees the token.
		vParenScanner.processToken(token);
	}

	@Override
	public boolean matchesTokens(CFToken token, Set<String> tokens) {
		if (tokens == null || token == null)
			return false;
		String text = token.getText();
		if (tokens.contains(text)) {

			/*
			 * Inside a constraint, an opening brace that follows constraint, if,
			 * else or for does not match
			 */
			if ("{".equals(text) && vParenScanner.containsScope("constraint")) {
				CFScope peekScope = vParenScanner.peekScope();
				if (peekScope != null) {
					String peekScopeName = peekScope.getName();
					if ("constraint".equals(peekScopeName) || "if".equals(peekScopeName)
							|| "else".equals(peekScopeName)
							|| "for".equals(peekScopeName))
						return false;
				}
			}
			return true;
		}

		return false;
	}
}
