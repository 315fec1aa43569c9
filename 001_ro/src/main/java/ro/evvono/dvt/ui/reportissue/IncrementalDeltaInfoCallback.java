/*
 * Callback that supplies the concatenated delta log text on demand, as built by
 * createDeltaInfoCallback.
 */
package ro.evvono.dvt.ui.reportissue;

interface IncrementalDeltaInfoCallback {
	String getDeltaInfo();
}
