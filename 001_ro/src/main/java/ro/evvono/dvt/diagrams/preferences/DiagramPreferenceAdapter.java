package ro.evvono.dvt.diagrams.preferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DConstants;

/**
 * Reads the diagram generation settings from the language server preferences; a missing or non-positive value
 * falls back to the built-in setting.
 */
public class DiagramPreferenceAdapter
{
	/**
	 * Keeps no state: each getter reads the preference store again, so a changed preference takes
	 * effect on the next call.
	 */
	private static final DiagramPreferenceAdapter INSTANCE = new DiagramPreferenceAdapter();

	private static final String LAYOUT_RETRIES_KEY = "diagram.diagram_layout_retries";
	private static final String GENERATION_TIMEOUT_KEY = "diagram.diagram_generation_timeout";

	public static DiagramPreferenceAdapter getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return how many times the layout is attempted
	 */
	public int getLayoutRetries()
	{
		int retries = DVTPlugin.getInstance().getLsPreferenceStore().getInt(LAYOUT_RETRIES_KEY);
		return retries > 0 ? retries : DConstants.layoutPhaseRetries;
	}

	/**
	 * @return the time one phase may run, in milliseconds (the preference holds seconds)
	 */
	public long getPhaseTimeout()
	{
		int seconds = DVTPlugin.getInstance().getLsPreferenceStore().getInt(GENERATION_TIMEOUT_KEY);
		// The long multiply keeps large second counts from overflowing int; e.g. 30 seconds gives
		// 30000 ms.
		return seconds > 0 ? seconds * 1000L : DConstants.phaseTimeout;
	}
}
