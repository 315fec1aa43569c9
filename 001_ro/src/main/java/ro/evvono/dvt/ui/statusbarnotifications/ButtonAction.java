package ro.evvono.dvt.ui.statusbarnotifications;

/**
 * A button of a status bar notification: its label, and what pressing it does.
 */
public abstract class ButtonAction {

	private final String fName;

	public ButtonAction(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Runs when the button is pressed; the label is fixed at construction.
	 */
	public abstract void run();
}
