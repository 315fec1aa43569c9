package ro.evvono.dvt.customdialog.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.customdialog.DVTDialogSerdes2.SnapshotFileType;

/**
 * The widget values of a dialog saved under a name. Two snapshots are equal when they hold the same
 * values at the same paths, whatever their names, so a snapshot taken from the dialog equals the
 * stored one it was loaded from until a widget changes.
 */
public class DVTSnapshot {

	private String fName;
	private boolean fIsTimestamp;
	private boolean fReadOnly;
	private SnapshotFileType fSnapshotFileType;
	/** the descriptor of the dialog whose values these are */
	private File fDialogFile;
	/** the snapshots file this snapshot was read from, null for one taken from a dialog */
	private String fFilePath;
	/**
	 * getElements() hands out this list itself, and its order counts in equals.
	 */
	private final List<DVTDialogElement> fElements = new ArrayList<DVTDialogElement>();

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	/**
	 * Whether this is a run snapshot, named after its user-defined snapshot with the date of the run
	 * appended.
	 */
	public boolean isTimestamp() {
		return fIsTimestamp;
	}

	public void setIsTimestamp(boolean isTimestamp) {
		fIsTimestamp = isTimestamp;
	}

	public boolean isReadOnly() {
		return fReadOnly;
	}

	public void setReadOnly(boolean readOnly) {
		fReadOnly = readOnly;
	}

	public SnapshotFileType getSnapshotFileType() {
		return fSnapshotFileType;
	}

	public void setSnapshotFileType(SnapshotFileType snapshotFileType) {
		fSnapshotFileType = snapshotFileType;
	}

	public void setDialogFile(File dialogFile) {
		fDialogFile = dialogFile;
	}

	public String getFilePath() {
		return fFilePath;
	}

	public void setFilePath(String filePath) {
		fFilePath = filePath;
	}

	public void addElement(DVTDialogElement element) {
		fElements.add(element);
	}

	public List<DVTDialogElement> getElements() {
		return fElements;
	}

	/**
	 * Only the elements count: name, timestamp, read-only flag and files are ignored. Order
	 * matters, so the same values listed in another order are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DVTSnapshot)) {
			return false;
		}
		return fElements.equals(((DVTSnapshot) obj).fElements);
	}

	/**
	 * Follows equals. A snapshot whose elements change while it is in a hashed collection will no
	 * longer be found there.
	 */
	@Override
	public int hashCode() {
		return fElements.hashCode();
	}

	@Override
	public String toString() {
		return fName + " (" + fDialogFile + "): " + fElements;
	}
}
