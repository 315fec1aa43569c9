/*
 * Preprocessing scanner that reports itself as never active and passes every chunk and token
 * callback through its own base handling, then on to a delegate scanner. setDelegate must be
 * called before setStrategy or any callback, because each forwarding call dereferences the
 * delegate.
 */
package ro.evvono.vhdldt.ui.editor.formatter;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFTokenScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.ICFPreprocScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

public class VhdlCFPreprocScanner extends CFTokenScanner implements
		ICFPreprocScannerImpl
{
	private CFTokenScanner delegate;

	public VhdlCFPreprocScanner(CFModel model)
	{
		super(model);
	}

	public void setDelegate(CFTokenScanner delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void setStrategy(DVTBaseFormattingStrategy strategy)
	{
		super.setStrategy(strategy);
		// The base and the delegate get the same formatting strategy.
		this.delegate.setStrategy(strategy);
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public void processChunk(CFChunk chunk)
	{
		super.processChunk(chunk);
		// The base handles each callback first, then the delegate, and this order holds for all
		// forwarded methods.
		delegate.processChunk(chunk);
	}

	@Override
	public void chunkAdded(CFChunk chunk)
	{
		super.chunkAdded(chunk);
		delegate.chunkAdded(chunk);
	}

	@Override
	public void onKeyword(CFToken token)
	{
		super.onKeyword(token);
		delegate.onKeyword(token);
	}

	@Override
	public void processToken(CFToken token)
	{
		super.processToken(token);
		delegate.processToken(token);
	}

	@Override
	public void tokenAdded(CFToken token)
	{
		super.tokenAdded(token);
		delegate.tokenAdded(token);
	}
}
