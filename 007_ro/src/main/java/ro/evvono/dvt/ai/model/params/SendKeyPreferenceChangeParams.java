package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.ChatSendKeyPref;

/**
 * The key combination that now sends the chat prompt.
 */
public class SendKeyPreferenceChangeParams {

	@SerializedName("sendKey")
	public String sendKey;

	/**
	 * Only the preference's string value is kept, so a null preference throws NullPointerException
	 * here.
	 */
	public SendKeyPreferenceChangeParams(ChatSendKeyPref sendKey) {
		this.sendKey = sendKey.getValue();
	}

}
