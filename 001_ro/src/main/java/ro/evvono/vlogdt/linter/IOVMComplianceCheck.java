package ro.evvono.vlogdt.linter;

public interface IOVMComplianceCheck {

	/**
	 * Cache kinds a check may rely on.
	 */
	enum CacheType { WS_PARSER, WS_PARSER_COPY_PASTE, EXECUTION_FLOW_GRAPH }

	void handleException(Throwable exception);

	void runCheck();

	String getName();

	OVMProject getProject();

	/** the rule name, which rulesets, waivers and reports use to name the check */
	default String getId() {
		return getName();
	}

	/** stops the check (by an exception) when the lint session is cancelled or out of time */
	void checkTimeout();
}
