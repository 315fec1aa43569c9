/*
 * Theme choices with display labels. fromValue matches a label exactly and case-sensitively,
 * returning null when none matches, including for null input.
 */
package ro.evvono.dvt.ui.waveviewer;

public enum WaveformViewerThemes {

	SYNCED_WITH_THEME("Synced with theme"),
	LIGHT("Light"),
	DARK("Dark");

	private WaveformViewerThemes(final String value) {
		this.value = value;
	}

	private final String value;

	public String getValue() {
		return value;
	}

	public static WaveformViewerThemes fromValue(final String value) {
		for (WaveformViewerThemes theme : values()) {
			if (theme.getValue().equals(value)) {
				return theme;
			}
		}
		return null;
	}
}
