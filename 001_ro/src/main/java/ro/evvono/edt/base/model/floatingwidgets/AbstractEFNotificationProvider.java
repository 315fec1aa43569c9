package ro.evvono.edt.base.model.floatingwidgets;

import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;

/**
 * Abstract {@link DVTFNotificationProvider} that remembers whether parsing was interrupted.
 */
public abstract class AbstractEFNotificationProvider extends DVTFNotificationProvider {

	/**
	 * Whether the parse was interrupted
	 */
	private boolean parseInterrupt;

	/**
	 * Marks if the parsing was interrupted.
	 * @param value
	 */
	public void setParseInterrupt(boolean value) {
		// Only stored here; readers get the last value set, false until set.
		parseInterrupt = value;
	}

	/**
	 * @return if the parsing was interrupted
	 */
	public boolean getParseInterrupt() {
		return parseInterrupt;
	}

}
