/*
 * Issues a hover request at a token's position during an exploratory run and marks the step
 * handled when the request runs long. setCurrentPath puts the file URI into the reused
 * HoverParams. Each runFunctionality call then sets the position, times HoverManager.hover and
 * checks the time against the threshold. The other overrides give the base command its run id and
 * constant settings.
 */
package ro.evvono.dvt.exploratory.hover;

import antlr.Token;

import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BaseHoverCommand extends BaseExplorationCommand {

	private static final int MAX_RESULTS = 1000;
	private static final int PAGE_SIZE = 100;
	private static final int MAX_DEPTH = 10;

	private static final int SLOW_THRESHOLD_MS = 3000;

	/**
	 * One instance serves every token: setCurrentPath sets its document and each call overwrites
	 * the position, so the path must be set before tokens are run.
	 */
	private HoverParams hoverParams;

	public BaseHoverCommand(boolean commandEnabled) {
		super(commandEnabled);

		hoverParams = new HoverParams();
	}

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editor,
			Token token, IXPLConfig xplConfig, IExploratoryCommandContributor contributor) {

		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(
				false, null);
		try {
			StopWatch sw = new StopWatch("");

			Position position = new Position(token.getLine() - 1, token.getColumn() - 1);
			hoverParams.setPosition(position);

			sw.reset().start();
			// Only the time this call takes is used; the hover content is ignored.
			HoverManager.INSTANCE.hover(() -> false, hoverParams);
			sw.stop();
			long hoverTime = sw.getMillisExcludingGc();

			// More than 3000 ms marks the step handled.
			if (hoverTime > SLOW_THRESHOLD_MS) {
				result.handled = true;
			}
		} catch (Exception e) {
			// A failure is logged and the unhandled result is still returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	@Override
	protected void setCurrentPath(String absoluteProjectPath) {
		hoverParams
				.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(absoluteProjectPath)));
	}

	@Override
	protected String getRunId() {
		return "hover";
	}

	@Override
	protected int getTimeout() {
		// MAX_RESULTS, 1000, is what the base command receives as the timeout.
		return MAX_RESULTS;
	}

	@Override
	protected int getDumpInterval() {
		return PAGE_SIZE;
	}

	@Override
	protected int getDumpCount() {
		return MAX_DEPTH;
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
