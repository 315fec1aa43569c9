/*
 * Runs the base indent processing for each token, then asks the delegate indent scanner to try
 * adding a space before it.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class VhdlCFAddWhitespaceBeforeTokenScanner extends VhdlCFIndentScanner
{

	public VhdlCFAddWhitespaceBeforeTokenScanner(CFModel model)
	{
		super(model);
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);

		handleGenerate(token);
	}
}
