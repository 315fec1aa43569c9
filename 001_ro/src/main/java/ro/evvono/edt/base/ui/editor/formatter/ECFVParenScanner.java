/*
 * Connects the scope-tracking chain to a CFVParenScanner delegate: after scope handling, each
 * keyword event is passed to onToken2, and matchesTokens checks a token's text for membership in a
 * set.
 */
package ro.evvono.edt.base.ui.editor.formatter;

import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVParenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVParenTokenScannerImpl;

public class ECFVParenScanner extends ECFScopeScanner implements ICFVParenTokenScannerImpl
{
	private CFVParenScanner	vParenScanner;

	public ECFVParenScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		this.vParenScanner = (CFVParenScanner) delegate;
	}

	@Override
	public void onKeyword(CFToken token)
	{
		super.onKeyword(token);
		vParenScanner.onToken2(token);
	}

	@Override
	public boolean matchesTokens(CFToken t, Set<String> set)
	{
		// A null set or token yields false rather than a NullPointerException.
		if (set == null || t == null)
		{
			return false;
		}
		return set.contains(t.getText());
	}

}
