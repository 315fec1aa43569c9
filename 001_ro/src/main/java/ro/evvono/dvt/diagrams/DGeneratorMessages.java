/*
 * Holds the user-facing texts DGenerator reports when generation fails, is cancelled or times out.
 */
package ro.evvono.dvt.diagrams;

public enum DGeneratorMessages
{
	INSTACE;
	
	public static final String FAILED_MESSAGE = "Diagram generation failed!";

	public static final String CANCELED_MESSAGE = "Diagram generation cancelled!";

	public static final String TIMEOUT_MESSAGE = "Diagram generation timed out!\n"
			+ "Go to File > Preferences > Settings > Extensions > DVT to change"
			+ " the timeout value.";

}
