/*
 * Failures from building the waveform view out of VCD or DST files, each carrying a fixed
 * user-facing message that getErrorMessage returns. The license message holds the platform line
 * separator, so it shows as two lines.
 */
package ro.evvono.dvt.ui.waveviewer;

public enum WaveViewerGenerationError {

	NO_SIGNALS_FOUND_IN_VCD_FILE("No signals found in the provided VCD file!"),
	NO_SIGNALS_FOUND_IN_DST_FILE("No signals found in the provided DST file!"),
	VCD_FILE_NOT_FOUND("VCD file not found!"),
	DST_FILE_NOT_FOUND("DST file not found!"),
	VCD_FILE_MISSING_READ_PERMISSION("Missing read permission on VCD file!"),
	DST_FILE_MISSING_READ_PERMISSION("Missing read permission on DST file!"),
	VCD_FILE_PARSING_ERROR("An error occured while parsing the VCD file!"),
	VCD_INCOMPLETE_HIERARCHY("Signals definition section is incomplete! Try to refresh."),
	CORRUPTED_DST_FILE("Corrupted DST file!"),
	LICENSE_NOT_AVAILABLE("License not available." + System.lineSeparator() + "Try any action after checking-out a license.");

	private String errorMessage;

	private WaveViewerGenerationError(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
