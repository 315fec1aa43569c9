package ro.evvono.dvt.buildconfig;

/**
 * What a shallow compilation (+dvt_shallow_compile+<mode>+<pattern>) keeps of the matched files.
 */
public enum ShallowCompileMode {
	/**
	 * Only the file itself is compiled shallowly.
	 */
	FILE;
}
