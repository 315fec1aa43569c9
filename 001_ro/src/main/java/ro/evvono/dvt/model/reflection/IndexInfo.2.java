package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * Information related to the location (virtual or real) of an reference identifier.
 */
public class IndexInfo {

	/**
	 * -1 marks an unknown value for every field.
	 */
	private int fileIndex = -1;
	private int invocNumber = -1;
	private int offset = -1;

	public IndexInfo(int fileIndex, int invocNumber, int offset) {
		super();
		this.fileIndex = fileIndex;
		this.invocNumber = invocNumber;
		this.offset = offset;
	}

	/**
	 * The file index is taken from the usage index of the reference.
	 */
	public IndexInfo(IHid hid) {
		super();
		fileIndex = hid.getUsageIndex();
		invocNumber = hid.getInvocNumber();
		HidOccurrence hidOcc = hid.getOccurrence();
		if (hidOcc != null) {
			// If the HidOccurrence is virtual the offset is set to be -1, as it does not have an offset in the current file
			offset = hidOcc.getVirtualOffset() > 0 ? -1 : hidOcc.getOffset();
		} else {
			offset = hid.getOffset();
		}
	}

	/**
	 * @return the fileIndex
	 */
	public int getFileIndex() {
		return fileIndex;
	}

	/**
	 * @return the invocNumber
	 */
	public int getInvocNumber() {
		return invocNumber;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param ii
	 * @param strictInvocation
	 * @return boolean value if is after ii in file
	 */
	public boolean isAfter(IndexInfo ii, boolean strictInvocation) {
		// A missing or unknown position counts as after. Comparison runs by file index, then
		// offset within the same file, then invocation number.
		if (ii == null)return true;

		/** fileIndex = -1 indicates an implicit reference */
		if (fileIndex < 0 || ii.fileIndex < 0) {
			return true;
		}
		if (fileIndex < ii.fileIndex) {
			return false;
		}
		if (fileIndex == ii.fileIndex) { // the offset is -1 if the identifier is virtual
			// check for the existence of offset
			if (offset < 0 || ii.offset < 0) {
				return true;
			}
			// check for offset order
			if (offset < ii.offset) {
				return false;
			}
		}

		// check for invocation number
		if (invocNumber < 0 || ii.invocNumber < 0) {
			return true;
		}

		// In strict mode the invocation numbers must be equal, for example 3 against 4 gives
		// false.
		if (strictInvocation ? invocNumber != ii.invocNumber : false) {
			return false;
		}

		if (invocNumber < ii.invocNumber) {
			return false;
		}
		return true;
	}

}
