/*
 * Carries the list of symbol strings under the key symbolsToValidate.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetValidSymbolsParams {

	@SerializedName("symbolsToValidate")
	private List<String> symbolsToValidate;

	/**
	 * The getter's name differs from the field name, and it returns the stored list itself rather
	 * than a copy.
	 */
	public List<String> getSymbols() {
		return symbolsToValidate;
	}

	public GetValidSymbolsParams(List<String> symbolsToValidate) {
		this.symbolsToValidate = symbolsToValidate;

	}
}
