/*
 * Connects the Verilog scope scanner to a CFVScanner that does the vertical alignment. Each
 * scanner callback runs the superclass logic first, then forwards to the delegate. createScope
 * assigns alignment ids and levels, and preprocessor conditionals open and close scopes when the
 * independent ifdefs preference is on. setDelegate must run before the other callbacks, since it
 * sets vscanner.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

public class VlogCFVScanner extends VlogCFScopeScanner implements ICFVTokenScannerImpl {

	private CFVScanner vscanner;

	public VlogCFVScanner(CFModel cfmodel) {
		super(cfmodel);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDelegate(CFTokenScanner delegate) {
		super.setDelegate(delegate);

		// The cast throws ClassCastException if the delegate is not a CFVScanner.
		this.vscanner = (CFVScanner) delegate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processChunk(CFChunk cfchunk) {
		super.processChunk(cfchunk);

		vscanner.beginChunk(cfchunk);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void chunkAdded(CFChunk cfchunk) {
		super.chunkAdded(cfchunk);

		vscanner.endChunk(cfchunk);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onKeyword(CFToken cftoken) {
		super.onKeyword(cftoken);

		vscanner.onToken3(cftoken);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void tokenAdded(CFToken cftoken) {
		super.tokenAdded(cftoken);

		vscanner.onTokenEnd(cftoken);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetScan() {
		// Runs only alignTokens on the delegate and does not call the superclass.
		vscanner.alignTokens();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endScan() {
		vscanner.reset2();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CFVScope createScope(CFToken token, String scopeName, boolean inThisLine, int flags) {
		if (token == null) {
			return null;
		}

		// With no current scope there is nothing to take an id or level from, so no scope is
		// created.
		CFVScope currentScope = vscanner.currentScope();
		if (currentScope == null) {
			return null;
		}
		int scopeId = currentScope.getScopeId();
		int scopeLevel = currentScope.getScopeLevel();

		// begin and assign share the enclosing id and level, so their lines join the enclosing
		// alignment group.
		if ("begin".equals(scopeName) || "assign".equals(scopeName)) { //$NON-NLS-1$ //$NON-NLS-2$
			// keep the current id and level
		} else if ("if".equals(scopeName) || "else".equals(scopeName) || ":".equals(scopeName)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// keep same id, raise level by 1
			scopeLevel++;
			vscanner.setTopLevel(scopeLevel);

		} else {
			// raise id by 1, reset level to 0
			scopeId = vscanner.getTopId() + 1;
			scopeLevel = 0;
			vscanner.setTopId(scopeId);
			vscanner.setTopLevel(scopeLevel);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("create scope: ").append(scopeName).append(" id:").append(scopeId).append(" level:").append(scopeLevel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CFSyso.logBuilder("VALIGN", sb); //$NON-NLS-1$

		return new CFVScope(token, scopeName, inThisLine, flags, scopeId, scopeLevel, token.getDocStart());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handlePreprocessor(CFToken token) {
		super.handlePreprocessor(token);

		// push/pop scopes on preprocessor
		if (!this.preferences.isIndependentIfdefsEnabled()) {
			return;
		}

		if (token == null) {
			return;
		}

		// Block type 1 opens, 2 closes, and 3 is a middle directive; other values change no scope.
		switch (this.strategy.getCodeBlockType(token.getText())) {
			case 1: {
				// open code block: keep scope on same line
				this.vscanner.pushScope(token, token.getText(), false, CFScope.NONE);
				break;
			}
			case 2: {
				// close code block
				boolean inThisLine = token.isFirstOnLine();
				this.vscanner.popScope(inThisLine);

				break;
			}
			case 3: {
				// middle code block: close the previous branch, then open the next one
				this.vscanner.popScope(token.isFirstOnLine());
				this.vscanner.pushScope(token, token.getText(), false, CFScope.NONE);
				break;
			}
			default: {
				// nothing
			}
		}
	}
	
}
