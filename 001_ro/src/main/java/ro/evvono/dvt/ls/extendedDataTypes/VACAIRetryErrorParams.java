/*
 * Wraps a list of VACAIError entries under the JSON key errors; the list is kept as the reference
 * the caller passed.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VACAIRetryErrorParams {
	
	@SerializedName("errors")
	private List<VACAIError> errors;
	
	public VACAIRetryErrorParams(List<VACAIError> errors) {
		this.errors = errors;
	}
	
	public List<VACAIError> getErrors() {
		return errors;
	}

}
