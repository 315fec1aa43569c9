package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.symbolcollector.SymbolQueryKey;

/**
 * Asks for examples of code of one symbol kind, at most the given number of them.
 */
public class SSExamplesOfParams {

	@SerializedName("type")
	private SymbolQueryKey type;

	/**
	 * Not checked here: a zero or negative count is passed on as it is.
	 */
	@SerializedName("maxNumberOfExamples")
	private int maxNumberOfExamples;

	public SSExamplesOfParams(SymbolQueryKey type, int maxNumberOfExamples) {
		this.type = type;
		this.maxNumberOfExamples = maxNumberOfExamples;
	}

	public SymbolQueryKey getType() {
		return type;
	}

	public int getMaxNumberOfExamples() {
		return maxNumberOfExamples;
	}
}
