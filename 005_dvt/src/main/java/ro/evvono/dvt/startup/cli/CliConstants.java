/*
 * Shared CLI constants: output line prefixes, extension-point element and attribute names, the
 * version word expected first on the command line, and job-name patterns.
 */
package ro.evvono.dvt.startup.cli;

public final class CliConstants {

  /**
   * True whenever the DVT_TEST_PLUGIN_PATH environment variable is set, even to an empty value. It
   * is read once, when the class loads.
   */
  public static final boolean IS_TEST_MODE = System.getenv("DVT_TEST_PLUGIN_PATH") != null;

  static final String INFO_PREFIX = "[INFO] ";
  static final String WARNING_PREFIX = "[WARNING] ";
  public static final String ERROR_PREFIX = "[ERROR] ";
  static final String DVT_CLI_EXTENSION_POINT_ID = "ro.evvono.dvt.cli";
  static final String CLI_HANDLER_DELEGATE_ELEMENT = "cliHandlerDelegate";
  static final String CLI_HANDLER_VERSION_ATTR = "cliHandlerVersion";
  static final String CLI = "DVT CLI ";
  static final String CLI_VERSION = "v1";
  static final String CLI_WITH_VERSION =  CLI + CLI_VERSION;
  static final String JOB_NAME = CLI_WITH_VERSION + ": ''{0}''";
  static final String JOB_NAME_POST_COMMAND = CLI_WITH_VERSION + " (post command): ''{0}''";
  public static final String UNEXPECTED_ERROR_MESSAGE =
      ERROR_PREFIX + CLI + "encountered an unexpected error:\n";
  static final String CLI_JOB_INTERRUPTED_ERROR = CLI + "Job Interrupted.";
}
