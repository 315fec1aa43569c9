/*
 * Callback that receives a failed command's exception, script file, line and name.
 */
package ro.evvono.dvt.tcl.model;

public interface IGnuCommandErrorHandler {

  void handleError(Exception e, String filePath, int line, String cmdName);
}
