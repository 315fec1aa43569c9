/*
 * Connects the MSDL scope scanner to the vertical-alignment pass. Each chunk and token start or
 * end event goes to the superclass first and is then passed on to the linked CFVScanner, and
 * verticalAlign hands off to that scanner as well. setCFTokenScanner must run before any event
 * arrives, because every forwarding call uses the field it sets. createVScope decides whether a
 * new scope joins the current alignment group one level deeper or starts a new group at level 0.
 */
package ro.evvono.msdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class MSDLCFVScanner extends MSDLCFScopeScanner
	implements ICFVTokenScannerImpl {
	
	/**
	 * Set only by setCFTokenScanner. It is the same object the superclass receives, kept here
	 * under its vertical-scanner type.
	 */
	private CFVScanner fCFVScanner;
	
	public MSDLCFVScanner( CFModel model ) {
		super(model);
	}
	
	@Override
	public void setCFTokenScanner( CFTokenScanner cfTokenScanner ) {
		super.setCFTokenScanner(cfTokenScanner);
		// The cast throws ClassCastException if the linked scanner is not a CFVScanner.
		fCFVScanner = (CFVScanner) cfTokenScanner;
	}

	/**
	 * These four overrides share one order: the superclass handles the event first, then the
	 * vertical scanner records it for alignment.
	 */
	@Override
	public void startChunk( CFChunk chunk ) {
		super.startChunk(chunk);
		fCFVScanner.verticalAlignStartChunk(chunk);
	}
	@Override
	public void endChunk( CFChunk chunk ) {
		super.endChunk(chunk);
		fCFVScanner.verticalAlignEndChunk(chunk);
	}

	@Override
	public void startToken( CFToken token ) {
		super.startToken(token);
		fCFVScanner.verticalAlignStartToken(token);
	}
	@Override
	public void endToken( CFToken token ) {
		super.endToken(token);
		fCFVScanner.verticalAlignEndToken(token);
	}
	
	@Override
	public void verticalAlign() {
		fCFVScanner.verticalAlign();
	}
	
	/**
	 * Empty body, so this pass compacts no whitespace for alignment patterns in MSDL.
	 */
	@Override
	public void compactWSForVerticalAlignPatterns() {
	}

	@Override
	public CFVScope createVScope(CFToken token, String scopeName, boolean isShortScope, int indentKind) {
		CFVScope currentVScope = fCFVScanner.getCurrentVScope();
		// With no enclosing vertical scope, no scope is created and the caller gets null.
		if (currentVScope == null) return null;
		int vScopeId = currentVScope.getVScopeId();
		int vScopeLevel = currentVScope.getVScopeLevel();
		String vScopeName = currentVScope.getScopeName();
		
		CFScope prePeekScope = fCFVScanner.getPrePeekScope();
		
		// "if", "else" and ":" always nest one level deeper inside the current group and keep its
		// id.
		if ("if".equals(scopeName) || "else".equals(scopeName) || ":".equals(scopeName)) {
			vScopeLevel++;
			fCFVScanner.setVScopeLevel(vScopeLevel);
		}
		else {
			// A "{" that opens the body of an if, else or ":" scope also stays in that group. For
			// example, current scope "if" with id 3 and level 0 gives a "{" scope with id 3 and
			// level 1.
			if ("{".equals(scopeName) && ("if".equals(vScopeName) || "else".equals(vScopeName) || ":".equals(vScopeName))) {
				vScopeLevel++;
				fCFVScanner.setVScopeLevel(vScopeLevel);
			}
			else {
				// A "{" right after a "case" scope, as reported by the pre-peek scope, also stays
				// in the current group.
				if ("{".equals(scopeName) && prePeekScope != null && "case".equals(prePeekScope.getScopeName())) {
					vScopeLevel++;
					fCFVScanner.setVScopeLevel(vScopeLevel);
				}
				else {
					// Every other scope starts a new group. Its id comes from the scanner's own
					// counter rather than the current scope, and its level resets to 0. For
					// example, a counter of 5 gives id 6 and level 0.
					vScopeId = fCFVScanner.getVScopeId()+1;
					vScopeLevel = 0;
					
					fCFVScanner.setVScopeId(vScopeId);
					fCFVScanner.setVScopeLevel(vScopeLevel);
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		// Produces a debug line such as "create scope: { id:3 level:1 line:12", printed under the
		// VALIGN channel.
		sb.append("create scope: ").append(scopeName).append(" id:").append(vScopeId).append(" level:").append(vScopeLevel).append(" line:").append(token.getLineNo());
		CFSyso.println("VALIGN", sb);
		
		// The token's start offset within its line is stored in the new scope next to its id and
		// level.
		return new CFVScope(token, scopeName, isShortScope, indentKind, vScopeId, vScopeLevel, token.getStartOffsetInLine());
	}
}
