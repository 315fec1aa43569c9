package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.utils.DVTPair;

/**
 * state for processing a single original invocation
 * 
 */
class OriginalInvocationState {

	/**
	 * All fields are reset by nextInvocation, so one instance is reused for every original
	 * invocation.
	 */
	public boolean split;
	/** line of the current original invocation */
	public int currentLine;
	/** +dvt_init */
	public String initPrefix = "+dvt_init";
	/** index of the current original invocation */
	public int index;
	/** buffer used while processing the original invocation */
	public StringBuilder buffer = new StringBuilder();
	public int argIndex;
	public boolean pending;
	/** pending pairs of command buffers */
	public List<DVTPair<StringBuilder, StringBuilder>> pendingPairs = new ArrayList<>();

	public void nextInvocation(String prefix, List<Invocation> originalInvocations) {
		pendingPairs.clear();
		pending = false;
		initPrefix = prefix;
		buffer.setLength(0);
		argIndex = 0;
		// index is incremented before the lookup, so it must start one below the first invocation
		// to process and must stay below the list size, or get throws.
		index++;
		currentLine = originalInvocations.get(index).getLine();
		split = false;
	}

}
