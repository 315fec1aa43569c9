/*
 * Result of applying file edits, holding one of three outcomes serialized under the key result.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public class ApplyFileEditsResponse {
	@SerializedName("result")
	public ApplyFileEditsResult result;
	
	/**
	 * Each constant's getValue returns a string identical to the constant's own name.
	 */
	public enum ApplyFileEditsResult implements IStringRepresentableEnum {
		CANCEL("CANCEL"),
		SUCCESS("SUCCESS"),
		ERROR("ERROR");
		
		private String result;
		
		ApplyFileEditsResult(String result){
			this.result = result;
		}

		@Override
		public String getValue() {
			return result;
		}
	}
	
	public ApplyFileEditsResponse(ApplyFileEditsResult result) {
		this.result = result;
	}
	
}
