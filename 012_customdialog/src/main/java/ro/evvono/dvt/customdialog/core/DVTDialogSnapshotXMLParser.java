package ro.evvono.dvt.customdialog.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Reads and writes a custom dialog snapshots file:
 *
 * <pre>
 * &lt;dialog-snapshots last-snapshot="run" version="1"&gt;
 *     &lt;snapshot name="run" timestamp="false"&gt;
 *         &lt;element path="/Composite/Text[1]" value="-seed 1"/&gt;
 *     &lt;/snapshot&gt;
 * &lt;/dialog-snapshots&gt;
 * </pre>
 *
 * {@link #newParser(File, boolean)} gives the parser of the file's version. Problems that leave the
 * rest of the file usable (a snapshot without a name, an unknown element) are collected as
 * messages; a file that is not well-formed XML fails to load.
 */
public abstract class DVTDialogSnapshotXMLParser {

	public static final String ROOT_ELEMENT = "dialog-snapshots";
	public static final String SNAPSHOT_ELEMENT = "snapshot";
	public static final String ELEMENT_ELEMENT = "element";

	/**
	 * Read from the raw text so the parser can be chosen before the XML is parsed. Only a root tag
	 * whose version attribute is preceded by whitespace and made of digits matches. For example
	 * <dialog-snapshots version="2"> gives "2", while a non-numeric version is not matched and
	 * counts as 1.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("<" + ROOT_ELEMENT + "[^>]*?\\sversion=\"(\\d+)\"");

	/** the snapshots file; null when parsing text only */
	protected final File fFile;
	/** whether the snapshots of a file that cannot be written are read-only */
	protected final boolean fMarkReadOnly;
	/**
	 * Nothing here clears the list, so messages from every load and save on one parser accumulate.
	 */
	private final List<String> fMessages = new ArrayList<String>();

	protected DVTDialogSnapshotXMLParser(File file, boolean markReadOnly) {
		fFile = file;
		fMarkReadOnly = markReadOnly;
	}

	/**
	 * The parser for the version written in the file; a missing file or version is taken as
	 * version 1.
	 *
	 * @throws IOException for a version this program does not know
	 */
	public static DVTDialogSnapshotXMLParser newParser(File file, boolean markReadOnly) throws IOException {
		// Kept for a null file, a missing file and a root without a version attribute.
		String version = "1";
		if (file != null && file.exists()) {
			Matcher matcher = VERSION_PATTERN.matcher(DVTFileUtils.getInstance().readFile(file));
			if (matcher.find()) {
				version = matcher.group(1);
			}
		}
		if (!version.equals("1")) {
			// Reached only when a version was read from the file, so file is not null here.
			throw new IOException("Unsupported snapshots file version " + version + " in " + file.getPath());
		}
		return new DVTDialogSnapshotXMLParser1(file, markReadOnly);
	}

	/**
	 * Reads the snapshots of the file; a missing file has none.
	 */
	public abstract DVTDialogSnapshots load() throws Exception;

	/**
	 * Stores the snapshot under the given name, replacing a snapshot of that name, and marks it as
	 * the last one; the file is created when missing.
	 */
	public abstract void save(DVTSnapshot snapshot, String snapshotName) throws Exception;

	public List<String> getMessages() {
		return fMessages;
	}

	protected void addMessage(String message) {
		fMessages.add(message);
	}
}
