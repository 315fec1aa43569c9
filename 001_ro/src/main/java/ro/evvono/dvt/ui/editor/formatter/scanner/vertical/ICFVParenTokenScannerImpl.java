package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import java.util.Set;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFScopeScannerImpl;

/**
 * Scope scanner implementation used by the vertical paren scanner.
 */
public interface ICFVParenTokenScannerImpl extends ICFScopeScannerImpl {

    /**
     * Tells whether the token belongs to the given set of bracket texts. Openers are matched
     * through this call, while closers use a plain text lookup.
     */
    public boolean matchesTokens(CFToken t,Set<String> set);
}
