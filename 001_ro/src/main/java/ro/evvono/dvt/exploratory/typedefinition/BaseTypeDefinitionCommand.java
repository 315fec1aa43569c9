/*
 * Requests the type definition at a token's position through HyperlinkManager, times the request,
 * and marks the result as handled when it takes more than five seconds, GC time excluded. The
 * params field is shared state: the path setters store the text document in it, and each trigger
 * call overwrites only its position. As a result, a request names a file only after setCurrentPath
 * or setDocumentPath has stored one. Two parallel sets of methods report the run name, the numeric
 * limits and the flags, and each set has its own trigger.
 */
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
 */
public class BaseTypeDefinitionCommand extends BaseExplorationCommand {

    
    private static final int MAX_ITEMS = 1000;
    private static final int BATCH_SIZE = 100;
    private static final int DEPTH_LIMIT = 10;
    /**
     * Threshold in milliseconds; a request slower than this marks the result as handled.
     */
    private static final int SLOW_THRESHOLD_MS = 5_000;

    /**
     * Reused across calls, so the last stored document persists while each run replaces the
     * position.
     */
    private TypeDefinitionParams params = new TypeDefinitionParams();

    public BaseTypeDefinitionCommand(boolean onlyDisplay) {
        super(onlyDisplay);
    }

    @Override
    @SuppressWarnings("nls")
    protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper infoWrapperAtToken, Token targetToken,
            IXPLConfig xplConfig, IExploratoryCommandContributor exploratoryCommandContributor) {
        // Starts as not handled with a null payload, and stays that way for fast requests and when
        // an exception is logged.
        BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);

        try {
            StopWatch stopWatch = new StopWatch("");
            params.setPosition(new Position(targetToken.getLine() - 1, targetToken.getColumn() - 1));
            stopWatch.reset().start();
            // The cancel supplier always answers false, so the request runs to completion; its
            // returned locations are ignored and only the elapsed time is used.
            HyperlinkManager.INSTANCE.typeDefinition(() -> false, params);
            stopWatch.stop();

            // The comparison is strict, so a request of exactly 5000 ms stays unhandled.
            if (stopWatch.getMillisExcludingGc() > SLOW_THRESHOLD_MS) {
                result.handled = true;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return result;
    }

    @Override
    protected void setCurrentPath(String path) {
        // Converts the file path to a file URI, the form the LSP text document identifier carries.
        params.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(path)));
    }

    @Override
    protected String getRunId() {
        return "typeDefinition";
    }

    @Override
    protected int getTimeout() {
        return MAX_ITEMS;
    }

    @Override
    protected int getDumpInterval() {
        return BATCH_SIZE;
    }

    @Override
    protected int getDumpCount() {
        return DEPTH_LIMIT;
    }

    @Override
    protected boolean isContentFilterEnabled() {
        return true;
    }

    @Override
    protected boolean isSkipReadOnly() {
        return false;
    }

	
	private static final int MAX_RESULTS = 1000;
	private static final int MAX_DEPTH = 10;

	/**
	 * Repeats the runFunctionality steps on the same shared params, but reads the elapsed time
	 * through getNonGcMillis.
	 */
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult triggerFunctionality(EditorInfoWrapper editorInfoW,
			Token addr, IXPLConfig config, IExploratoryCommandContributor taskContributor) {
		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
		try {
			StopWatch swa = new StopWatch("");
			params.setPosition(new Position(addr.getLine() - 1, addr.getColumn() - 1));
			swa.reset().start();
			HyperlinkManager.INSTANCE.typeDefinition(() -> false, params);
			swa.stop();
			if(swa.getNonGcMillis() > SLOW_THRESHOLD_MS) {
				result.handled = true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	protected void setDocumentPath(String path) {
		// Stores the document in the same params object that both trigger methods send.
		params.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(path)));		
	}

	protected String getFunctionalityName() {
		return "typeDefinition";
	}

	protected int getMaxResults() {
		return MAX_RESULTS;
	}

	protected int getMaxItems() {
		return MAX_ITEMS;
	}

	protected int getMaxDepth() {
		return MAX_DEPTH;
	}

	protected boolean isEnabledByDefault() {
		return true;
	}

	protected boolean isAsync() {
		return false;
	}
}
