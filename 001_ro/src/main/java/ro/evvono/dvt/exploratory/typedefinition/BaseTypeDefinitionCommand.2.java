package ro.evvono.dvt.exploratory.typedefinition;

import antlr.Token;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TypeDefinitionParams;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Requests the type definition at a token position and marks the result
 * when the request takes too long.
 *
 */
public class BaseTypeDefinitionCommand extends BaseExplorationCommand {
	
	private static final int MAX_RESULTS = 1000;
	private static final int MAX_ITEMS = 100;
	private static final int MAX_DEPTH = 10;
	private static final int SLOW_THRESHOLD_MS = 5000;
	
	/**
	 * One params object is reused for every call; the document set in setDocumentPath stays until
	 * the next call to it, and each trigger overwrites only the position.
	 */
	private TypeDefinitionParams params = new TypeDefinitionParams();

	public BaseTypeDefinitionCommand(boolean addr) {
		super(addr);
	}

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult triggerFunctionality(EditorInfoWrapper editorInfoW,
			Token addr, IXPLConfig config, IExploratoryCommandContributor taskContributor) {
		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
		try {
			StopWatch swa = new StopWatch("");
			// ANTLR tokens count lines and columns from 1, while LSP positions count from 0, so
			// both are shifted down by one; a token at line 12, column 5 becomes position (11, 4).
			params.setPosition(new Position(addr.getLine() - 1, addr.getColumn() - 1));
			swa.reset().start();
			// The cancel check always answers false, so the request runs to the end, and its
			// returned locations are discarded; only the time it takes is measured here.
			HyperlinkManager.INSTANCE.typeDefinition(() -> false, params);
			swa.stop();
			// Only non-GC time is compared, so a garbage collection pause during the call does not
			// by itself mark the result slow. The threshold is strict: exactly 5000 ms is not
			// slow.
			if(swa.getNonGcMillis() > SLOW_THRESHOLD_MS) {
				result.slow = true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	@Override
	protected void setDocumentPath(String path) {
		params.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(path)));		
	}

	@Override
	protected String getFunctionalityName() {
		return "typeDefinition";
	}

	@Override
	protected int getMaxResults() {
		return MAX_RESULTS;
	}

	@Override
	protected int getMaxItems() {
		return MAX_ITEMS;
	}

	@Override
	protected int getMaxDepth() {
		return MAX_DEPTH;
	}

	@Override
	protected boolean isEnabledByDefault() {
		return true;
	}

	@Override
	protected boolean isAsync() {
		return false;
	}
}
