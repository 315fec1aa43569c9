package ro.evvono.vlogdt.linter;

public interface IOVMComplianceCheck {

	/**
	 * Cache kinds a check may rely on.
	 */
	enum CacheType { WS_PARSER, WS_PARSER_COPY_PASTE, EXECUTION_FLOW_GRAPH }

	void onException(Throwable throwable);

	void execute();

	String getName();

	OVMProject getProject();
}
