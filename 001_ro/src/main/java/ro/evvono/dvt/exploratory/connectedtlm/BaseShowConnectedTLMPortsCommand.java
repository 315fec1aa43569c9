/*
 * Opens the connected TLM ports view at a token, then queries references at the same position, and
 * reports the number of locations returned along with whether the work was slow. A single
 * ReferenceParams object, which includes declarations, is reused for every token. setCurrentPath
 * supplies its document URI and runFunctionality supplies its position, so the path has to be set
 * before a token is processed. The other overrides fix the run id and the timing and filter
 * settings.
 */
package ro.evvono.dvt.exploratory.connectedtlm;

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

public class BaseShowConnectedTLMPortsCommand extends BaseExplorationCommand {

    private static final int MIN_DELAY = 10;
    private static final int MEDIUM_DELAY = 100;
    private static final int MAX_DELAY = 1_000;

    /**
     * Milliseconds, excluding GC, beyond which the combined view call and references query mark
     * the result as handled.
     */
    private static final int SLOW_THRESHOLD = 5_000;


    /**
     * Kept for the command's life; each new token overwrites only its position.
     */
    private ReferenceParams referenceParams;


    public BaseShowConnectedTLMPortsCommand(boolean runInitialAdditionalParsing) {
        super(runInitialAdditionalParsing);
        this.referenceParams = new ReferenceParams();
        // The true flag makes the references query also return the declaration location.
        referenceParams.setContext(new ReferenceContext(true));
    }

    @Override
    protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editorInfo, Token token, IXPLConfig config, IExploratoryCommandContributor contributor) {
        // Returned unchanged, not handled and with no message, if any step throws.
        BaseExplorationCommandCommon.TriggeredFunctionalityResult triggeredFunctionalityResult = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
        try {
            StopWatch stopWatch = new StopWatch("");
            // The token's line and column are each lowered by one to form the zero-based LSP
            // Position.
            referenceParams.setPosition(new Position(token.getLine() - 1, token.getColumn() - 1));

            stopWatch.reset().start();
            ReferencesManager.INSTANCE.showConnectedTLMPorts();
            // The supplier given to the query always returns false.
            List<? extends Location> list = ReferencesManager.INSTANCE.references(() -> false, referenceParams);
            // The message is the location count as text: a null list gives "0", and five locations
            // give "5".
            triggeredFunctionalityResult.message = "" + (list == null ? 0 : list.size());
            stopWatch.stop();

            // Example: 5200 ms spent across both calls exceeds 5000 and sets handled.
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
        return "showConnectedTlmPorts";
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
