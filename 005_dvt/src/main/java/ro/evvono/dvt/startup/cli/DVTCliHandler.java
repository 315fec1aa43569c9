package ro.evvono.dvt.startup.cli;

import java.util.List;

public interface DVTCliHandler {

  /**
   * Parses the command-line and delegates the command handling to the correct CLI version's
   * handler.
   * 
   * @param commandLine the command to parse
   * @return the result of executing the command to the CLI
   */
  public static String handleCommand(List<String> commandLine) {
    // First step: check CLI version
    if (DVTCliHandlerV1.checkVersion(commandLine)) {
      // Drops the version token, so the V1 handler sees the working directory first. The list must
      // be mutable and non-empty, or checkVersion and remove throw.
      commandLine.remove(0);
      return new DVTCliHandlerV1().handleCommand(commandLine);
    }

    // Returned when the first token is not "v1".
    return "Unknown CLI version.";
  }
}
