package ro.evvono.vlogdt.linter.base.annotations;

/**
 * Enumeration specifying if a certain check parameter is required or optional
 */
public enum CheckParameterRequired {
	/**
	* This designates a mandatory parameter that has to be defined
	*/
	MANDATORY,
	/**
	* This designates an optional parameter
	*/
	OPTIONAL;
}
