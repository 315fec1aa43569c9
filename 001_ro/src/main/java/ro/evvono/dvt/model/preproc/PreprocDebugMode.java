package ro.evvono.dvt.model.preproc;

/**
 * The debug mode for preprocessing project files: either a full or an
 * incremental preprocessing.
 * 
 */
public enum PreprocDebugMode {

	/**
	 * INCREMENTAL and FULL match the two computations of IDiffAlgorithm.
	 */
	INCREMENTAL, FULL;

}
