package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;

/**
 * Scanner that detects when there are tokens that should be separated by a space.
 */
public class VlogCFAddWhitespaceBeforeTokenScanner extends VlogCFIndentScanner implements ICFIndentScannerImpl {

	public VlogCFAddWhitespaceBeforeTokenScanner(CFModel model) {
		super(model);
	}

	@Override
	public void processToken(CFToken token) {
		// Tokens inside an open preprocessor directive are skipped, so directive text keeps its
		// spacing.
		if (isActive())
			return;

		 // Adds a space before the token when the delegate's rules ask for it; the result is
		 // ignored.
		 handleOpenBrace(token);
	}

}
