/*
 * Opens the show-bindings view at a token, then asks the references service for locations at the
 * same position, and reports how many it found along with a slowness flag. One ReferenceParams
 * object is reused, with its context set to include declarations. setCurrentPath sets its document
 * and runFunctionality overwrites its position before each query. The timed span covers both the
 * view call and the references query.
 */
package ro.evvono.dvt.exploratory.bindings;

import antlr.Token;

import java.util.List;

import org.eclipse.lsp4j.Location;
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

public class BaseShowBindingsCommand extends BaseExplorationCommand {

    private static final int MIN_DELAY = 10;
    private static final int MEDIUM_DELAY = 100;
    private static final int MAX_DELAY = 1000;

    /**
     * Milliseconds, excluding GC, that the two timed calls may take together before the result is
     * marked handled.
     */
    private static final int SLOW_THRESHOLD = 5_000;


    /**
     * Shared by setCurrentPath and runFunctionality; only the position changes from one token to
     * the next.
     */
    private ReferenceParams referenceParams;


    public BaseShowBindingsCommand(boolean runInitialAdditionalLogic) {
        super(runInitialAdditionalLogic);
        this.referenceParams = new ReferenceParams();
        // Passing true asks the references query to include the declaration itself among its
        // results.
        referenceParams.setContext(new ReferenceContext(true));
    }

    @Override
    protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editorInfo, Token token, IXPLConfig config, IExploratoryCommandContributor contributor) {
        BaseExplorationCommandCommon.TriggeredFunctionalityResult triggeredFunctionalityResult = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
        try {
            StopWatch stopWatch = new StopWatch("");
            // Subtracts one from the token's line and column for the zero-based LSP Position.
            referenceParams.setPosition(new Position(token.getLine() - 1, token.getColumn() - 1));

            stopWatch.reset().start();
            ReferencesManager.INSTANCE.showBindings();
            // The supplier passed in always returns false.
            List<? extends Location> list = ReferencesManager.INSTANCE.references(() -> false, referenceParams);
            // A null list is reported as "0"; for example, three locations give the message "3".
            triggeredFunctionalityResult.message = "" + (list == null ? 0 : list.size());
            stopWatch.stop();

            // Only a run slower than 5000 ms, measured across both calls, sets handled; a thrown
            // exception leaves it false with a null message.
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
        referenceParams.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(relativePath)));
    }

    @Override
    protected String getRunId() {
        return "showBindings";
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
