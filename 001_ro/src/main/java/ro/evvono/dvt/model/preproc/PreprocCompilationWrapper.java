/*
 * Serializable holder for preprocessing compile settings: the pToGMap, a debug flag, the diff
 * algorithm type and a run-on-save configuration string, all set by the constructor and read
 * through protected accessors. A null debug flag reads as false and a null algorithm type as
 * GOOGLE.
 */
package ro.evvono.dvt.model.preproc;

import java.io.Serializable;

import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;

public class PreprocCompilationWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private Svp2SvDirectMap pToGMap;

	private Boolean debugActive;

	private DiffAlgorithmType diffAlgorithmType;

	private String runOnSaveConfig;

	protected PreprocCompilationWrapper(Svp2SvDirectMap pToGMap, Boolean debugActive,
			DiffAlgorithmType diffAlgorithmType, String runOnSaveConfig) {
		this.pToGMap = pToGMap;
		this.debugActive = debugActive;
		this.diffAlgorithmType = diffAlgorithmType;
		this.runOnSaveConfig = runOnSaveConfig;
	}

	protected Svp2SvDirectMap getPToGMap() {
		return pToGMap;
	}

	protected boolean isDebugActive() {
		if (debugActive == null) {
			return false;
		}
		return debugActive;
	}

	protected DiffAlgorithmType getDiffAlgorithmType() {
		if (diffAlgorithmType == null) {
			return DiffAlgorithmType.GOOGLE;
		}
		return diffAlgorithmType;
	}

	protected String getRunOnSaveConfig() {
		return runOnSaveConfig;
	}

}
