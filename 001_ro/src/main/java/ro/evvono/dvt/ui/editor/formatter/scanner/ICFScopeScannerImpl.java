package ro.evvono.dvt.ui.editor.formatter.scanner;

/**
 * Strategy interface for code states
 * 
 * ICFScopeScannerImpl
 */
public interface ICFScopeScannerImpl extends ICFPreprocScannerImpl {
	
}
