/*
 * Indent scanner that runs the base indent processing for each token, then asks the delegate
 * indent scanner to try adding a space after that token.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.indent.ICFIndentScannerImpl;

public class VhdlCFAddWhitespaceAfterTokenScanner extends VhdlCFIndentScanner
		implements ICFIndentScannerImpl
{

	public VhdlCFAddWhitespaceAfterTokenScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);
				
		handleComponent(token);
	}
}
