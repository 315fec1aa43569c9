/*
 * A three-state auto-detection setting written as a lowercase name; fromString reads names
 * case-insensitively and treats null or unknown text as FALSE.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum LogViewerAutoDetectedState {
	
	TRUE, FALSE, DISABLED;
	
	/**
	 * Enum#toString() is overridden to always return lower case values
	 */
	@Override
	public String toString() {
		return name().toLowerCase();
	}

	static LogViewerAutoDetectedState fromString(String asString) {
		if (asString == null) {
			return FALSE;
		}
		for (LogViewerAutoDetectedState s : values()) {
			if (asString.equalsIgnoreCase(s.name())) {
				return s;
			}
		}
		return FALSE;
	}

}
