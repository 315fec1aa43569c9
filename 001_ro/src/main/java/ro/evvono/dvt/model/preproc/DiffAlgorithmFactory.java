/*
 * Returns the shared implementation for a diff algorithm type; a null type or any other value
 * yields null.
 */
package ro.evvono.dvt.model.preproc;

public enum DiffAlgorithmFactory {
	INSTANCE;
	
	public IDiffAlgorithm getAlgorithm(DiffAlgorithmType type) {
		if (DiffAlgorithmType.GOOGLE == type) {
			return GoogleDiffAlgorithm.INSTANCE;
		}
		if (DiffAlgorithmType.DIFFLIB == type) {
			return DifflibDiffAlgorithm.INSTANCE;
		}
		return null;
	}
	
}
