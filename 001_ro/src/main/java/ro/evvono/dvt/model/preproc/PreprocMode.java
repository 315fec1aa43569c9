package ro.evvono.dvt.model.preproc;

/**
 * Indicates how to handle files that come after preprocessing
 */
public enum PreprocMode {

    /**
     * The string is the directive argument returned by toString.
     */
    COMPILE_PREPROC("preproc"),

	COMPILE_GENERATED("generated");

	private String directiveArgument;

	PreprocMode(String arg) {
		this.directiveArgument = arg;
	}

	@Override
	public String toString() {
		return directiveArgument;
	}
}
