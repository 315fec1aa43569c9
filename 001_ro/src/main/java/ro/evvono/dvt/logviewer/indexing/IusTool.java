/*
 * Tool constants whose string form is the lowercase name, e.g. XMSC_RUN gives xmsc_run.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum IusTool {
	IRUN,
	XMVLOG,
	XMVHDL,
	XRUN,
	XMELAB,
	XMSIM,
	XSIM,
	XMVDB,
	XMSC_RUN,
	XRUN_GUI,
	XSHELL,
	XGD,
	XGDB
	;

	@Override
	public String toString() {
		return name().toLowerCase();
	}

}
