/*
 * Drives a vertical-alignment scanner from the PSS scope scanner. Each chunk and token callback
 * first runs the inherited scope handling and then passes the same object to the CFVScanner kept
 * in fCFVScanner. That field is set only in setCFTokenScanner, so that call must come before any
 * callback or createScope. createScope decides whether a new scope keeps the current alignment
 * group one level deeper or opens a fresh group id at level 0, and it records that choice on the
 * vertical scanner.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class PSSCFVScanner extends PSSCFScopeScanner implements ICFVTokenScannerImpl {

    /**
     * The token scanner given to setCFTokenScanner, kept under its vertical type; it is null until
     * that call.
     */
    private CFVScanner fCFVScanner;

    public PSSCFVScanner(CFModel model) {
        super(model);
    }

    @Override
    public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
        super.setCFTokenScanner(cfTokenScanner);
        // The cast throws ClassCastException unless the scanner passed in is a CFVScanner.
        fCFVScanner = (CFVScanner) cfTokenScanner;
    }

    @Override
    public void processChunk(CFChunk chunk) {
        super.processChunk(chunk);
        // The superclass handles the chunk first; only then does the vertical scanner get it.
        this.fCFVScanner.beginChunk(chunk);

    }

    @Override
    public void chunkAdded(CFChunk chunk) {
        super.chunkAdded(chunk);
        this.fCFVScanner.endChunk(chunk);
    }

    @Override
    public void onKeyword(CFToken token) {
        super.onKeyword(token);
        this.fCFVScanner.onToken3(token);
    }

    @Override
    public void tokenAdded(CFToken token) {
        super.tokenAdded(token);
        this.fCFVScanner.onTokenEnd(token);
    }

    /**
     * Rather than clearing state, this asks the vertical scanner to align the tokens it has
     * gathered.
     */
    public void resetScan() {
        this.fCFVScanner.alignTokens();
    }

    @Override
    public CFVScope createScope(CFToken token, String scopeName, boolean isShortScope, int indentKind) {

        CFVScope currentVScope = fCFVScanner.currentScope();

        // With no current vertical scope there is nothing to group under, so no scope is created.
        if (currentVScope == null) {
            return null;
        }

        int vScopeId = currentVScope.getScopeId();
        int vScopeLevel = currentVScope.getScopeLevel();

        String vScopeName = currentVScope.getName();

        CFScope prePeekScope = fCFVScanner.peekSecondScope();

        // Scopes named if, else or ":" keep the current group id and go one level deeper. For
        // example, a current scope with id 3 and level 1 gives an "else" scope with id 3 and level
        // 2, and the top level becomes 2.
        if ("if".equals(scopeName) || "else".equals(scopeName) || ":".equals(scopeName)) {
            vScopeLevel++;
            fCFVScanner.setTopLevel(vScopeLevel);
        } else if ("{".equals(scopeName)
                && ("if".equals(vScopeName) || "else".equals(vScopeName) || ":".equals(vScopeName))) {
            vScopeLevel++;
            fCFVScanner.setTopLevel(vScopeLevel);
        } else if ("{".equals(scopeName) && prePeekScope != null && "case".equals(prePeekScope.getName())) {
            vScopeLevel++;
            fCFVScanner.setTopLevel(vScopeLevel);
        } else {
            // Any other scope starts a new group with an id one past the top id and level 0. For
            // example, a top id of 7 gives id 8.
            vScopeId = fCFVScanner.getTopId() + 1;
            vScopeLevel = 0;
            fCFVScanner.setTopId(vScopeId);
            fCFVScanner.setTopLevel(vScopeLevel);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("create scope: ").append(scopeName).append(" id:").append(vScopeId).append(" level:")
                .append(vScopeLevel).append(" line:").append(token.getLine());

        // A trace line under the VALIGN tag shows the id and level chosen for each scope.
        CFSyso.logBuilder("VALIGN", sb);

        return new CFVScope(token, scopeName, isShortScope, indentKind, vScopeId, vScopeLevel,
                token.getLineStart());
    }

    @Override
    public void endScan() {
    }
}
