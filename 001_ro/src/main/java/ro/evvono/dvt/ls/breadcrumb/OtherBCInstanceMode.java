package ro.evvono.dvt.ls.breadcrumb;

/**
 * What the other instances of a breadcrumb element are listed as: labels for the client, or the
 * instance paths themselves.
 */
public enum OtherBCInstanceMode {
	LABELS, ELEMENTS;

	/**
	 * True only for LABELS; ELEMENTS gives false.
	 */
	public boolean isLabelMode() {
		return this == LABELS;
	}
}
