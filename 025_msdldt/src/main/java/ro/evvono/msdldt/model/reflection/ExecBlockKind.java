/*
 * toString only lowercases the name, so PRE_SOLVE prints as "pre_solve", with the underscore kept.
 */
package ro.evvono.msdldt.model.reflection;

public enum ExecBlockKind {
	PRE_SOLVE, POST_SOLVE, BODY, HEADER, DECLARATION, RUN_START, RUN_END, INIT, FILE, NONE, SOLVE;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
