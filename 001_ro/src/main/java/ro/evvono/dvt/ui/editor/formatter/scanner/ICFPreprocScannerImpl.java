package ro.evvono.dvt.ui.editor.formatter.scanner;

/**
 * Scanner that tracks preprocessing states.
 */
public interface ICFPreprocScannerImpl extends ICFTokenScanner {
    /**
     * @return true if the preprocessing pass is active.
     */
    boolean isActive();
}
