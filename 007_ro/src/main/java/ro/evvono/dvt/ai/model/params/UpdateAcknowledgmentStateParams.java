/*
 * Carries a single acknowledgment state under the key "ack".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public class UpdateAcknowledgmentStateParams {
	
	/**
	 * Each constant's string value equals its own name, and getValue from IStringRepresentableEnum
	 * returns it.
	 */
	public enum AcknowledgmentState implements IStringRepresentableEnum {
		
		ACCEPTED("ACCEPTED"),
		DECLINED("DECLINED"),
		UNKNOWN("UNKNOWN");
		
		private String type;

		private AcknowledgmentState(String type) {
			this.type = type;
		}
		
		@Override
		public String getValue() {
			return type;
		}
	}

	@SerializedName("ack")
	public AcknowledgmentState ack;
}
