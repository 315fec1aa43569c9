/*
 * Bridges the IDE host to the AI subsystem by forwarding editor hotspots, recent files, protection
 * checks, console content and completion hooks to singleton managers. Preference changes and
 * problem actions go to the AI core through AIManager.getInstance().thenAccept, so they run only
 * once the manager future completes, and the caller returns at once. getBlueprintsForProblem is
 * the exception: it blocks its caller for up to ten seconds waiting for the core's answer. The
 * problem actions first turn a marker into ProblemInfo and drop the request when that gives null.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatSendKeyPref;
import ro.evvono.dvt.ai.HotspotManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.ai.ICompletionProcessorAndListener;
import ro.evvono.dvt.ai.ModelsManager;
import ro.evvono.dvt.ai.inlineCompletion.AICodeCompletionProcessorAndListener;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ProblemAutocorrectArgs;
import ro.evvono.dvt.ai.model.ProblemExplainArgs;
import ro.evvono.dvt.ai.model.ProblemInfo;
import ro.evvono.dvt.ai.model.params.AutoContextChangeParams;
import ro.evvono.dvt.ai.model.params.GetBlueprintsForProblemParams;
import ro.evvono.dvt.ai.model.params.ProblemAutocorrectParams;
import ro.evvono.dvt.ai.model.params.ProblemExplainParams;
import ro.evvono.dvt.ai.model.params.SendKeyPreferenceChangeParams;
import ro.evvono.dvt.ai.model.responses.GetBlueprintsForProblemResponse;
import ro.evvono.dvt.startup.core.DVTLogger;

public class AIHostContributor implements IAIHostContributor {
    public void addEditorHotspot(IFile fCurrentFile, int fCursorOffset) {
        HotspotManager.getInstance().addRecentHotspotFromEditorPosition(new EditorPosition(fCurrentFile, fCursorOffset));
    }

    public void addRecentFile(String osString) {
        HotspotManager.getInstance().addRecentFile(osString);
    }

    public boolean isFileProtected(String filePath) {
        return AIProtectManager.INSTANCE.isFileProtected(filePath);
    }

    public String getChatViewId() {
        return "ro.evvono.dvt.ai.eclipse.AIChat";
    }

    public String getNodeRuntimeId() {
        return "AINodeRuntime";
    }
    public String getMainConsoleContent() {
        return AIConsole.MAIN.getContent();
    }

    public boolean isAICodeCompletionProcessorAndListener(IContentAssistProcessor processor) {
        return processor instanceof AICodeCompletionProcessorAndListener;
    }

    /**
     * The unchecked cast requires a processor for which isAICodeCompletionProcessorAndListener
     * returns true; any other processor throws ClassCastException here.
     */
    public ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(IContentAssistProcessor processor, ITextViewer viewer, int offset) {
        return ((AICodeCompletionProcessorAndListener) processor).computeCompletionProposalsForAIAssistantPage(viewer, offset);
    }

    public ICompletionProcessorAndListener getCodeCompletionProcessorAndListener() {
        return AICodeCompletionProcessorAndListener.INSTANCE;
    }

    public void sendKeyPreferenceChange(ChatSendKeyPref newValue) {
        SendKeyPreferenceChangeParams params = new SendKeyPreferenceChangeParams(newValue);
        // The params object is built on the calling thread, but sending waits for the manager
        // future; if that future never completes, the change is never delivered.
        AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().sendKeyPreferenceChange(params));
    }

    public void autoContextPreferenceChange(boolean newValue) {
        AutoContextChangeParams params = new AutoContextChangeParams(newValue);
        AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().autoContextChange(params));
    }

    public boolean isAIModelsAvailable() {
        return ModelsManager.INSTANCE.isModelsAvailable();
    }

    public List<String> getBlueprintsForProblem(String problemMessage) {
        // Bridges the two nested asynchronous callbacks back to this synchronous method; only the
        // inner callback completes it, and only with a normal value.
        CompletableFuture<List<String>> blueprintNames = new CompletableFuture();

        AIManager.getInstance().thenAccept(aiManager -> {
            CompletableFuture<GetBlueprintsForProblemResponse> getBlueprintsFuture =
                    aiManager.getHost().getCore().getBlueprintsForProblem(new GetBlueprintsForProblemParams(problemMessage));

            // A null response becomes an empty list. If the core's future fails, or the manager
            // future never completes, this callback never runs and blueprintNames stays pending
            // until the timeout below.
            getBlueprintsFuture.thenAccept(result -> {
                if(result == null) {
                    blueprintNames.complete(Collections.emptyList());
                } else {
                    blueprintNames.complete(result.blueprintNames);
                }
            });
        });

        try {
            // Blocks the calling thread: if the core answers in 2 seconds the list is returned
            // then, otherwise the wait ends at 10 seconds.
            return blueprintNames.get(10, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // A timeout covers both a slow core and a callback that never ran; the error goes to
            // the AI console and the caller gets an empty list instead of an exception.
            AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, "Problem Autocorrect Error: No blueprint was found!", LogSeverity.ERROR, "Problem Autocorrect Error: No blueprint was found!");
            return Collections.emptyList();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and execution failures are logged rather than rethrown, so the caller
            // again sees only an empty list.
            DVTLogger.INSTANCE.logError(e);
            return Collections.emptyList();
        }
    }

    public void autocorrectProblem(IMarker marker, String filePath, String blueprintName) {
        // A null ProblemInfo means the marker could not be described, and the request is dropped
        // without any message to the user.
        ProblemInfo problemInfo = AIUtils.getInstance().getProblemInfoFromMarker(marker, filePath);

        if(problemInfo == null) {
            return;
        }

        // Fire-and-forget: the method returns before the core acts, and no result or failure is
        // reported back to the caller.
        AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().autocorrectProblem(new ProblemAutocorrectParams(blueprintName, new ProblemAutocorrectArgs(problemInfo, null))));
    }

    public void explainProblem(IMarker marker, String filePath) {
        ProblemInfo problemInfo = AIUtils.getInstance().getProblemInfoFromMarker(marker, filePath);

        if(problemInfo == null) {
            return;
        }

        // Like autocorrect, the explanation request is sent only after the manager is available,
        // with no reply handled here.
        AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().explainProblem(new ProblemExplainParams(new ProblemExplainArgs(problemInfo))));
    }
}
