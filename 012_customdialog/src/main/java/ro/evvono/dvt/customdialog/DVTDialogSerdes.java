/*
 * Saves and restores the values of a dialog's widgets as plain text, one line per widget in the
 * form id,simple class name,value, kept in a ".dvt/<dialogName>.last" file under the project
 * location. getStringRepresentation walks the tag tree depth first and save writes its output;
 * load reads the file back and loadFromString walks the tree in the same order, matching entries
 * to widgets by position and applying each one only when both id and class name agree. Only one
 * snapshot is kept, so most snapshot-management methods do nothing or return fixed values. When
 * the project or its location is null, no file is set and load and save do nothing.
 */
package ro.evvono.dvt.customdialog;

import com.swtxml.tinydom.ITagVisitor;
import com.swtxml.tinydom.Tag;
import com.swtxml.util.types.SimpleTypes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.customdialog.core.DVTSnapshot;
import ro.evvono.dvt.customdialog.widgets.DVTWidget;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTDialogSerdes implements IDVTDialogSerdes {
	/**
	 * One parsed line. A line with only one comma gives two pieces, and its value becomes empty.
	 */
	private static class SerdesEntry{
		String id;
		String className;
		String value;
		
		public SerdesEntry(String[] serdesLinePieces) {
			// The caller already rejects other piece counts, so this only restates that rule.
			Assert.isTrue(serdesLinePieces.length == 3 || serdesLinePieces.length == 2);
			id = serdesLinePieces[0];
			className = serdesLinePieces[1];
			value = serdesLinePieces.length == 3 ? serdesLinePieces[2] : "";
		}
	}

	private static final String COMMA = ",";
	private static final String ID = "id";
	/**
	 * Used both to write lines and to split them on load, so loaded text is split only on this
	 * platform's separator.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");
	
	private File fSerdesFile;
	/**
	 * Null until makeDVTSnapshotForBackwardCompatibility runs; getLastRunSnapshotName dereferences
	 * it, so that method must be called first.
	 */
	private DVTSnapshot fBackwardCompatibilitySnapshot;

	public DVTDialogSerdes(String dialogName, IProject project) {
		if(project != null && project.getLocation() != null){
			// For example, dialogName "run" gives <project location>/.dvt/run.last.
			fSerdesFile = new File(project.getLocation().toFile(), new StringBuilder(".dvt").append(File.separator).append(dialogName).append(".last").toString());
		}
	}
	
	@Override
	public void loadFromString(Tag root, String stringRepresentation) {
		if(root == null || stringRepresentation == null){
			return;
		}
		
		// String.split drops trailing empty strings, so a final newline adds no empty entry; an
		// empty input still yields one empty line, which fails the check below.
		String[] serdesLines = stringRepresentation.split(NEWLINE);

		final LinkedList<SerdesEntry> serdesEntries = new LinkedList<SerdesEntry>();
		for(String serdesLine : serdesLines){
			// Splitting into at most three pieces keeps a value that itself contains a comma
			// whole.
			String[] serdesLinePieces = serdesLine.split(COMMA, 3);
			// One malformed line aborts the whole load before any widget is changed.
			if(serdesLinePieces.length != 3 && serdesLinePieces.length != 2){
				return;
			}
			serdesEntries.add(new SerdesEntry(serdesLinePieces));
		}

		// The traversal order must match getStringRepresentation so that the n-th entry belongs to
		// the n-th saved widget.
		root.visitDepthFirst(new ITagVisitor() {

			@Override
			public void visit(Tag tag) {
				if(tag == root){
					return;
				}
				
				String id = tag.getAttribute(ID);
				if(id == null){
					return;
				}
				
				Widget widget = tag.adaptTo(Widget.class);
				// Unsupported widgets are skipped without consuming an entry, just as the writer
				// emits no line for them.
				if(widget == null || !isSerialized(widget)){
					return;
				}

				// If there are more widgets than saved lines, the remaining widgets keep their
				// current values.
				if(serdesEntries.isEmpty()){
					return;
				}
				// Each serialized widget consumes exactly one entry whether or not it is applied,
				// so entries are matched by position, not looked up by id.
				SerdesEntry serdesElement = serdesEntries.poll();
				
				// Do not load the value if the id or the class name does
				// not match the expected values.
				if (!id.equals(serdesElement.id)
						|| !widget.getClass().getSimpleName()
								.equals(serdesElement.className)) {
					// For example, a widget "name" of type Text facing an entry "name,Combo,x" is
					// left unchanged, and that entry is discarded.
					return;
				}
				
				// Spinner and Slider values are written by getStringRepresentation as integers
				// and restored here from them.
				if(widget instanceof Button){
					((Button)widget).setSelection(new Boolean(serdesElement.value));
				} else if(widget instanceof Text){
					((Text)widget).setText(serdesElement.value);
				} else if(widget instanceof DVTWidget){
					((DVTWidget)widget).setStringRepresentation(serdesElement.value);
				} else if(widget instanceof Combo){
					((Combo)widget).setText(serdesElement.value);
				} else if(widget instanceof org.eclipse.swt.widgets.List){
					((org.eclipse.swt.widgets.List)widget).setSelection(SimpleTypes.STRING_ARRAY.convert(serdesElement.value));
				} else if(widget instanceof Spinner){
					((Spinner)widget).setSelection(Integer.parseInt(serdesElement.value));
				} else if(widget instanceof Slider){
					((Slider)widget).setSelection(Integer.parseInt(serdesElement.value));
				}
			}
		});
	}
	
	/**
	 * The same seven widget types that getStringRepresentation writes a value for.
	 */
	private static boolean isSerialized(Widget widget) {
		return widget instanceof Button || widget instanceof Text || widget instanceof DVTWidget
				|| widget instanceof Combo || widget instanceof org.eclipse.swt.widgets.List
				|| widget instanceof Spinner || widget instanceof Slider;
	}

	@Override
	public void load(Tag root, File dialogFile) {
		// A missing file leaves every widget with its current value.
		if(fSerdesFile != null && fSerdesFile.exists()) {
			loadFromString(root, DVTFileUtils.getInstance().readFile(
					fSerdesFile));
		}
	}
	
	/**
	 * Returns "" for a null root. For example, a Text with id "name" holding "a,b" writes
	 * "name,Text,a,b" plus NEWLINE; on load the three-piece split keeps "a,b" intact.
	 */
	@Override
	public String getStringRepresentation(Tag root){
		if(root == null){
			return "";
		}
		
		final StringBuilder sb = new StringBuilder();
		root.visitDepthFirst(new ITagVisitor() {

			@Override
			public void visit(Tag tag) {
				if(tag == root){
					return;
				}
				
				String id = tag.getAttribute(ID);
				if(id == null){
					return;
				}
				
				Widget widget = tag.adaptTo(Widget.class);
				if(widget == null){
					return;
				}
				
				String value = null;

				if(widget instanceof Button){
					value = Boolean.toString(((Button)widget).getSelection());
				} else if(widget instanceof Text){
					value = ((Text)widget).getText();
				} else if(widget instanceof DVTWidget){
					value = ((DVTWidget)widget).getStringRepresentation();
				} else if(widget instanceof Combo){
					value = ((Combo)widget).getText();
				} else if(widget instanceof org.eclipse.swt.widgets.List){
					// Selected list items are joined with ";", so the List entry holds all
					// selections on one line.
					value = DVTStringUtil.joinIterable(Arrays.asList(((org.eclipse.swt.widgets.List)widget).getSelection()), ";");
				} else if(widget instanceof Spinner){
					value = "" + ((Spinner)widget).getSelection();
				} else if(widget instanceof Slider){
					value = "" + ((Slider)widget).getSelection();
				}

				// Widgets of other types produce no line.
				if(value == null){
					return;
				}
				
				sb.append(id).append(COMMA).append(widget.getClass().getSimpleName()).append(COMMA).append(value).append(NEWLINE);
			}
		});
		
		return sb.toString();
	}

	@Override
	public void save(Tag root, String snapshotName, boolean defaultSnapshot) {
		// The whole file is rewritten (append false); snapshotName and defaultSnapshot are not
		// used.
		if(fSerdesFile != null){
			DVTFileUtils.getInstance().writeToFile(fSerdesFile, getStringRepresentation(root), false);
		}
	}
	
	/**
	 * Returns an empty list of snapshots since there is only one snapshot.
	 */
	@Override
	public java.util.List<DVTSnapshot> getSnapshots(boolean printMessages) {
		// A new empty list on each call.
		return new ArrayList<DVTSnapshot>();
	}

	/**
	 * Not implemented since it is only one snapshot (the default one)
	 */
	@Override
	public void appendNewSnapshot(Tag root, String snapshotName,
			boolean defaultSnapshot, boolean updateLastSnapshot) {
		// does nothing
	}

	/**
	 * Not implemented since it is only one snapshot (the default one)
	 */
	@Override
	public void overwriteSnapshot(DVTSnapshot snapshot, String oldSnapshotName,
			String newSnapshotName, boolean defaultSnapshot,
			boolean updateLastSnapshot) {
		// does nothing
	}

	/**
	 * Not implemented for this type of dialog. The serializer works with text,
	 * it cannot mark a snapshot as last run.
	 */
	@Override
	public void updateLastRunSnapshot(StringBuilder sb, String snapshotName) {
		// does nothing
	}

	/**
	 * Not implemented for this type of dialog. The serializer works with text,
	 * it cannot mark a snapshot as last run.
	 */
	@Override
	public void updateLastRunSnapshot(String snapshotName) {
		// does nothing
	}

	/**
	 * Not implemented for this type of dialog. The serializer works with text,
	 * it does not need to be parsed.
	 */
	@Override
	public boolean isSnapshotFileParsedCorectly() {
		// Always true, because there is no snapshot file format to fail.
		return true;
	}

	@Override
	public boolean isCancelled() {
		// Always false.
		return false;
	}

	@Override
	public void handleOk(Tag root, DVTSnapshot snapshot,
			DVTSnapshot defaultSnapshot) {
		// does nothing
	}

	/**
	 * Returns null until makeDVTSnapshotForBackwardCompatibility has run.
	 */
	public DVTSnapshot getDVTSnapshotForBackwardCompatibility() {
		return fBackwardCompatibilitySnapshot;
	}

	/**
	 * Needs a non-null fSerdesFile. If the file does not exist, lastModified returns 0 and the
	 * name carries the epoch time in the local time zone, e.g. "default [1970-01-01 00:00:00]" in
	 * UTC.
	 */
	public void makeDVTSnapshotForBackwardCompatibility(Tag root) {
		fBackwardCompatibilitySnapshot = DVTCustomDialogSnapshotUtils.getSnapshotFromRoot(root);
		fBackwardCompatibilitySnapshot.setIsTimestamp(true);
		String formattedTimestamp = new SimpleDateFormat(" [yyyy-MM-dd HH:mm:ss]").format(fSerdesFile.lastModified());
		fBackwardCompatibilitySnapshot.setName("default" + formattedTimestamp);
	}

	@Override
	public String getLastRunSnapshotName() {
		// Throws NullPointerException unless makeDVTSnapshotForBackwardCompatibility ran before.
		return fBackwardCompatibilitySnapshot.getName();
	}

	@Override
	public void remove(String snapshotName) {
		// Cannot remove
	}

	@Override
	public void setSnapshotFileLocationType(DVTDialogSerdes2.SnapshotFileType snapshotFileSaveLocationType) {
		// does nothing
	}

	@Override
	public DVTDialogSerdes2.SnapshotFileType getSnapshotFileLocationType() {
		// Always LOCAL; the setter ignores its argument.
		return DVTDialogSerdes2.SnapshotFileType.LOCAL;
	}

	@Override
	public void setSnapshotFileLocation(String snapshotFileLocation) {
		// does nothing
	}

	@Override
	public String getSnapshotFileLocation() {
		// Always null.
		return null;
	}

}
