/*
 * Measures the rank and speed of content assist at a token. For each of the first few cursor
 * offsets inside the token, it requests completions, finds where the full token text appears among
 * the proposals, and logs that rank with the offset and time. completionParams is reused across
 * calls: setCurrentPath supplies the document and runFunctionality the position. The
 * ContentAssistLogger is created only in createExtraLoggers, so that call must come before
 * runFunctionality; otherwise logging throws, and the exception is caught and logged.
 */
package ro.evvono.dvt.exploratory.contentassist;

import antlr.Token;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.exploratory.XplLogger;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BaseContentAssistCommand extends BaseExplorationCommand {

    private static final int MIN_DELAY = 10;
    private static final int MEDIUM_DELAY = 100;
    private static final int MAX_DELAY = 1000;

    /**
     * Number of cursor offsets tried per token, running from 0 to 3 characters into it.
     */
    private static final int MAX_CHARS = 4;
    /**
     * A single completion request slower than 3000 ms, excluding GC, marks the result as handled.
     */
    private static final int SLOW_THRESHOLD = 3_000;


    /**
     * Assigned by createExtraLoggers and used on every logged offset.
     */
    private ContentAssistLogger logger;
    /**
     * Marked as an explicitly invoked completion in the constructor; the document and position are
     * filled in later.
     */
    private CompletionParams completionParams;


    public BaseContentAssistCommand(boolean contentFilterEnabled) {
        super(contentFilterEnabled);
        this.completionParams = new CompletionParams();
        completionParams.setContext(new CompletionContext(CompletionTriggerKind.Invoked));
    }

    @Override
    protected BaseExplorationCommandCommon.TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editorInfo, Token token, IXPLConfig config, IExploratoryCommandContributor contributor) {
        BaseExplorationCommandCommon.TriggeredFunctionalityResult triggeredFunctionalityResult = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
        try {
            String word = token.getText();
            StopWatch stopWatch = new StopWatch("");

            // Example: for the word "ab", offsets 0, 1 and 2 run because the length 2 is at least
            // each of them, while offset 3 is skipped.
            for (int len = 0; len < MAX_CHARS; len++) {
                if(word.length() >= len) {
                    // The column is the token start plus len, lowered by one along with the line
                    // for the zero-based LSP position.
                    completionParams.setPosition(new Position(token.getLine() - 1, token.getColumn() + len-1));

                    stopWatch.reset().start();
                    // Matching always uses the whole token text, even when the cursor sits
                    // part-way through the token.
                    int minIndex = findMatchIndex(word, completionParams);
                    stopWatch.stop();
                    long time = stopWatch.getMillisExcludingGc();

                    // Once any offset is slow, handled stays true; nothing resets it inside the
                    // loop.
                    if (time > SLOW_THRESHOLD) {
                        triggeredFunctionalityResult.handled = true;
                    }

                    IFile file = editorInfo.getFile();
                    // One log entry is written per tried offset, and a minIndex of -1 is logged as
                    // it is when nothing matched.
                    logger.logEntry(token, minIndex, len, time, file);
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return triggeredFunctionalityResult;
    }

    /**
     * Returns the zero-based rank of the first proposal whose label equals word, or starts with
     * word followed by a non-identifier character, and returns -1 when none does.
     */
    private int findMatchIndex(String word, CompletionParams completionParams) {
        Either<List<CompletionItem>, CompletionList> result = ContentAssistManager.INSTANCE.completion(() -> false, completionParams);
        List<CompletionItem> entries;

        // The result may be a plain list or a CompletionList; if neither side is set, the search
        // runs over an empty list and returns -1.
        if (result.isLeft()) {
            entries = result.getLeft();
        } else if (result.isRight()) {
            entries = result.getRight().getItems();
        } else {
            entries = new ArrayList<>();
        }

        int position = 0;
        for (CompletionItem proposal : entries) {
            String currentString = proposal.getLabel();
            // Example: for "foo" with labels food, foo(), bar, the label "food" fails because 'd'
            // continues an identifier, while "foo()" matches at '(' and 1 is returned.
            if (currentString.startsWith(word) &&
                    (currentString.length() == word.length() || !Character.isJavaIdentifierPart(currentString.charAt(word.length())))) {
                return position;
            }
            position++;
        }

        // no proposal matches the word
        return -1;
    }


    @Override
    protected void setCurrentPath(String relativePath) {
        completionParams.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(relativePath)));
    }

    @Override
    protected String getRunId() {
        return "contentAssist";
    }


    @Override
    public List<XplLogger> createExtraLoggers(Writer fullWriter, Writer maskedWriter, IProject regressionProject) {
        // Stores the logger for runFunctionality and also returns it as the only extra logger.
        logger = new ContentAssistLogger(fullWriter, maskedWriter);
        return Arrays.asList(logger);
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
