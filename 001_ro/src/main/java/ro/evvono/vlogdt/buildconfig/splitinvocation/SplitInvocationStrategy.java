package ro.evvono.vlogdt.buildconfig.splitinvocation;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * One way of cutting an invocation into several; callers walk each path between beginPath and
 * endPath and then build invocations from the collected state.
 */
interface SplitInvocationStrategy {

	void beginPath(ParserPath path);

	boolean shouldSplitFile(VlogFileInstance currentFileInstance);

	boolean isSplitFile(VlogFileInstance fi);

	/**
	 * Performs the necessary handling of the current path.
	 */
	boolean processPath(ParserPath path, OriginalInvocationState state) throws Exception;

	void endPath(ParserPath path);

	void appendSplitHeader(StringBuilder invocationContent);

	/**
	 * Hook for the start of a file; does nothing by default.
	 */
	default void onFileStart(VlogFileInstance fi) {
		/* no-op */
	}

	/**
	 * Hook for the end of a file; does nothing by default.
	 */
	default void onFileEnd(VlogFileInstance fi) {
		/* no-op */
	}

	boolean matchesInvocation(String line, int invocationNr);

	StringBuilder buildInvocation(OriginalInvocationState state, int invocationNr) throws Exception;

	void reset();

	boolean hasPendingInvocations();
	
	StringBuilder buildRemainder() throws Exception;

}
