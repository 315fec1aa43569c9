/*
 * Runs the jump-to-assignment action at one token as part of an exploratory run and reports
 * whether the call was slow. A single TextDocumentPositionParams object is kept for the command's
 * whole life. setCurrentPath fills in its document URI, and each runFunctionality call overwrites
 * only its position, so the document must be set before any position is used. The remaining
 * overrides give the base class a run id and fixed timing, filter and read-only settings.
 */
package ro.evvono.dvt.exploratory.assignments;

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
import ro.evvono.dvt.ls.hyperlink.HyperlinkManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BaseJumpToAssignmentsCommand extends BaseExplorationCommand {

    /**
     * Values returned by getTimeout, getDumpInterval and getDumpCount; MIN_DELAY is reused as the
     * dump count.
     */
    private static final int MIN_DELAY = 10;
    private static final int MEDIUM_DELAY = 100;
    private static final int MAX_DELAY = 1000;

    /**
     * A call that takes longer than this many milliseconds, as StopWatch measures it excluding GC,
     * marks the result as handled.
     */
    private static final int SLOW_THRESHOLD = 5_000;


    /**
     * Reused for every token; setCurrentPath sets only the document and runFunctionality sets only
     * the position.
     */
    private TextDocumentPositionParams textDocumentPosition;


    public BaseJumpToAssignmentsCommand(boolean contentFilterEnabled) {
        super(contentFilterEnabled);
        this.textDocumentPosition = new TextDocumentPositionParams();
    }

    @Override
    protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editorInfo, Token token, IXPLConfig config, IExploratoryCommandContributor contributor) {
        // Starts as not handled with a null message, and is returned in that state if the call is
        // fast or throws.
        BaseExplorationCommandCommon.TriggeredFunctionalityResult triggeredFunctionalityResult = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
        try {
            StopWatch stopWatch = new StopWatch("");
            // Subtracts one from the token's line and column to fit the zero-based LSP Position.
            textDocumentPosition.setPosition(new Position(token.getLine() - 1, token.getColumn() - 1));

            stopWatch.reset().start();
            HyperlinkManager.INSTANCE.jumpToAssignment(textDocumentPosition);
            stopWatch.stop();

            // Example: a 6000 ms jump exceeds 5000 and sets handled, while exactly 5000 ms does
            // not.
            if (stopWatch.getMillisExcludingGc() > SLOW_THRESHOLD) {
                triggeredFunctionalityResult.handled = true;
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return triggeredFunctionalityResult;
    }


    @Override
    protected void setCurrentPath(String relativePath) {
        textDocumentPosition.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(relativePath)));
    }

    @Override
    protected String getRunId() {
        return "jumpToAssignments";
    }

    @Override
    protected int getTimeout() {
        return MAX_DELAY;
    }

    @Override
    protected int getDumpInterval() {
        return MEDIUM_DELAY;
    }

    @Override
    protected int getDumpCount() {
        return MIN_DELAY;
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
