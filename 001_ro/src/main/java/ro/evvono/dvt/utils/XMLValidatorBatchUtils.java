/*
 * Logs a parse failure to the shared DVT error log, naming the file and the exception's message.
 */
package ro.evvono.dvt.utils;

import ro.evvono.dvt.startup.core.DVTLogger;

public class XMLValidatorBatchUtils {
  
  public static void logParseError(Exception e, String strFileName) {
    DVTLogger.INSTANCE.logError("Parse error reading '" + strFileName + "' file (Reason: " + e.getMessage() + ").");
  }

}
