/*
 * Entry point for the CLI endpoint process. It parses the arguments, registers a CLI endpoint
 * manager under the given id, and requests license entries for the chosen languages plus one
 * common entry. It then installs the connection manager as state provider and calls its init,
 * which blocks while the endpoint runs. Once init returns, it saves the restore database if the
 * project sets a database location, waits one second, and exits.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.DVTSplash;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.ls.LSArgumentsParser;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.main.Main;

public class McpCLIEndpointMain {

    /**
     * Languages without an entry here add nothing to the license request.
     */
    private static final Map<LanguageKind, String> languageFlags = new EnumMap<>(LanguageKind.class);

    static {
        languageFlags.put(LanguageKind.E, "F65");
        languageFlags.put(LanguageKind.VLOG, "F7376");
        languageFlags.put(LanguageKind.VHDL, "F7668646C");
    }

    /**
     * Main entry point for the DVT LS when running in MCP CLI Endpoint mode.
     *
     * @param args Command line arguments.
     * @throws InterruptedException if interrupted while waiting before exit
     */
    public static void main(String[] args) throws InterruptedException {
        Main.setAppData("m");
        DVTSplash.enableDecoding();

        LSArgumentsParser ap = new LSArgumentsParser();
        ap.parse("DVT MCP CLI Endpoint", args);

        String id = ap.getFirstValue("-id");

        // Registration must come before init, because init starts the manager from
        // McpEndpointStore.
        McpEndpointStore.INSTANCE.register(new McpCliEndpointManager(id));

        List<String> mrfsEntries = new ArrayList<>();

        // entries based upon languages
        Set<LanguageKind> languages = ap.parseLanguages(ap.getValues("-lang"));
        for (LanguageKind lang : languages) {
            String entry = languageFlags.get(lang);
            if (entry != null) {
                mrfsEntries.add(entry);
            }
        }

        // This entry is appended whatever the languages are, so the request list is never empty.
        mrfsEntries.add("F636F7265");

        DVTPlugin.getInstance().getFeatureManager().hasLicenses(mrfsEntries);

        // The state provider must be set before init starts the server, so that LSStateManager
        // reports CLI-endpoint state.
        LSStateManager.INSTANCE.setStateProvider(McpCLIEndpointConnectionManager.INSTANCE);
        McpCLIEndpointConnectionManager.INSTANCE.init(ap.getFirstValue("-project_path"),
                ap.getFirstValue("-build"), id, languages, ap.getFirstValue("-lint"));

        // This is reached only after init returns, which happens once buildRunning is false or the
        // thread was interrupted.
        if (BuildConfigManager.isDirectiveSet(LSManager.INSTANCE.getIProject(), IBuildConfigParserConstants.Directive.dbLocation)) {
            RestoreManager.INSTANCE.saveDirtyRestoreDB();
        }

        Thread.sleep(1000L);

        // System.exit ends the JVM even if worker threads are still alive.
        System.exit(0);
    }
}
