/*
 * Starts the language server process. It parses the LS arguments, registers an MCP endpoint keyed
 * by the -id value, converts -lang, -map and the port range, and passes everything to
 * LSConnectionManager.init. After init returns, it saves the restore database when the project
 * sets a database location, pauses, and exits with 0.
 */
package ro.evvono.dvt.main;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.mcp.McpEndpointStore;
import ro.evvono.dvt.ai.mcp.McpIdeEndpointManager;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.ls.LSArgumentsParser;
import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.build.RestoreManager;

/**
 * The entry class for the DVT LS IDE commands.
 */
public class LSMain {
  public static void main(String[] args) throws InterruptedException {
    Main.setAppData("l");

    LSArgumentsParser ap = new LSArgumentsParser();
    // The boolean result is not read; -help, -version or a log-file failure can still end the
    // process inside parse.
    ap.parse("DVT LS", args);
    
    String microuid = ap.getFirstValue("-id");
    McpEndpointStore.INSTANCE.register(new McpIdeEndpointManager(microuid));
    
    Set<LanguageKind> langFilter = ap.parseLanguages(ap.getValues("-lang"));
    Map<String, String> fileMap = ArgumentsParser.parseFileMappings(ap.getValues("-map"));

    // Missing port bounds default to 0; a non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    int portMin = Optional.ofNullable(ap.getFirstValue("-port_range_start")).map(Integer::parseInt).orElse(0);
    int portMax = Optional.ofNullable(ap.getFirstValue("-port_range_end")).map(Integer::parseInt).orElse(0);
    String lint = ap.getFirstValue("-lint");

    // The state provider is set before init, so it is already in place while the connection
    // manager starts.
    LSStateManager.INSTANCE.setStateProvider(LSConnectionManager.INSTANCE);
    LSConnectionManager.INSTANCE.init(ap.getFirstValue("-embedded") != null, ap.getFirstValue("-local") != null,
            ap.getFirstValue("-name"), ap.getFirstValue("-project_path"),
            ap.getFirstValue("-build"), microuid, ap.getFirstValue("-timeout"), langFilter, fileMap,
            portMin, portMax, lint);

    if (BuildConfigManager.isDirectiveSet(LSManager.INSTANCE.getIProject(),
            IBuildConfigParserConstants.Directive.dbLocation)) {
      RestoreManager.INSTANCE.saveDirtyRestoreDB();
    }

    // Waits one second after init returns and the optional save finishes, then forces the process
    // to end with status 0.
    Thread.sleep(1000); // milliseconds
    System.exit(0);
  }
}
