/*
 * Adds no behaviour of its own and only passes the model and implementation to the common indent
 * base.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.indent;

import ro.evvono.dvt.ui.editor.formatter.model.CFModel;

public class CFIndentScanner extends CFIndentScannerCommon {

	public CFIndentScanner(CFModel model, ICFIndentScannerImpl impl)
	{
		super(model, impl);
	}
   
}
