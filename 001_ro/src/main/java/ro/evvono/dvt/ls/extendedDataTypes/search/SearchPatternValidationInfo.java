/*
 * Reports whether a search pattern is valid, with a message; Gson writes them under isValid and
 * validationMessage.
 */
package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the SearchPatternValidationInfo extended data type.
 * 
 *
 */
public class SearchPatternValidationInfo {
	
	@SerializedName("isValid")
	private boolean valid;
	
	@SerializedName("validationMessage")
	private String validationMessage;
	
	/**
	 * Values are fixed here; no getters or setters are declared.
	 */
	public SearchPatternValidationInfo(boolean valid, String validationMessage) {
		this.valid = valid;
		this.validationMessage = validationMessage;
	}
}
