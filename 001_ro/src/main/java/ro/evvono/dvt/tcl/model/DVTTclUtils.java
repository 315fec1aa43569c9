/*
 * Writes Tcl interpreter messages to a project's build console, and does nothing when the project
 * has none. With tracing on, every message is printed raw. Otherwise only log level 6 prints: PF
 * and Quartus debug info is dropped and errors get the ERROR_FORMAT prefix. Long messages are cut
 * to 1024 characters.
 */
package ro.evvono.dvt.tcl.model;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;

public class DVTTclUtils {

  public static final String ERROR_FORMAT = "*** Error: {0}" + System.lineSeparator();

  /**
   * Lets callers defer building a message; it is only requested on paths that print it.
   */
  public static interface IMessageProvider {
    String getMessage();
  }

  public static void printMessage(String message, IProject project, int logLevel,
                                  DVTDebugKind kind, boolean traceEnabled) {
    printProvidedMessage(() -> message, project, logLevel, kind, traceEnabled);
  }

  public static void printProvidedMessage(IMessageProvider messageProvider, IProject project,
                                          int logLevel, DVTDebugKind kind, boolean traceEnabled) {
    DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
    if (console == null) {
      return;
    }

    if (traceEnabled) {
      // log messages without formatting and without level names

      // limit line length to 1024
      String message = messageProvider.getMessage();
      final int limit = 1024;
      final String msgWhenOverLimit = " [...line too long]";
      String limitedMessage;
      // A 1500-character message prints its first 1024 characters followed by " [...line too
      // long]".
      if(message.length() > 1024) {
        limitedMessage = message.substring(0, limit).concat(msgWhenOverLimit);
      } else {
        limitedMessage = message;
      }

      console.logMessage(limitedMessage);
      return;
    }

    // log formatted, only for log level 6
    switch (logLevel) {
      case 6:
        if (kind == DVTDebugKind.PF_DEBUG_INFO || kind == DVTDebugKind.QUARTUS_DEBUG_INFO) {
          // PF and Quartus debug info is not printed here
          return;
        }
        String message = messageProvider.getMessage();
        // Error messages go through ERROR_FORMAT whole, without the length limit.
        if (kind == DVTDebugKind.TCL_ERROR) {
          console.logMessage(MessageFormat.format(ERROR_FORMAT, messageProvider.getMessage()));
          return;
        }
        // limit line length to 1024
        final int limit = 1024;
        final String msgWhenOverLimit = " [...line too long]";
        String limitedMessage;
        if(message.length() > 1024) {
          limitedMessage = message.substring(0, limit).concat(msgWhenOverLimit);
        } else {
          limitedMessage = message;
        }

        console.logMessage(limitedMessage);
        return;
      // Any other log level prints nothing unless tracing is on.
      default:
        return;
    }
  }
}
