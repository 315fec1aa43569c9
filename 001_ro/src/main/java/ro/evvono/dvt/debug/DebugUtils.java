/*
 * Connects debug sessions to client progress notifications through the WithProgressManager
 * singleton, starting a cancellable notification and stopping it by message.
 */
package ro.evvono.dvt.debug;

import org.eclipse.lsp4j.debug.DisconnectArguments;

import ro.evvono.dvt.ls.WithProgressManager;

public enum DebugUtils {
    INSTANCE;

    public void notifyClientStartDebug(String message) {
        // Cancelling the notification disconnects the debug server with restart turned off.
        Runnable cancellation = () -> {
            DisconnectArguments args = new DisconnectArguments();
            args.setRestart(false);
            DebugServer.INSTANCE.disconnect(args);
        };
        boolean cancellable = true;
        WithProgressManager.INSTANCE.startProgressNotification(message, cancellable, cancellation);
    }

    public void notifyClientStopDebug(String message) {
        WithProgressManager.INSTANCE.stopProgressNotification(message);
    }

}
