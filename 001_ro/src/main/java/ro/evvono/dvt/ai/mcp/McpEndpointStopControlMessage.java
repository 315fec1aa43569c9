/*
 * Control message named "stop". Running it first calls the registered manager's optional cleanup,
 * then schedules a process exit 200 ms later and returns an empty reply straight away.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class McpEndpointStopControlMessage implements IMcpEndpointControlMessage {

    private static final ScheduledExecutorService stopScheduler = Executors.newSingleThreadScheduledExecutor();
    private static final int exitDelayMs = 200;

    @Override
    public String getName() {
        return "stop";
    }

    @Override
    public String run() {
        // Clean up before exiting, if enabled.
        McpEndpointStore.INSTANCE.get().cleanupIfEnabled();
        // The delay lets run return its empty reply before System.exit ends the JVM; exit status 0
        // is used.
        stopScheduler.schedule(() -> {
            System.exit(0);
        }, exitDelayMs, TimeUnit.MILLISECONDS);
        return "";
    }
}
