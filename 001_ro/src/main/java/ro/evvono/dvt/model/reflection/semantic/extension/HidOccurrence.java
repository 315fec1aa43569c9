package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;

/**
 * Class which holds information about identifiers and operators found in code,
 * their offset and their kind/qualifiers. Compared occurrences are ordered
 * based on their offsets
 *
 */
public class HidOccurrence implements Serializable, Comparable<HidOccurrence> {

	private static final long serialVersionUID = 2L;

	protected final int offset;

	protected final int line;

	protected final int virtualOffset;

	protected final IReparseInfo reparseInfo;

	/**
	 * Field which will keep the modifiers from HidQualifiers and HidOperatorQualifiers
	 */
	protected long qualifierSet;

	/**
	 * Shared sentinel with offsets and line at -1 and no qualifiers; addQualifier on it changes
	 * every user's view.
	 */
	public static final HidOccurrence DUMMY_OCCURRENCE = new HidOccurrence(-1, -1, -1, 0, null);

	/**
	 * Constructor specifying offset, virtual offset and the correspondent
	 * qualifiers
	 * 
	 * @param offset
	 * @param virtualOffset
	 * @param line
	 * @param qualifiers
	 * @param reparseInfo
	 */
	public HidOccurrence(int offset, int virtualOffset, int line, long qualifiers, IReparseInfo reparseInfo) {
		this.offset = offset;
		this.line = line;
		this.virtualOffset = virtualOffset;
		this.reparseInfo = reparseInfo;
		// qualifierSet starts at zero, so this just stores qualifiers.
		this.qualifierSet |= qualifiers;
	}

	/**
	 * @return the offset of this occurrence
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * @return the line at which this occurrence is located
	 */
	public final int getLine() {
		return line;
	}

	/**
	 * @return the correspondent HidQualifier or HidOperatorQualifier
	 */
	public final long getQualifiers() {
		return qualifierSet;
	}

	public int getVirtualOffset() {
		return virtualOffset;
	}

	/**
	 * @return optional information if this is reparsed identifier
	 */
	public IReparseInfo getReparseInfo() {
		return reparseInfo;
	}

	/**
	 * @return the offset if there is no virtual offset, -1 otherwise
	 */
	public int getOffsetOutsideMacro() {
		// A negative virtual offset means the occurrence lies outside a macro; for example, offset
		// 40 with virtual offset -1 gives 40.
		return getVirtualOffset() < 0 ? offset : -1;
	}

	/**
	 * Adds the specifies qualifier to this occurrence
	 * 
	 * @param qualifier the qualifier to be added
	 */
	public void addQualifier(long qualifier) {
		this.qualifierSet |= qualifier;
	}

	/**
	 * Removes the specified qualifier
	 * 
	 * @param qualifier the qualifier to be removed
	 */
	public void removeQualifier(long qualifier) {
		// Subtracting acts as a clear only when qualifier is a single bit. With several bits and
		// only some of them set, the subtraction also changes unrelated bits.
		if (hasQualifier(qualifier)) {
			qualifierSet -= qualifier;
		}
	}

	/**
	 * A null qualifier asks whether no qualifier at all is set.
	 */
	public boolean hasQualifier(HidOperatorQualifier qualifier) {
		if (qualifier == null) {
			if (qualifierSet == 0) {
				return true;
			} else {
				return false;
			}
		}
		if ((qualifierSet & qualifier.value()) != 0) {
			return true;
		}
		return false;
	}

	public boolean hasQualifier(HidQualifier qualifier) {
		if (qualifier == null) {
			if (qualifierSet == 0) {
				return true;
			} else {
				return false;
			}
		}
		if ((qualifierSet & qualifier.value()) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * With a mask of several bits, true means any one of them is set, not all.
	 */
	public boolean hasQualifier(long qualifier) {
		if ((qualifierSet & qualifier) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Ordering uses only the offset, but equality also compares line, virtual offset and
	 * qualifiers, so the order is not consistent with equals.
	 */
	@Override
	public int compareTo(HidOccurrence o) {
		if (offset > o.offset)
			return 1;
		if (offset < o.offset)
			return -1;
		return 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + line;
		result = prime * result + offset;
		result = prime * result + (int) (qualifierSet ^ (qualifierSet >>> 32));
		result = prime * result + getVirtualOffset();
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
		HidOccurrence other = (HidOccurrence) obj;
		if (line != other.line) {
			return false;
		}
		if (this.offset != other.offset) {
			return false;
		}
		if (getVirtualOffset() != other.getVirtualOffset()) {
			return false;
		}
		if (qualifierSet != other.qualifierSet) {
			return false;
		}
		return true;
	}

	/**
	 * Calls equals first, so the cast is reached only for a HidOccurrence of the same class;
	 * reparse info is then compared as well.
	 */
	public boolean equalsWithMetadata(Object o) {
		// equals the rest of indicators:
		if (!this.equals(o)) {
			return false;
		}
		HidOccurrence other = (HidOccurrence) o;
		if (getReparseInfo() == null) {
			if (other.getReparseInfo() != null) {
				return false;
			}
		} else if (!getReparseInfo().equals(other.getReparseInfo())) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if it has reparse info, false otherwise
	 */
	public final boolean hasReparseInfo() {
		return getReparseInfo() != null;
	}

	/**
	 * @param type expected reparse info
	 * @return the reparse info casted to the given type
	 */
	public final <T> T getReparseInfo(Class<T> type) {
		return type.cast(getReparseInfo());
	}

	/**
	 * Gets an occurrence matching the specified definition
	 * 
	 * @param def
	 * @return HidOccurrence instance
	 */
	public static HidOccurrence from(IRfDefElement def) {
		// A null definition gives the shared dummy occurrence, not a new instance.
		if (def == null) {
			return HidOccurrence.DUMMY_OCCURRENCE;
		}
		return new HidOccurrence(def.getStartOffset(), def.getStartVirtualOffset(), def.getStartLine(), 0, null);
	}

}
