/*
 * Singleton state provider for the CLI endpoint process. init validates and stores the id, build
 * name and linting arguments, sets up logging, and starts the language server. It then prints
 * "ready", starts the registered endpoint manager, and blocks, polling buildRunning every 500 ms
 * until the flag turns false. The getters return whatever init stored.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.re2j.Pattern;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.IStateProvider;
import ro.evvono.dvt.ls.LServer;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public enum McpCLIEndpointConnectionManager implements IStateProvider {
    INSTANCE;

    /**
     * matches() requires the whole id to fit: a timestamp shaped like the one LoggingInputStream
     * writes, followed by ".mcp.cli". Such an id is kept unchanged by AbstractMcpEndpointManager.
     */
    private static final Pattern idPattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{9}.mcp.cli");

    private String id;
    private String buildName;
    private String lintingArgs;

    @Override
    public boolean isRemoteSSH() {
        return false;
    }

    @Override
    public boolean isMCPCLIEndpoint() {
        return true;
    }

    @Override
    public String getActiveBuildConfig() {
        return this.buildName;
    }

    @Override
    public String getLSId() {
        return this.id;
    }

    public String getLintingArgs() { return this.lintingArgs; }

    public void init(String projectPath, String buildName, String id, Set<LanguageKind> languages, String lintingArgs) {
        // The caller's thread is renamed because init blocks on it for the endpoint's lifetime.
        Thread.currentThread().setName("MCP CLI Endpoint Thread");

        if (projectPath == null) {
            projectPath = System.getProperty("user.dir");
        }
        if (buildName == null) {
            buildName = "default";
        }
        // The id is checked after the defaults are applied and before any field is stored, so an
        // invalid id leaves all fields as they were.
        if (id == null || !idPattern.matches(id)) {
            throw new IllegalArgumentException("Invalid id '" + id + "'");
        }

        this.id = id;
        this.buildName = buildName;
        this.lintingArgs = lintingArgs;

        LSLogger.INSTANCE.setup(this.id);

        // fix case in which the desired build config doesn't exist - so we use the
        // default one instead
        File projectDotDVT = new File(new File(projectPath), ".dvt");
        // If projectPath/.dvt/<name>.build cannot be read, the server starts with "default".
        // this.buildName was stored earlier and keeps the requested name.
        if (!new File(projectDotDVT, buildName + ".build").canRead()) {
            buildName = "default";
        }

        StringBuilder resourcesString = new StringBuilder();

        if (languages != null) {
            for (LanguageKind language : languages) {
                resourcesString.append(language.name()).append(" ");
            }
        }

        // The flag is set before the server starts. canAccept reads it, and the loop below keeps
        // init running until another thread clears it.
        DVTStartupConstants.buildRunning.set(true);
        LServer.INSTANCE.start(false, projectPath, buildName, languages, Collections.emptyMap(), this.lintingArgs);

        // notify the IDE that the endpoint is ready to be used
        LSLogger.INSTANCE.printlnToStdOut("ready");

        // This starts the manager that McpCLIEndpointMain registered before calling init.
        McpEndpointStore.INSTANCE.get().start();

        while (DVTStartupConstants.buildRunning.get()) {
            try {
                // An interrupt restores the thread's interrupt status and ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

}
