package ro.evvono.dvt.builders;

/**
 * Which of the optional buttons a DVT console shows in its tool bar.
 */
public class DVTConsoleButtonsDescription {

	private final boolean terminateButton;

	private final boolean relaunchButton;

	private final boolean clearButton;

	/**
	 * The flags are fixed at construction, so a console's described buttons never change.
	 */
	public DVTConsoleButtonsDescription(boolean terminateButton, boolean relaunchButton, boolean clearButton) {
		this.terminateButton = terminateButton;
		this.relaunchButton = relaunchButton;
		this.clearButton = clearButton;
	}

	public boolean hasTerminateButton() {
		return terminateButton;
	}

	public boolean hasRelaunchButton() {
		return relaunchButton;
	}

	public boolean hasClearButton() {
		return clearButton;
	}
}
