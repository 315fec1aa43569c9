/*
 * A process-wide enum singleton stores the linting and import session parameters given to
 * setLintingSession. syncClientState later uses them to schedule the matching Verissimo call on
 * LSExecutor.
 */
package ro.evvono.dvt.ls;

import ro.evvono.dvt.ls.extendedDataTypes.VerissimoImportSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;

public enum CLILintingParams {
	INSTANCE;


  private VerissimoSessionParams lintParams;
  private VerissimoImportSessionParams importSessionParams;

  /**
   * Both fields are replaced together, and passing null clears that part.
   */
  public void setLintingSession(VerissimoSessionParams lintParams, VerissimoImportSessionParams importSessionParams) {
    this.lintParams = lintParams;
    this.importSessionParams = importSessionParams;
  }

  public VerissimoSessionParams getLintingParams() {
    return lintParams;
  }

  public void syncClientState() {
    if (lintParams == null && importSessionParams == null) {
      return;
    }
    // Import takes precedence: when both are set, the lint parameters are not used.
    if (importSessionParams != null) {
      LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::importSession, importSessionParams, "verissimo/session/import");
    } else {
      if (LSStateManager.INSTANCE.isMCPCLIEndpoint()) {
        // No session is started for the MCP CLI endpoint.
        return;
      }
      LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::startSession, lintParams, "verissimo/session/start");
    }
  }
}
