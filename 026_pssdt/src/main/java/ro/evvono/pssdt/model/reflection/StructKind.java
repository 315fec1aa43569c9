/*
 * Lists kinds of struct-like declarations; toString gives ENUM_TYPE as "enum" and otherwise
 * lowercases the name with spaces, e.g. "action abstract".
 */
package ro.evvono.pssdt.model.reflection;

public enum StructKind {
	COMPONENT, ACTION, ACTION_ABSTRACT, STRUCT, RESOURCE, BUFFER, STREAM, STATE, IMPORT_CLASS, ENUM_TYPE, GENERIC;
	@Override
	public String toString() {
		if ("ENUM_TYPE".equals(name())) {
			return "enum";
		}
		return name().replace('_', ' ').toLowerCase();
	}
}
