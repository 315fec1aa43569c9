/*
 * Drives the AI chat view and the AI core for chat actions. View operations run synchronously on
 * the UI thread through syncExec, while core requests run once the AIManager future completes. The
 * display actions then update the conversation and blueprints context clauses, so their listeners
 * learn which page the chat shows.
 */
package ro.evvono.dvt.ai;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.model.params.SaveSessionAsBlueprintParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public enum ChatManager {

	INSTANCE;
	
    public void focusChat() {
        // syncExec blocks the caller until the view is shown, and showView must run on the UI
        // thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                DVTUiUtils.getActiveWorkbenchPage().showView("ro.evvono.dvt.ai.eclipse.AIChat");
            } catch (PartInitException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        });
    }

    public void closeChatView() {
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            IViewPart view =
                    DVTUiUtils.getActiveWorkbenchPage().findView("ro.evvono.dvt.ai.eclipse.AIChat");
            DVTUiUtils.getActiveWorkbenchPage().hideView(view);
        });
    }

    public void focusInput() {
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().focusInput();
        })
        .exceptionally(ex -> {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
    }

    public void showHistory() {
        // The chat view is opened first and synchronously, so it exists before the core is asked
        // to browse the history.
        ChatManager.INSTANCE.focusChat();
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().browseSessionHistory();
            // Both clauses go false because the history list is neither the conversation nor the
            // blueprints page; each update notifies listeners with the old and new values before
            // storing the new one.
            BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(false);
            BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.updateValue(false);
        })
        .exceptionally(ex -> {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
    }

    public void showBlueprints() {
        ChatManager.INSTANCE.focusChat();
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().showBlueprintsBrowser();
            BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(false);
            BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.updateValue(true);
        })
        .exceptionally(ex -> {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
    }

    /**
     * Unlike the other display actions, this one does not bring the chat view forward first.
     */
    public void showConversation() {
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().showLastChatSession();
            BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);
            BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.updateValue(false);
        })
        .exceptionally(ex -> {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
    }

    public void openNewSession() {
        ChatManager.INSTANCE.focusChat();
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().startUninitializedSession();
        })
        .exceptionally(ex -> {
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
    }
    
    public void saveCurrentSessionAsBlueprint() {
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().saveSessionAsBlueprint(new SaveSessionAsBlueprintParams());
        });
    }
    
}
