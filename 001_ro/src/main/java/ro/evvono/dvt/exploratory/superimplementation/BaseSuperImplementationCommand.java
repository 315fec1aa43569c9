/*
 * Runs a super-implementation lookup for the identifier under a token and times it, marking the
 * result handled only when the lookup is slow. setCurrentPath puts the document URI on a reused
 * TextDocumentPositionParams, and runFunctionality sets the position before each lookup. Unlike
 * the reference-count commands it sets no message, so the returned message stays null. The
 * remaining overrides hand fixed values to the base class.
 */
package ro.evvono.dvt.exploratory.superimplementation;

import antlr.Token;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.hyperlink.VlogHyperlinkManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BaseSuperImplementationCommand extends BaseExplorationCommand {

	public BaseSuperImplementationCommand(boolean enabled) {
		super(enabled);
	}

	private static final int MAX_RESULTS = 1000;
	private static final int BATCH_SIZE = 100;
	private static final int RETRY_LIMIT = 10;
	private static final int SLOW_THRESHOLD_MS = 5000;

	/**
	 * Reused across runs; setCurrentPath must supply its document before runFunctionality sets the
	 * position.
	 */
	private TextDocumentPositionParams positionParams = new TextDocumentPositionParams();

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editorInfoWrapper, Token token,
			IXPLConfig xplConfig, IExploratoryCommandContributor contributor) {
		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
		try {
			StopWatch stopWatch = new StopWatch("");
			Position eidPosition = new Position(token.getLine() - 1, token.getColumn() - 1);
			positionParams.setPosition(eidPosition);
			stopWatch.reset().start();
			// The lookup's return value is discarded; only how long it takes affects the result.
			VlogHyperlinkManager.INSTANCE.superImplementation(positionParams);

			stopWatch.stop();
			// Only a lookup slower than 5000 ms excluding GC time is marked handled.
			if (SLOW_THRESHOLD_MS < stopWatch.getMillisExcludingGc()) {
				result.handled = true;
			}
		} catch (Exception e) {
			// Errors are logged and the result is returned with handled false and a null message.
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	@Override
	protected void setCurrentPath(String path) {
		this.positionParams.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(path)));
	}

	@Override
	protected String getRunId() {
		return "superImplementation";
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
