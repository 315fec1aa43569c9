/*
 * Lists the two chat send-key choices, each with a label that of() matches exactly.
 */
package ro.evvono.dvt.ai;

public enum ChatSendKeyPref
{
	ENTER("Enter"),
	SHIFT_ENTER("Shift + Enter");
	
	private final String value;

	ChatSendKeyPref(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}
	
	/**
	 * Get by value.
	 */
	public static ChatSendKeyPref of(String value) 
	{
		for (ChatSendKeyPref e : values()) 
		{
			if (e.value.equals(value)) return e;
		}
		throw new IllegalArgumentException("Unknown value: [" + value + "]");
	}
}
