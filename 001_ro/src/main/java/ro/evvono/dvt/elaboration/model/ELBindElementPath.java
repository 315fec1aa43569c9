/*
 * Pairs a HID object with the kind of lookup used to bind it: absolute path, relative path, type
 * name, or type name plus instance name. Values are built only through of, which returns null when
 * either part is missing, so every built value has both fields set. Equality and hashing use both
 * fields.
 */
package ro.evvono.dvt.elaboration.model;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public class ELBindElementPath {

	public enum ELBindElementPathKind {
		BY_ABSOLUTE_PATH, 
		BY_RELATIVE_PATH, 
		BY_TYPE_NAME, 
		BY_TYPE_NAME_AND_INSTANCE_NAME
	}

	private final IHidObject object;
	private final ELBindElementPathKind kind;

	private ELBindElementPath(IHidObject object, ELBindElementPathKind kind) {
		this.object = object;
		this.kind = kind;
	}

    public static ELBindElementPath of(IHidObject object, ELBindElementPathKind kind) {
		// Callers must check the result for null, since missing input gives null rather than an
		// exception.
		if (object == null || kind == null) {
			return null;
		}
		return new ELBindElementPath(object, kind);
	}

	public IHidObject getObject() {
		return object;
	}

	public ELBindElementPathKind getKind() {
		return kind;
	}

	@Override
	public String toString() {
		return "" + object + "#" + kind;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing uses the same two fields that equals compares, which keeps the value usable as a
		// map key.
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		result = prime * result + ((object == null) ? 0 : object.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ELBindElementPath other = (ELBindElementPath) obj;
		if (kind != other.kind)
			return false;
		if (object == null) {
			if (other.object != null)
				return false;
		} else if (!object.equals(other.object))
			return false;
		return true;
	}

}
