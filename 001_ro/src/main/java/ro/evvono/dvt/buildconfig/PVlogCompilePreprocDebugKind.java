/*
 * Pairs a preprocessing debug flag with the diff algorithm to use, as a serializable value whose
 * equality and hash cover both fields.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import ro.evvono.dvt.model.preproc.DiffAlgorithmType;

public class PVlogCompilePreprocDebugKind implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean debugActive;
	private DiffAlgorithmType diffAlgorithmType;

	public PVlogCompilePreprocDebugKind(boolean debugActive) {
		// The one-argument form picks DiffAlgorithmType.GOOGLE.
		this(debugActive, DiffAlgorithmType.GOOGLE);
	}

	public PVlogCompilePreprocDebugKind(boolean debugActive, DiffAlgorithmType diffAlgorithmType) {
		this.debugActive = debugActive;
		this.diffAlgorithmType = diffAlgorithmType;
	}

	public boolean isDebugActive() {
		return debugActive;
	}

	public DiffAlgorithmType getDiffAlgorithmType() {
		return diffAlgorithmType;
	}

	@Override
	public String toString() {
		// Only the flag is printed, so two values that differ only in algorithm give the same
		// text.
		return Boolean.toString(debugActive);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
		result = prime * result + (debugActive ? 1231 : 1237);
		result = prime * result + ((diffAlgorithmType == null) ? 0 : diffAlgorithmType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PVlogCompilePreprocDebugKind))
			return false;
		PVlogCompilePreprocDebugKind other = (PVlogCompilePreprocDebugKind) obj;
		if (debugActive != other.debugActive)
			return false;
		// The algorithm type is compared by reference with !=, which also handles null on either
		// side.
		if (diffAlgorithmType != other.diffAlgorithmType)
			return false;
		return true;
	}

}
