package ro.evvono.dvt.power.format;

/**
 * A retention cell used by a retention rule.
 */
public class DVTPFRetentionCellInfo {

	/**
	 * Level on which a save or restore signal is active.
	 */
	public static enum ActiveState {
		HIGH,
		LOW
	}
}
