/*
 * Binds a signal table view and an action name to the shared jump-to-change logic; jump runs it,
 * and a timeout shows a warning popup.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;

/**
 * An action that is used by the jump to change actions
 */
public class JumpToEdgeAction implements IJumpToEdgeAction {

    private WaveViewerSignalTableView view;
    private String actionName;

    public JumpToEdgeAction(WaveViewerSignalTableView view, String actionName) {
        this.view = view;
        // jumpToEdge acts only on "Next Change" or "Prev Change"; any other name finds nothing.
        this.actionName = actionName;
    }

    public void jump() {
        this.jumpToEdge(view);
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    @Override
    public void onTimeout() {
        LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Jump To Change canceled due to time out!");
    }
}
