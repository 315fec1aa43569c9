/*
 * Triggers a show-readers action and then a references query for the identifier under a token,
 * reporting the number of locations as the run's message. The base class supplies the document
 * through setCurrentPath before runFunctionality sets the position on the reused ReferenceParams.
 * Timing covers both calls, and the result is marked handled only when they run slower than the
 * threshold. The remaining overrides give fixed values to the base class.
 */
package ro.evvono.dvt.exploratory.showreaders;

import antlr.Token;

import java.util.List;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.references.ReferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BaseShowReadersCommand extends BaseExplorationCommand {

	public BaseShowReadersCommand(boolean enabled) {
		super(enabled);
		// Asks for declarations to be included in the reference results for every run.
		referenceParams.setContext(new ReferenceContext(true));
	}

	private static final int MAX_RESULTS = 1000;
	private static final int BATCH_SIZE = 100;
	private static final int RETRY_LIMIT = 10;
	private static final int SLOW_THRESHOLD_MS = 5000;

	/**
	 * Reused across runs; its document comes from setCurrentPath and its position is overwritten
	 * per call.
	 */
	private ReferenceParams referenceParams = new ReferenceParams();

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editorInfoWrapper, Token token,
			IXPLConfig xplConfig, IExploratoryCommandContributor contributor) {
		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
		try {
			StopWatch stopWatch = new StopWatch("");
			Position eidPosition = new Position(token.getLine() - 1, token.getColumn() - 1);
			referenceParams.setPosition(eidPosition);
			stopWatch.reset().start();
			// showReaders takes no arguments, so it does not receive the position or document set
			// above; any result it has is ignored.
			ReferencesManager.INSTANCE.showReaders();

			// The cancel supplier always returns false, so the query runs to completion.
			List<?> locations = ReferencesManager.INSTANCE.references(() -> false, referenceParams);
			int locations_cnt = locations == null ? 0 : locations.size();
			result.message = ("" + locations_cnt);

			stopWatch.stop();
			if (SLOW_THRESHOLD_MS < stopWatch.getMillisExcludingGc()) {
				// Only a run slower than 5000 ms excluding GC time is marked handled.
				result.handled = true;
			}
		} catch (Exception e) {
			// Errors are logged and the result goes back with handled false.
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	@Override
	protected void setCurrentPath(String path) {
		this.referenceParams.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(path)));
	}

	@Override
	protected String getRunId() {
		return "showReaders";
	}

	@Override
	protected int getTimeout() {
		return MAX_RESULTS;
	}

	@Override
	protected int getDumpInterval() {
		return BATCH_SIZE;
	}

	@Override
	protected int getDumpCount() {
		return RETRY_LIMIT;
	}

	@Override
	protected boolean isContentFilterEnabled() {
		return true;
	}

	@Override
	protected boolean isSkipReadOnly() {
		return false;
	}

}
