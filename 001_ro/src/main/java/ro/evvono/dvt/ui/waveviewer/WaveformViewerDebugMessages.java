/*
 * Single-constant enum used as a holder of static debug message strings, which are reachable
 * without INSTANCE.
 */
package ro.evvono.dvt.ui.waveviewer;

public enum WaveformViewerDebugMessages {
	INSTANCE;

	public static final String COMPARE_DH_STARTED = "Waveform Viewer Compare DH: Started";
	public static final String COMPARE_DH_FINISHED = "Waveform Viewer Compare DH: Finished";
	/**
	 * {0} is a placeholder for the path, in java.text.MessageFormat style.
	 */
	public static final String COMPARE_DH_SCOPE_INFO_NOT_FOUND = "Waveform Viewer Compare DH: Scope Info not found for path: {0}";
	public static final String PARSER_SWAP_STARTED = "Waveform Viewer Parser Swap: Started";
	public static final String PARSER_SWAP_FINISHED = "Waveform Viewer Parser Swap: Finished";
	public static final String IMPORT_STARTED = "Waveform Viewer Import Config: Started";
	public static final String IMPORT_FINISHED = "Waveform Viewer Import Config: Finished";
	public static final String ILLEGAL_SIGNAL_VALUE = "Waveform Viewer: Illegal Value Found for Signal";

}
