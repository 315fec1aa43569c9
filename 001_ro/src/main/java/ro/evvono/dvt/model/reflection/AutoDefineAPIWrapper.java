package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;

/**
 * This class is a wrapper for APIs for define modules
 */

public class AutoDefineAPIWrapper implements Serializable, Comparable<AutoDefineAPIWrapper> {

	/**
	 * Sorting and equality use fileIndex and the hid offset only; the scope fields and object play
	 * no part.
	 */
	private static final long serialVersionUID = 1L;

	/** The Hierarchical Identifier for the Instance */
	private Hid hid;

	/** Index of file in which the instance is (needed for Sort) */
	private int fileIndex;

	/** Element for current scope */
	private IRfNamedElement scopeElement;

	/** Element for API */
	private Object object;

	/** Element for the scope of the API */
	private IRfNamedElement scopeToDefine;

	/**
	 * Constructor
	 *
	 * @param hid
	 * @param fileIndex
	 * @param scopeElement
	 * @param object
	 * @param scopeToDefine
	 */
	public AutoDefineAPIWrapper(Hid hid, int fileIndex, IRfNamedElement scopeElement, Object object, IRfNamedElement scopeToDefine) {
		this.hid = hid;
		this.scopeElement = scopeElement;
		this.object = object;
		this.scopeToDefine = scopeToDefine;
		this.fileIndex = fileIndex;
	}

	/**
	 * Getter for HID
	 *
	 * @return
	 */
	public Hid getHid() {
		return hid;
	}

	/**
	 * Getter for Scope Element
	 *
	 * @return
	 */
	public IRfNamedElement getScope() {
		return scopeElement;
	}

	/**
	 * Getter for Object
	 *
	 * @return
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * Needed for comparing this object
	 */
	@Override
	public int compareTo(AutoDefineAPIWrapper other) {
		// Check the file
		if (fileIndex != other.fileIndex) {
			// Plain subtraction of indexes; this can overflow only if indexes have opposite signs
			// and large magnitudes.
			return fileIndex - other.fileIndex;
		}

		Hid otherHid = other.getHid();

		// If either hid is null the two compare as equal, which fits equals treating null hids as
		// equal.
		if (hid != null && otherHid != null) {
			HidAccess scopeAccess;
			HidAccess otherScopeAccess;

			// Get the scope of the given HID
			scopeAccess = hid.getFirstAccess();
			otherScopeAccess = otherHid.getFirstAccess();
			if (scopeAccess != null && otherScopeAccess != null) {
				Hid scopeHid = scopeAccess.getFirstHid();
				Hid otherScopeHid = otherScopeAccess.getFirstHid();
				// When both first accesses have a hid, order is by source offset, e.g. offsets 120
				// and 80 give 40, so the second sorts first.
				if (scopeHid != null && otherScopeHid != null) {
					HidOccurrence occurrence = hid.getOccurrence();
					HidOccurrence otherOccurrence = otherHid.getOccurrence();
					// Compare them
					return occurrence.getOffset() - otherOccurrence.getOffset();
				}

				// An entry whose first access has a hid sorts after one whose access has none.
				if (scopeHid != null) {
					return 1;
				} else if (otherScopeHid != null) {
					return -1;
				}
			}

			// We didn't find a scope
			HidOccurrence occurrence = hid.getOccurrence();
			HidOccurrence otherOccurrence = otherHid.getOccurrence();
			// Compare them
			return occurrence.getOffset() - otherOccurrence.getOffset();

		}
		return 0;
	}

	/**
	 * Getter for Scope to Define
	 *
	 * @return
	 */
	public IRfNamedElement getScopeToDefine() {
		return scopeToDefine;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the file index and the occurrence offset, the same values that equals compares.
		result = prime * result + fileIndex;
		result = prime * result + ((hid == null) ? 0 : hid.getOccurrence().getOffset());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AutoDefineAPIWrapper)) {
			return false;
		}
		AutoDefineAPIWrapper other = (AutoDefineAPIWrapper) obj;
		if (fileIndex != other.fileIndex) {
			return false;
		}

		// Within the same file, equality is by occurrence offset; when either hid is null the
		// objects count as equal.
		if (hid != null && other.getHid() != null) {
			if (hid.getOccurrence().getOffset() == other.getHid().getOccurrence().getOffset()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}
