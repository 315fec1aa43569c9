/*
 * Plain enum of seven constants; only identity and ordinal order distinguish them.
 */
package ro.evvono.dvt.model.reflection;

public enum RfProjectState {
	NEW,
	PRE_RESTORED,
	RESTORED,
	NOT_RESTORED,
	BUILT,
	CLEANED,
	BC_FAILED,
}
