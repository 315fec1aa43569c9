package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * This quick fix updates the port connections of a module instance to match the ports of the
 * instantiated module: connections to ports that no longer exist are removed and the ports left
 * unconnected are added as named connections <code>.port(port)</code>, in module order.
 */
public class UpdateModuleInstanceQuickFix extends BaseAbstractQuickFix {

	/**
	 * The port connections of the instance.
	 */
	private List<IHidOperator> portOperators;

	/**
	 * The ports declared in the instantiated module.
	 */
	private Collection<? extends IRfPortElement> ports;

	private IRfInstanceElement instanceElement;

	/**
	 * Creates the quick fix for the given instance, its port connections and the ports of the
	 * instantiated module.
	 */
	public UpdateModuleInstanceQuickFix(IMarker marker, ITextViewer viewer, IRfInstanceElement instance,
			List<IHidOperator> portOperators, Collection<? extends IRfPortElement> ports) {
		super(marker, viewer);
		this.instanceElement = instance;
		// Null lists become empty so that the loops below run zero times. With no ports at all,
		// every connection is treated as stale.
		this.portOperators = portOperators == null ? Collections.<IHidOperator>emptyList() : portOperators;
		this.ports = ports == null ? Collections.<IRfPortElement>emptyList() : ports;
	}

	@Override
	public void initDocument(IDocument doc) throws Exception {
	}

	@Override
	public void prepareChange(IDocument doc, boolean diffEditor) throws Exception {
		IRfDefElement declaration = instanceElement.getDeclaration();
		if (doc == null || declaration == null) {
			// Cancelling here leaves textChange unset, so getAffectedFiles reports no file.
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IResource fileAdapter = declaration.getFileAdapter();
		// VlogTextFileChange needs an IFile. A declaration adapted to any other resource type
		// cancels the fix.
		if (!(fileAdapter instanceof IFile)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		MultiTextEdit edit = buildEdit(doc.get(), declaration.getStartOffset(), declaration.getEndOffset());
		// Nothing to update: the instance already matches the module.
		if (edit == null) {
			return;
		}
		textChange = new VlogTextFileChange(fileAdapter.getName(), (IFile) fileAdapter);
		textChange.setEdit(edit);
	}

	/**
	 * Builds the edits that remove the connections to unknown ports and add the unconnected ports,
	 * or returns null when there is nothing to change.
	 */
	MultiTextEdit buildEdit(String text, int declStart, int declEnd) throws CoreException {
		int listOpen = findConnectionListOpen(text, declStart, declEnd);
		int listClose = findMatchingClose(text, listOpen);
		// findMatchingClose returns -1 when given -1, so a list that is not found and a list that
		// is never closed both cancel here.
		if (listOpen < 0 || listClose < 0) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		List<int[]> entries = splitEntries(text, listOpen, listClose);

		// Ports connected by a connection that resolves to a port of the module
		Set<String> portNames = new LinkedHashSet<String>();
		for (IRfPortElement port : ports) {
			portNames.add(port.getName());
		}
		Set<String> connected = new LinkedHashSet<String>();
		List<int[]> staleEntries = new ArrayList<int[]>();
		// A connection that resolves to a port of the module counts as connected. Any other
		// connection, unresolved or naming an unknown port, is stale. It is located by the offset
		// of its open boundary.
		for (IHidOperator op : portOperators) {
			IHid portHid = PortConnectionUtils.getPortHid(op);
			IRfNamedElement element = portHid == null ? null : portHid.getElement();
			if (element instanceof IRfPortElement && portNames.contains(element.getName())) {
				connected.add(element.getName());
				continue;
			}
			int[] entry = findEntry(entries, PortConnectionUtils.getOpenBoundary(op));
			// Entries are int[] arrays, so contains, removeAll and indexOf compare them by
			// identity. This works only because every entry here is one of the arrays held in
			// entries.
			if (entry != null && !staleEntries.contains(entry)) {
				staleEntries.add(entry);
			}
		}
		List<String> missingPorts = new ArrayList<String>();
		for (String name : portNames) {
			if (!connected.contains(name)) {
				missingPorts.add(name);
			}
		}
		if (staleEntries.isEmpty() && missingPorts.isEmpty()) {
			return null;
		}

		// The separator is a comma, a line break and the first entry's indent, or the declaration
		// line's indent plus a tab when there are no entries. For example, first entry indented
		// four spaces gives ",\n    ".
		String separator = "," + DVTQuickFixUtil.LINE_SEPARATOR
				+ (entries.isEmpty() ? getLineIndent(text, declStart) + "\t" : getLineIndent(text, entries.get(0)[0]));
		List<String> newConnections = new ArrayList<String>();
		for (String name : missingPorts) {
			newConnections.add("." + name + "(" + name + ")");
		}
		// This starts with a separator so it can follow a kept entry directly. For example,
		// missing ports a and b give ",\n\t.a(a),\n\t.b(b)".
		String added = newConnections.isEmpty() ? "" : separator + String.join(separator, newConnections);

		MultiTextEdit edit = new MultiTextEdit();
		List<int[]> kept = new ArrayList<int[]>(entries);
		kept.removeAll(staleEntries);
		if (kept.isEmpty()) {
			// No connection is left: the whole list content is replaced by the missing ports.
			String newList = String.join(separator, newConnections);
			if (entries.isEmpty()) {
				// Dropping the leading comma starts the list on a new line, and the closing ')'
				// moves to its own line at the declaration's indent.
				edit.addChild(new InsertEdit(listOpen + 1, separator.substring(1) + newList + DVTQuickFixUtil.LINE_SEPARATOR
						+ getLineIndent(text, declStart)));
			} else {
				int start = entries.get(0)[0];
				int end = entries.get(entries.size() - 1)[1];
				// When no ports are missing, newList is empty and the entries are simply deleted.
				// Blanks and comments outside the first and last entry stay.
				edit.addChild(new ReplaceEdit(start, end - start, newList));
			}
			return edit;
		}

		int[] lastKept = kept.get(kept.size() - 1);
		boolean addedPlaced = false;
		for (int i = 0; i < entries.size(); i++) {
			int[] entry = entries.get(i);
			if (!staleEntries.contains(entry)) {
				continue;
			}
			// A kept entry lies after index i, so entry i+1 exists. With entries a, b, c where b
			// is stale and c is kept, [b.start, c.start) is removed. The next entry may itself be
			// stale, in which case the ranges touch but do not overlap.
			if (entries.indexOf(lastKept) > i) {
				// A connection follows: remove up to its start, taking the comma with it.
				int next = entries.get(i + 1)[0];
				edit.addChild(new DeleteEdit(entry[0], next - entry[0]));
			} else {
				// Trailing connection: remove from the end of the previous one, taking the comma
				// before it.
				int previousEnd = entries.get(i - 1)[1];
				if (!addedPlaced && !added.isEmpty()) {
					// The added connections take the place of the first trailing stale entry, so
					// they land right after the last kept connection.
					edit.addChild(new ReplaceEdit(previousEnd, entry[1] - previousEnd, added));
					addedPlaced = true;
				} else {
					edit.addChild(new DeleteEdit(previousEnd, entry[1] - previousEnd));
				}
			}
		}
		if (!addedPlaced && !added.isEmpty()) {
			// With no trailing stale entry, the added connections go right after the last kept
			// one.
			edit.addChild(new InsertEdit(lastKept[1], added));
		}
		return edit;
	}

	/**
	 * Returns the offset of the '(' opening the port connection list: the first one after the
	 * instance name, or -1. The list is looked for past the declaration's end, since the
	 * instance's declaration spans only its name.
	 */
	private int findConnectionListOpen(String text, int declStart, int declEnd) {
		int limit = text.length();
		int from = Math.max(0, declStart);
		String name = instanceElement.getName();
		// If the name is not found, the search starts at the declaration start.
		int nameOffset = findIdentifier(text, name, from, limit);
		if (nameOffset >= 0) {
			from = nameOffset + name.length();
		}
		// skipSpaceAndComments returns -1 at the limit, which ends the loop. Only '[...]' ranges
		// may stand between the name and '('.
		for (int i = skipSpaceAndComments(text, from, limit); i >= 0 && i < limit; i = skipSpaceAndComments(text, i, limit)) {
			char c = text.charAt(i);
			if (c == '(') {
				return i;
			}
			if (c == '[') {
				// instance array range, e.g. u1[3:0] (...)
				i = findMatchingClose(text, i);
				if (i < 0) {
					return -1;
				}
				i++;
				continue;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Returns the offset of the given identifier as a whole word in [from, limit), or -1.
	 */
	private static int findIdentifier(String text, String name, int from, int limit) {
		if (name == null || name.isEmpty()) {
			return -1;
		}
		// The loop stops once a match would run past limit. Matches inside longer identifiers are
		// skipped because of the whole-word checks.
		for (int i = text.indexOf(name, from); i >= 0 && i + name.length() <= limit; i = text.indexOf(name, i + 1)) {
			boolean startsWord = i == 0 || !isIdentifierPart(text.charAt(i - 1));
			boolean endsWord = i + name.length() == text.length() || !isIdentifierPart(text.charAt(i + name.length()));
			if (startsWord && endsWord) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isIdentifierPart(char c) {
		// This matches VlogWordDetector.isWordPart, including '$'.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	/**
	 * Returns the offset of the bracket closing the one at the given offset, skipping comments and
	 * strings, or -1.
	 */
	private static int findMatchingClose(String text, int open) {
		if (open < 0) {
			return -1;
		}
		// open must point at an opening bracket, which raises the depth to 1 on the first step.
		// All three bracket kinds share one counter and are not checked against each other.
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			int skipped = skipCommentOrString(text, i);
			if (skipped != i) {
				// Set one before the skipped end because the loop's i++ lands on it.
				i = skipped - 1;
				continue;
			}
			char c = text.charAt(i);
			if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Splits the connection list into its entries; each entry is the [start, end) range of its
	 * text without the surrounding blanks and the separating commas.
	 */
	private static List<int[]> splitEntries(String text, int listOpen, int listClose) {
		List<int[]> entries = new ArrayList<int[]>();
		int depth = 0;
		int entryStart = listOpen + 1;
		// The loop runs through listClose inclusive, so the last entry is closed at the ')'
		// itself. At that offset, nothing is skipped or counted.
		for (int i = listOpen + 1; i <= listClose; i++) {
			int skipped = i < listClose ? skipCommentOrString(text, i) : i;
			if (skipped != i) {
				i = skipped - 1;
				continue;
			}
			char c = text.charAt(i);
			if (i < listClose && (c == '(' || c == '[' || c == '{')) {
				depth++;
			} else if (i < listClose && (c == ')' || c == ']' || c == '}')) {
				depth--;
			} else if (i == listClose || (c == ',' && depth == 0)) {
				int start = skipSpaceAndComments(text, entryStart, i);
				int end = i;
				while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
					end--;
				}
				// Blank entries, as in "( )" or "a,,b", are dropped. For these,
				// skipSpaceAndComments returns -1.
				if (start >= 0 && start < end) {
					entries.add(new int[] { start, end });
				}
				entryStart = i + 1;
			}
		}
		return entries;
	}

	private static int[] findEntry(List<int[]> entries, int offset) {
		for (int[] entry : entries) {
			// The range is half-open, so the offset must lie inside the entry's text.
			if (offset >= entry[0] && offset < entry[1]) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns the first offset from the given one that is not a blank or inside a comment, or -1
	 * when the limit is reached.
	 */
	private static int skipSpaceAndComments(String text, int from, int limit) {
		int i = from;
		while (i < limit) {
			if (Character.isWhitespace(text.charAt(i))) {
				i++;
				continue;
			}
			if (text.startsWith("//", i) || text.startsWith("/*", i)) {
				i = skipCommentOrString(text, i);
				continue;
			}
			return i;
		}
		return -1;
	}

	/**
	 * Returns the offset after the comment or string starting at the given offset, or the offset
	 * itself when none starts there.
	 */
	private static int skipCommentOrString(String text, int i) {
		if (text.startsWith("//", i)) {
			int end = text.indexOf('\n', i);
			// An unterminated comment runs to the end of the text.
			return end < 0 ? text.length() : end + 1;
		}
		if (text.startsWith("/*", i)) {
			int end = text.indexOf("*/", i + 2);
			return end < 0 ? text.length() : end + 2;
		}
		if (text.charAt(i) == '"') {
			int j = i + 1;
			while (j < text.length() && text.charAt(j) != '"' && text.charAt(j) != '\n') {
				// A backslash skips the next character. A string also stops at a line break.
				j += text.charAt(j) == '\\' ? 2 : 1;
			}
			// min guards the case of a backslash as the last character, where j can reach length +
			// 1.
			return Math.min(text.length(), j + 1);
		}
		return i;
	}

	/**
	 * Returns the blanks at the start of the line holding the given offset.
	 */
	private static String getLineIndent(String text, int offset) {
		// For "a\n  b" at the offset of 'b' (4), lastIndexOf('\n', 3) is 1, so the line starts at
		// 2 and the indent is "  ". Only spaces and tabs count.
		int lineStart = text.lastIndexOf('\n', Math.max(0, offset - 1)) + 1;
		int end = lineStart;
		while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) {
			end++;
		}
		return text.substring(lineStart, end);
	}

	@Override
	public void finishChange(IDocument doc, boolean diffEditor) throws Exception {
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		if (textChange == null || textChange.getFile() == null) {
			return new IFile[0];
		}
		return new IFile[] { textChange.getFile() };
	}

	@Override
	public String getDisplayString() {
		return "Update instance to match module definition";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_MODULE_INSTANCE);
	}
}
