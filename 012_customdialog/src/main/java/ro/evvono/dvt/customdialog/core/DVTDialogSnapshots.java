package ro.evvono.dvt.customdialog.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a snapshots file: its snapshots and the name of the snapshot run last.
 */
public class DVTDialogSnapshots {

	/**
	 * Starts empty, not null, so a snapshots object that was never loaded can still be compared by
	 * name.
	 */
	private String fLastSnapshot = "";
	private final List<DVTSnapshot> fSnapshots = new ArrayList<DVTSnapshot>();

	public String getLastSnapshot() {
		return fLastSnapshot;
	}

	public void setLastSnapshot(String lastSnapshot) {
		fLastSnapshot = lastSnapshot;
	}

	public List<DVTSnapshot> getSnapshots() {
		return fSnapshots;
	}
}
