package ro.evvono.dvt.ls;

import ro.evvono.dvt.ls.extendedDataTypes.VerissimoImportSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;

public enum CLILintingParams {
	INSTANCE;
	
	private VerissimoSessionParams lintParams;
	private VerissimoImportSessionParams importSessionParams;
	
	public void setLintingSession(VerissimoSessionParams lintParams, VerissimoImportSessionParams importSessionParams) {
		this.lintParams = lintParams;
		this.importSessionParams = importSessionParams;
	}
	
	public VerissimoSessionParams getLintingParams() {
		return lintParams;
	}
	
	/**
	 * An import session takes precedence over a plain linting session; a plain session is not
	 * started when running as the MCP CLI endpoint.
	 */
	public void syncClientState() {
		// Nothing is scheduled until setLintingSession has stored at least one non-null parameter
		// set.
		if(lintParams != null || importSessionParams != null) {
			if(importSessionParams != null) {
				LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::importSession, importSessionParams,"verissimo/session/import");
			} else if (!LSStateManager.INSTANCE.isMCPCLIEndpoint()){
				LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::startSession, lintParams,"verissimo/session/start");
			}
		}
	}
}
