/*
 * Begin-indentation scanner that reports the alternate layout, so the inherited per-token indent
 * step is skipped. For each token with text that arrives while the scanner is not active, it asks
 * the delegate to try wrapping it as a comment. setDelegate must run before processToken.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.CFBeginIndentScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFBeginIndentScannerImpl;

public class VhdlCFBeginIndentationTokenScanner extends VhdlCFIndentScanner implements ICFBeginIndentScannerImpl
{
	private CFBeginIndentScanner indentScanner;

	public VhdlCFBeginIndentationTokenScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void setDelegate(CFTokenScanner delegate)
	{
		super.setDelegate(delegate);
		// The delegate has to be a CFBeginIndentScanner, or this cast throws.
		indentScanner = (CFBeginIndentScanner) delegate;
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);

		if (isActive())
			return;

		if (token.getText() == null)
			return;

		if (!processPreprocToken(token))
			return;
	}

	@Override
	public boolean usesAlternateLayout()
	{
		return true;
	}

	@Override
	public boolean processPreprocToken(CFToken token)
	{
		return indentScanner.tryCommentWrap(token);
	}

	@Override
	public boolean getLineIndent(CFToken token)
	{
		return true;
	}

}
