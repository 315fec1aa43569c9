/*
 * A background thread drains the shared log buffer every half second and forwards any text it has
 * gathered to the client's build console.
 */
package ro.evvono.dvt.ls.logger;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConsoleMessage;
import ro.evvono.dvt.startup.core.DVTLogger;

public class BuildLogWatcher extends Thread {
    public static final long INITIAL_DELAY_MS = 300L;
    public static final long RETRY_DELAY_MS = 200L;
    public static final String DEBUG_TAG = "DVT_BUILD_OUTPUT_DEBUG";

    @Override
    public void run() {
        try {
            while (true) {
                // get() takes and clears the buffer under its lock, so text added after this call
                // waits for the next pass.
                String lastBuildLogOutput = LogBuffer.INSTANCE.get();
                DVTLogger.INSTANCE.logDebug(DEBUG_TAG, "[Log Writer] Writing messages from queue to build log...");
                if (!lastBuildLogOutput.isEmpty()) {
                    LClient.INSTANCE.run(s -> s.writeToBuildConsole(new BuildConsoleMessage(lastBuildLogOutput, false)));
                }
                DVTLogger.INSTANCE.logDebug(DEBUG_TAG, "[Log Writer] Done writing messages from queue to build log.");
                Thread.sleep(500L);
            }
        } catch (InterruptedException e) {
            // Interruption is the loop's only exit; the thread logs it and ends.
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
