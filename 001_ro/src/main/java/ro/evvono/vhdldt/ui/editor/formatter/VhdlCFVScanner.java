/*
 * Feeds VHDL model scanning events to the vertical alignment scanner and builds the scopes that
 * group aligned lines. Each event handler first runs the inherited handling, then forwards the
 * chunk or token to the CFVScanner delegate: chunk start, chunk end, keywords and added tokens.
 * setDelegate must run before any of these because it stores the delegate they use, and that
 * delegate must be a CFVScanner or the cast fails. resetScan triggers alignment of the collected
 * tokens.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

/**
 * VhdlCFVScanner is a specialized scanner for Vhdl code vertical aligning.
 */
public class VhdlCFVScanner extends VhdlCFScopeScanner implements ICFVTokenScannerImpl {

  // CFVScanner
  private CFVScanner scanner;

  public VhdlCFVScanner(CFModel mdl) {
    super(mdl);
  }

  //******** MODEL SCANNER IMPLEMENTATION *****************
  
  @Override
  public void setDelegate(CFTokenScanner scanner) {
    super.setDelegate(scanner);
    this.scanner = (CFVScanner) scanner;
  }

  @Override
  public void processChunk(CFChunk chunk) {
    super.processChunk(chunk);
    scanner.beginChunk(chunk);
  }

  @Override
  public void chunkAdded(CFChunk chunk) {
    super.chunkAdded(chunk);
    scanner.endChunk(chunk);
  }

  @Override
  public void onKeyword(CFToken keyword) {
    super.onKeyword(keyword);
    scanner.onToken3(keyword);
  }

  @Override
  public void tokenAdded(CFToken literal) {
    super.tokenAdded(literal);
    scanner.onTokenEnd(literal);
  }

  @Override
  public void resetScan() {
    scanner.alignTokens();
  }

  //******** VERTICAL SCANNER IMPLEMENTATION 
  @Override
  public CFVScope createScope(CFToken scopeStatement, String scopeType, boolean internal, int kind) {
    // No scope is created without a statement token or a parent scope.
    if (scopeStatement == null) {
      return null;
    }
    CFVScope scopeParent = scanner.currentScope();
    if (scopeParent == null) {
      return null;
    }

    int scopeId = scopeParent.getScopeId();
    int scopeLevel = scopeParent.getScopeLevel();

    // "then" keeps the parent's id and level. if, else, elsif and case alternatives keep the
    // parent's id one level deeper, so parent id 3 at level 1 gives id 3 at level 2. Any other
    // type gets a new id one past the scanner's top id, at level 0, and both top values are
    // updated.
    if (!"then".equals(scopeType)) {
      if ("if".equals(scopeType) || "else".equals(scopeType) || "elsif".equals(scopeType) || "WHEN CASE ALTERNATIVE".equals(scopeType)) {
        scopeLevel++;
        scanner.setTopLevel(scopeLevel);
      } else {
        scopeId = scanner.getTopId() + 1;
        scopeLevel = 0;
        scanner.setTopId(scopeId);
        scanner.setTopLevel(scopeLevel);
      }
    }

    StringBuilder b = new StringBuilder();
    b.append("create scope: ").append(scopeType).append(" id:").append(scopeId).append(" level:").append(scopeLevel);
    CFSyso.logBuilder("VALIGN", b);

    return new CFVScope(scopeStatement, scopeType, internal, kind, scopeId, scopeLevel, scopeStatement.getDocStart());
  }

  @Override
  public void endScan() {
  }
}
