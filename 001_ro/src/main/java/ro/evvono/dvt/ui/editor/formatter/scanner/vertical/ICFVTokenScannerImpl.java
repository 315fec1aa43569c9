package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFScopeScannerImpl;

/**
 * Scope scanner implementation used by the vertical token scanner.
 */
public interface ICFVTokenScannerImpl extends ICFScopeScannerImpl {

	public void endScan();

	public void resetScan();

	/**
	 * Creates the scope object that the scanner pushes. The scope's id and level decide how tokens
	 * are grouped and the order of alignment.
	 */
	public CFVScope createScope(CFToken token, String label, boolean blockDetected, int adjustment);

}
