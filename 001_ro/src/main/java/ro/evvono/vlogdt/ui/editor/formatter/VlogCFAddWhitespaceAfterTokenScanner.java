package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;

/**
 * Scanner that detects when there are tokens that should be separated by a space.
 */
public class VlogCFAddWhitespaceAfterTokenScanner extends VlogCFIndentScanner implements ICFIndentScannerImpl {

	public VlogCFAddWhitespaceAfterTokenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void processToken(CFToken token) {
		// While a preprocessor directive is open its tokens are left alone, so no space is added
		// inside a directive.
		if (isActive())
			return;

		 // Adds a space after the token when the delegate's rules ask for it; the result is
		 // ignored.
		 handleCloseBrace(token);
	}

}
