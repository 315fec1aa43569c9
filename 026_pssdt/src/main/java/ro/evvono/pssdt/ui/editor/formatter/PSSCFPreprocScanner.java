/*
 * Forms the base of the PSS scanner chain. In each callback, this class first runs its inherited
 * handling and then forwards the same chunk, token or strategy to the delegate set by
 * setCFTokenScanner. Every forwarding call dereferences that delegate, so it must be set before
 * setStrategy or any other callback.
 */
package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFPreprocScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class PSSCFPreprocScanner extends CFTokenScanner implements ICFPreprocScannerImpl {

	/**
	 * Receives every forwarded callback; subclasses cast this same object to more specific scanner
	 * types.
	 */
	private CFTokenScanner fCFTokenScanner;

	public PSSCFPreprocScanner(CFModel model) {
		super(model);
	}

	public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
		this.fCFTokenScanner = cfTokenScanner;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy) {
		super.setStrategy(strategy);
		fCFTokenScanner.setStrategy(strategy);
	}

	@Override
	public void processChunk(CFChunk chunk) {
		super.processChunk(chunk);
		fCFTokenScanner.processChunk(chunk);
	}

	@Override
	public void chunkAdded(CFChunk chunk) {
		super.chunkAdded(chunk);
		fCFTokenScanner.chunkAdded(chunk);
	}

	@Override
	public void onKeyword(CFToken token) {
		super.onKeyword(token);
		fCFTokenScanner.onKeyword(token);
	}

	@Override
	public void processToken(CFToken token) {
		// Subclass overrides call this first, so the delegate has handled the token before their
		// own logic runs.
		super.processToken(token);
		fCFTokenScanner.processToken(token);
	}

	@Override
	public void tokenAdded(CFToken token) {
		super.tokenAdded(token);
		fCFTokenScanner.tokenAdded(token);
	}

	/**
	 * PSS has no preprocessor, so code guarded by isActive() always runs.
	 */
	public boolean isActive() {
		return false;
	}
}
