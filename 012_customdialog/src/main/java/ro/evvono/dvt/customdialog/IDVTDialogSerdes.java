package ro.evvono.dvt.customdialog;

import com.swtxml.tinydom.Tag;

import java.io.File;
import java.util.List;

import ro.evvono.dvt.customdialog.core.DVTSnapshot;

/**
 * Interface defining helper methods to persist widget-based dialogs setting to
 * hard drive or generate widget settings from hard drive.
 */
public interface IDVTDialogSerdes{
	
	/**
	 * Load settings for widgets and set them for corresponding
	 * widgets in SWT tree
	 * 
	 * @param root Root SWT tree, containing all the widgets as parsed by
	 *            eclipse-swtxml component
	 * @param dialogFile the dialog file
	 */
	void load(Tag root, File dialogFile);
	
	/**
	 * Saves a snapshot in the file used to store the snapshots.
	 * 
	 * @param snapshotName
	 * @param updateLastSnapshot
	 */
	void save(Tag root, String snapshotName, boolean updateLastSnapshot);

	/**
	 * Parse the snapshot file and return the list of parsed snapshots.
	 * 
	 * @param updateLastSnapshot
	 */
	public List<DVTSnapshot> getSnapshots(boolean updateLastSnapshot);

	/**
	 * Appends the given snapshot to a local or global snapshot file.
	 * 
	 * @param root
	 * @param newSnapshotName Name for the newly created snapshot.
	 * @param updateLastRunTimestamp
	 * @param insertTimestampInName
	 */
	void appendNewSnapshot(Tag root, String newSnapshotName, boolean updateLastRunTimestamp,
			boolean insertTimestampInName);

	/**
	 * Removes the snapshot from the snapshots file if it is not read-only.
	 * 
	 * @param snapshotName
	 */
	void remove(String snapshotName);

	/**
	 * Overwrites the snapshot with the new input from the dialog.
	 * 
	 * @param snapshotToSave
	 * @param oldSnapshotName
	 * @param newSnapshotName
	 * @param updateBackwardCompatibilitySnapshot
	 * @param updateLastRunTimestamp
	 */
	public void overwriteSnapshot(DVTSnapshot snapshotToSave,
			String oldSnapshotName, String newSnapshotName,
			boolean updateBackwardCompatibilitySnapshot,
			boolean updateLastRunTimestamp);

	/**
	 * Update last run name with the newly given snapshot name.
	 * 
	 * @param sb
	 * @param newSnapshotName
	 */
	void updateLastRunSnapshot(StringBuilder sb, String newSnapshotName);

	/**
	 * Sets the last run snapshot to the given newSnapshotName if exists.
	 * 
	 * @param newSnapshotName
	 */
	public void updateLastRunSnapshot(String newSnapshotName);

	/**
	 * Return name of last run snapshot.
	 */
	String getLastRunSnapshotName();

	/**
	 * Returns <code>true</code> if parsing snapshot file was successful. Return
	 * false if there were any problems during parsing. Clients can reflect on
	 * this to perform further action if needed.
	 */
	public boolean isSnapshotFileParsedCorectly();

	/**
	 * Loads the content of the dialog from the given string
	 * 
	 * @param root root of the dialog
	 * @param stringContent
	 */
	public void loadFromString(Tag root, String stringContent);

	/**
	 * Gets the string representation of the dialog values
	 */
	public String getStringRepresentation(Tag root);

	/**
	 * Returns <code>true</code> if the dialog has just been cancelled, or
	 * <code>false</code> otherwise
	 */
	public boolean isCancelled();
	
	/**
	 * Handle <i>ok</i> action.
	 */
	public void handleOk(Tag root, DVTSnapshot snapshotToRun, DVTSnapshot defaultSnapshot);
	
	/**
	 * Set location of the snapshot file.
	 */
	void setSnapshotFileLocationType(DVTDialogSerdes2.SnapshotFileType snapshotFileSaveLocationType);
	
	/**
	 * Return location type of the snapshot file.
	 */
	DVTDialogSerdes2.SnapshotFileType getSnapshotFileLocationType();
	
	/**
	 * Hook for recording snapshot file location by clients. 
	 */
	void setSnapshotFileLocation(String snapshotFileLocation);
	
	/**
	 * Return location of the snapshot file.
	 */
	String getSnapshotFileLocation();

}
