package ro.evvono.pssdt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFPreprocScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * Forwards every scanner callback to the wrapped scanner, after this class's own handling.
 */
public class PSSCFPreprocScanner extends CFTokenScanner implements ICFPreprocScannerImpl {

	private CFTokenScanner fCFTokenScanner;

	public PSSCFPreprocScanner(CFModel model) {
		super(model);
	}

	/**
	 * Must be called before any callback runs; until then every forwarding call would fail on a
	 * null field.
	 */
	public void setCFTokenScanner(CFTokenScanner cfTokenScanner) {
		this.fCFTokenScanner = cfTokenScanner;
	}

	@Override
	public void startPartition(DVTBaseFormattingStrategy strategy) {
		super.startPartition(strategy);
		// The base scanner is updated first, then the wrapped one, so both see each event in the
		// same order.
		fCFTokenScanner.startPartition(strategy);
	}

	@Override
	public void startChunk(CFChunk chunk) {
		super.startChunk(chunk);
		fCFTokenScanner.startChunk(chunk);
	}

	@Override
	public void endChunk(CFChunk chunk) {
		super.endChunk(chunk);
		fCFTokenScanner.endChunk(chunk);
	}

	@Override
	public void startToken(CFToken token) {
		super.startToken(token);
		fCFTokenScanner.startToken(token);
	}

	@Override
	public void analyzeToken(CFToken token) {
		super.analyzeToken(token);
		fCFTokenScanner.analyzeToken(token);
	}

	@Override
	public void endToken(CFToken token) {
		super.endToken(token);
		fCFTokenScanner.endToken(token);
	}

	/**
	 * PSS has no preprocessor, so code guarded by isInPreproc() always runs.
	 */
	public boolean isInPreproc() {
		return false;
	}
}
