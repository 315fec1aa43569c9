package ro.evvono.dvt.ui.editor.quickassist.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Helper class for Quick Assist related facilities. 
 */
public class DVTQuickAssistUtil {

	public static final String CATEGORY_PREFIX = "QuickAssistProposalCategory_";
	
	public static final String BIND_BY_NAME_TITLE = "Bind method call arguments by name";
	public static final String BIND_BY_POSITION_TITLE = "Bind method call arguments by position";

	public static final String CONNECT_PORTS_BY_NAME_TITLE = "Connect instance ports by name";
	public static final String CONNECT_PORTS_BY_POSITION_TITLE = "Connect instance ports by position";
	public static final String EXPAND_PORT_CONNECTIONS_TITLE = "Expand .* port connections";
	
	public static final String EXTRACT_LOCAL_VARIABLE_TITLE = "Extract to local variable";
	public static final String REPLACE_ALL_SUFFIX = " (replace all occurrences)";
	public static final String EXTRACT_TO_MODULE_TITLE = "Extract to module";
	public static final String ADD_PORT_TITLE = "Add port";
	public static final String ADD_PARAMETER_TITLE = "Add parameter";
	public static final String ADD_GENERIC_TITLE = "Add generic";
	
	public static final String ADD_ARGUMENT_TITLE = "Add argument";
	public static final String REMOVE_ARGUMENT_TITLE = "Remove argument";
	public static final String REORDER_ARGUMENT_TITLE = "Reorder argument";
	
	/**
	 * The markers are escaped for regex so their special characters match literally when placed in
	 * a pattern.
	 */
	public static final String ESCAPED_OPEN_MARKER = FindReplaceDocumentAdapter.escapeForRegExPattern("$%^{");
	public static final String ESCAPED_CLOSE_MARKER = FindReplaceDocumentAdapter.escapeForRegExPattern("}^%$");

	public static final String EXPAND_MACRO_TITLE = "Expand macro";
	public static final String COLLAPSE_MACRO_TITLE = "Collapse macro";
	public static final String SPLIT_CONSTRAINT_TITLE = "Split constraint into extern prototype and implementation";
	public static final String JOIN_CONSTRAINT_TITLE = "Join extern constraint prototype and implementation";
	public static final String MOVE_SELECTION_TITLE = "Move selection to new file...";
	public static final String FORWARD_ALL_IMPLICIT_TITLE = "Forward all implicit port connections to";
	public static final String FORWARD_IMPLICIT_TITLE = "Forward implicit port connection ";
	
	/**
	 * Shows an error dialog, via the UI Thread.
	 *
	 * @param message the error message.
	 */
	public static void showError(String message) {
		// During tests no dialog is opened, so error paths do not block on the UI.
		if (TestHelper.isTesting()) {
			return;
		}
		// asyncExec lets callers on any thread show the dialog on the UI thread without waiting
		// for it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						message,
						null,
						"An error occurred while trying to apply the Quick Assist proposal: '"
								+ message + "'",
						2, new String[] { "OK" }, 0).open();
			}
		});
	}
	
	/**
	 * The type of file edit that is to be applied.
	 *
	 */
	public enum FileEditType {
		REPLACE, INSERT;
	}
	
	/**
	 * Adds a change to a {@link DVTTextFileChange} instance, specifying the file edit type,
	 * offsets for replacement or intertion, and the region offsets.
	 *
	 * @param fileChange {@link DVTTextFileChange} instance.
	 * @param offset offset of the block to be replaced.
	 * @param lenght length of the block to be replaced.
	 * @param lineSeparator line separator.
	 * @param regionOffset region offset if the region's offsets are not the same as the block's offsets.
	 * @param editType type of edit, {@link FileEditType}.
	 * @param text text to be used in the new edit.
	 */
	public static void applyFileEdit(DVTTextFileChange fileChange, int offset, int lenght,
			String lineSeparator, int regionOffset, FileEditType editType, String text) {
		switch (editType) {
		case REPLACE:
			// The region always starts at 0 and spans the replacement text, and regionOffset is
			// ignored for REPLACE.
			fileChange.addRegionEdit(new ReplaceEdit(offset, lenght, text), new Region(0, text.length()));
			break;
		case INSERT:
			// Only lineSeparator is inserted at offset, while the region covers text.length()
			// starting at regionOffset, so text only sets the region length here.
			fileChange.addRegionEdit(new InsertEdit(offset, lineSeparator), new Region(regionOffset, text.length()));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks if the given document contains a ';' statement end in the default partition
	 * between the given offsets.
	 *
	 * @param document the document that contains the text to search in.
	 * @param startOffset search start offset in the document.
	 * @param endOffset search end offset in the document.
	 * @param partitioningId partitioning to be associated with the document.
	 * @return <code>true</code> if ';' character was found, <code>false</code> otherwise.
	 * @throws BadLocationException
	 * @throws BadPartitioningException
	 */
	public static boolean containsStatementEnd(IDocument document, int startOffset, int endOffset,
			String partitioningId) throws BadLocationException, BadPartitioningException {
		// endOffset is exclusive. Each character's partition is looked up, so a ';' inside a
		// comment or string does not count.
		for (int idx = startOffset; idx < endOffset; idx++) {
			char ch = document.getChar(idx);
			// The cast assumes the document implements IDocumentExtension3; otherwise a
			// ClassCastException is thrown.
			String contextType = ((IDocumentExtension3) document)
					.getContentType(partitioningId, idx, false);

			if (ch == ';'
					&& contextType.equals("__dftl_partition_content_type")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if the the given declaration conflicts with a new HID on the given offsets.
	 * @param decl the declaration to be checked.
	 * @param startOffset the offset of the new block.
	 * @param endOffset the end offset of the new block.
	 * @return <code>true</code> if conflict is found, <code>false</code> otherwise.
	 */
	public static boolean hasConflictingHid(IRfDefElement decl, int startOffset, int endOffset) {
		AtomicBoolean result = new AtomicBoolean();
		IRfNamedElement namedDecl = decl.getNamedElement();
		// Library elements are skipped and never reported as conflicts.
		if (namedDecl instanceof IRfLibraryElement) {
			return false;
		}
		namedDecl.visitHidObject(null, new IHidVisitor() {
			
			private ParserPath parserPath;

			@Override
			public void setParserPath(ParserPath path) {
				this.parserPath = path;
			}

			@Override
			public boolean visit(IHidObject obj) {
				return checkHid((Hid) obj);
			}

			private boolean checkHid(Hid hid) {
				// Hids parsed from a different file than the declaration are ignored, and
				// returning true keeps the visit going.
				if (!parserPath.equals(decl.getParserPath())) {
					return true;
				}
				if (DVTQuickFixUtil.isHidInRange(hid, startOffset, endOffset)) {
					Hid currentHid = hid;
					// Walks up the parent chain while parents stay inside the range. If the top is
					// reached, the whole chain lies inside the block, so there is no conflict.
					// Finding a parent outside the range means the hid refers out of the block.
					do {
						currentHid = currentHid.getParentHidIgnoreAccess(4);
						if (currentHid == null) {
							return true;
						}
					} while (DVTQuickFixUtil.isHidInRange(currentHid, startOffset, endOffset));
					result.set(true);
					// Returning false stops the visit after the first conflict.
					return false;
				}
				return true;
			}

			@Override
			public Class<Hid> getType() {
				return Hid.class;
			}
		});
		return result.get();
	}
	
	/**
	 * Find offset regions in the given source code that match the specified text.
	 *
	 * @param text the text to search.
	 * @param startOffset search start offset in the document.
	 * @param source the source code to search in.
	 * @param partitioningId partitioning to be associated with the document.
	 * @param document the document that contains the text to search in.
	 * @return a list of {@link IRegion} instances that match the specified text.
	 * @throws BadLocationException
	 * @throws BadPartitioningException
	 */
	public static List<IRegion> findRegions(String text, int startOffset, String source,
			String partitioningId, IDocument document) throws BadLocationException, BadPartitioningException {
		// Padding at word boundaries and then trimming keeps internal word breaks as spaces, so
		// whitespace can be normalized below.
		String trimmedText = text.replaceAll("\\b", " ").trim();
		String escapedText = FindReplaceDocumentAdapter.escapeForRegExPattern(trimmedText);
		// Line breaks and runs of whitespace become \s*, so a match ignores differences in spacing
		// and line wrapping. For example, "a + b" also matches "a+b".
		escapedText = escapedText.replaceAll("\\\\R", " ");
		escapedText = escapedText.replaceAll("\\s+", "\\\\s\\*");
		// Word boundaries are added only at identifier ends, so "x" does not match inside "max".
		// An empty or blank text throws at charAt(0).
		if (Character.isJavaIdentifierPart(trimmedText.charAt(0))) {
			escapedText = "\\b" + escapedText;
		}
		if (Character.isJavaIdentifierPart(trimmedText.charAt(trimmedText.length() - 1))) {
			escapedText += "\\b";
		}
		Matcher matcher = (Pattern.compile(escapedText)).matcher(source);
		List<IRegion> regions = new ArrayList<IRegion>();
		while (matcher.find()) {
			// Matcher offsets are relative to source, so startOffset maps them back into document
			// offsets.
			IRegion region = new Region(startOffset + matcher.start(), matcher.end() - matcher.start());
			String contextType = ((IDocumentExtension3)document).getContentType(
					partitioningId, region.getOffset(), false);
			if (contextType.equals("__dftl_partition_content_type")) {
				// Matches are inserted at the front, so the list ends up ordered from the last
				// match to the first, which keeps earlier offsets valid when edits are applied in
				// list order.
				regions.add(0, region);
			}
		}
		return regions;
	}
	
	
	/**
	 * Return a map of two list that has associated values.
	 * 
	 * @param keys list of keys.
	 * @param values list of values.
	 * @return a map that contains all entries from list.
	 */
	public static Map<String, String> toMap(List<String> keys, List<String> values) {
		// Null lists or lists of different lengths give an immutable empty map. A repeated key
		// keeps the value of its last occurrence.
		if (keys != null && values != null && keys.size() == values.size()) {
			HashMap<String, String> suggestions = new HashMap<String, String>();
			for (int i = 0; i < keys.size(); i++) { 
	            suggestions.put(keys.get(i), values.get(i));
			}
			return suggestions;
		}
		return Collections.emptyMap();
	}
}
