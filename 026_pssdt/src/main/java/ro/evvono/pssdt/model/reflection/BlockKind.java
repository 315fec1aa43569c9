/*
 * Block categories whose toString lowercases the name and turns underscores into spaces, e.g.
 * "dynamic constraint".
 */
package ro.evvono.pssdt.model.reflection;

public enum BlockKind {
	ACTIVITY, CONSTRAINT, DYNAMIC_CONSTRAINT, SELECT, COVERGROUP_BODY;

	public String toString() {
		return name().replace('_', ' ').toLowerCase();
	}
}
