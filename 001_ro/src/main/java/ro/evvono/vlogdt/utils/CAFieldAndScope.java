/*
 * Pairs a field with the kind of scope it was found in: a local variable, an argument, an own
 * field or an inherited field.
 */
package ro.evvono.vlogdt.utils;

import ro.evvono.vlogdt.model.reflection.RfField;

public class CAFieldAndScope {

	public enum ScopeKind {
		/**
		 * Declaration order matters because CAMatchingArgumentComparator sorts by ordinal, so
		 * VARIABLE comes first and INHERITED_FIELD last on equal distance.
		 */
		VARIABLE, ARGUMENT, FIELD, INHERITED_FIELD;
	}

	private RfField field;

	private ScopeKind scopeKind;

	public CAFieldAndScope(RfField field, ScopeKind scopeKind) {
		setField(field);
		setScopeKind(scopeKind);
	}

	/**
	 * @return the field
	 */
	public RfField getField() {
		return field;
	}

	/**
	 * @param field
	 *            the field to set
	 */
	public void setField(RfField field) {
		this.field = field;
	}

	/**
	 * @return the scopeKind
	 */
	public ScopeKind getScopeKind() {
		return scopeKind;
	}

	/**
	 * @param scopeKind
	 *            the scopeKind to set
	 */
	public void setScopeKind(ScopeKind scopeKind) {
		this.scopeKind = scopeKind;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((field == null) ? 0 : field.hashCode());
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
		CAFieldAndScope other = (CAFieldAndScope) obj;
		if (field == null) {
			if (other.field != null)
				return false;
		} else if (!field.equals(other.field))
			return false;
		return true;
	}

}
