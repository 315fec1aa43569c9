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
import org.eclipse.swt.widgets.Display;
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

public class DVTQuickAssistUtil {

  public static final String CATEGORY_PREFIX = "QuickAssistProposalCategory_";
  
  public static final String BIND_NAMED_ARGUMENTS = "Bind method call arguments by name";
  public static final String BIND_POSITIONAL_ARGUMENTS = "Bind method call arguments by position";

  public static final String CONNECT_PORTS_BY_NAME = "Connect instance ports by name";
  public static final String CONNECT_PORTS_BY_POSITION = "Connect instance ports by position";
  public static final String EXPAND_PORT_CONNECTIONS = "Expand .* port connections";

  public static final String EXTRACT_LOCAL_VARIABLE = "Extract to local variable";
  public static final String REPLACE_ALL_SUFFIX = " (replace all occurrences)";

  public static final String EXTRACT_TO_MODULE = "Extract to module";

  public static final String ADD_PORT = "Add port";
  public static final String ADD_PARAMETER = "Add parameter";
  public static final String ADD_GENERIC = "Add generic";
  public static final String ADD_ARGUMENT = "Add argument";

  public static final String REMOVE_ARGUMENT = "Remove argument";
  public static final String REORDER_ARGUMENT = "Reorder argument";

  public static final String ESCAPED_OPEN_MACRO_DELIM = FindReplaceDocumentAdapter.escapeForRegExPattern("$%^{");
  public static final String ESCAPED_CLOSE_MACRO_DELIM = FindReplaceDocumentAdapter.escapeForRegExPattern("}^%$");
  public static final String EXPAND_MACRO = "Expand macro";
  public static final String COLLAPSE_MACRO = "Collapse macro";

  public static final String SPLIT_CONSTRAINT = "Split constraint into extern prototype and implementation";
  public static final String JOIN_CONSTRAINT = "Join extern constraint prototype and implementation";

  public static final String MOVE_SELECTION_TO_NEW_FILE = "Move selection to new file...";

  public static final String FORWARD_ALL_IMPLICIT_PORTS = "Forward all implicit port connections to";
  public static final String FORWARD_IMPLICIT_PORT = "Forward implicit port connection ";

  /** Executes a UI thread MessageDialog */
  public static void showErrorDialog(final String message) {
    // Skipped under tests so no modal dialog blocks the run.
    if (TestHelper.isPluginPathSet()) {
      return;
    }
    Display display = PlatformUI.getWorkbench().getDisplay();
    // asyncExec runs the dialog on the UI thread, so this may be called from any thread and
    // returns before the dialog opens.
    display.asyncExec(new Runnable() {

      @Override
      public void run() {
        new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), message, null,
                          "An error occurred while trying to apply the Quick Assist proposal: '" + message + "'", MessageDialog.INFORMATION, new String[] { "OK" },
                          0).open();

      }
    });

  }

  public static void applyFileEdit(DVTTextFileChange textChange, int offset, int length, String editName,
                                   int finalSelectionStartOffset, FileEditType editType, String text) {
    switch (editType) {
    case REPLACE:
      // For REPLACE, editName and finalSelectionStartOffset are ignored and the tracked region
      // starts at 0 with the length of the replacement text.
      textChange.addEditRegion(new ReplaceEdit(offset, length, text), new Region(0, text.length()));
      break;
    case INSERT:
      // For INSERT, the inserted string is editName while the tracked region's length comes from
      // text, so the two must be given consistently by callers.
      textChange.addEditRegion(new InsertEdit(offset, editName), new Region(finalSelectionStartOffset, text.length()));
      break;
    }
  }

  public static enum FileEditType {
    REPLACE, INSERT
  }

  /**
   * Checks whether the document holds a semicolon in the default partition between the given offsets.
   * 
   * @param viewerDocument
   *                         The document to search
   * @param spacesOffset
   *                         The offset where the search starts
   * @param length2
   *                         The offset where the search ends (exclusive)
   * @param partitionName
   *                         The partitioning used to get the content type
   */
  public static boolean containsSemicolon(IDocument viewerDocument, int spacesOffset, int length2, String partitionName) throws BadLocationException, BadPartitioningException {
    // Every character is checked against its partition, so a semicolon inside a comment or string
    // does not count.
    for (int i = spacesOffset; i < length2; i++) {
      char t = viewerDocument.getChar(i);
      String type = ((IDocumentExtension3) viewerDocument).getContentType(partitionName, i, false);

      if (t == ';' && type.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
        return true;
      }
    }

    return false;
  }

  /** Searches for declared Hids inside the specified range that conflict with HIDs declared by this def */
  public static boolean hasConflictingHid(IRfDefElement defElement, final int statementsStart,
                                          final int statementsEnd) {
    AtomicBoolean result = new AtomicBoolean();

    IRfNamedElement named = defElement.getNamedElement();

    // Library elements are never checked and always report no conflict.
    if (named instanceof IRfLibraryElement) {
      return false;
    }

    named.visitHidObject(null, new IHidVisitor() {

      private ParserPath parserPath;

      @Override
      public void setParserPath(ParserPath path) {
        this.parserPath = path;

      }

      @Override
      public Class<Hid> getType() {
        return Hid.class;
      }

      @Override
      public boolean visit(IHidObject hidObj) {
        Hid hid = (Hid) hidObj;
        // Hids from other files are skipped and the visit goes on.
        if (!parserPath.equals(defElement.getParserPath())) {
          // skip hids from files other than the file where the def is declared
          return true;
        }

        if (DVTQuickFixUtil.isOccurrenceInRange(hid, statementsStart, statementsEnd)) {
          // walk up to the whole hid access
          Hid tmpHid = hid;
          do {
            // The walk goes up to the first parent outside the range; if there is no parent, every
            // ancestor lies inside the range and this hid is not a conflict.
            tmpHid = tmpHid.getParentHidIgnoreAccess(4);
            if (tmpHid == null) {
              return true;
            }
          } while (DVTQuickFixUtil.isOccurrenceInRange(tmpHid, statementsStart, statementsEnd));

          // A hid inside the range whose enclosing access reaches outside it is a conflict;
          // returning false stops the visit at the first one.
          result.set(true);
          return false;
        }
        return true;
      }
    });

    return result.get();
  }

  /**
   * Searches all {@link IDocument#DEFAULT_CONTENT_TYPE} regions that match the given statement. Regions are
   * sorted from latest to earliest occurrence.
   * 
   * @param startingOffset
   *                         The position of the content in the entire document
   * @param contextDocument
   *                         The text to search in
   */
  public static List<IRegion> findMatchingRegions(String statement, int startingOffset, String contextDocument,
                                                  String partitionName, IDocument document) throws BadLocationException,
      BadPartitioningException {
    // Spaces are put at every word boundary so whitespace becomes optional between tokens, e.g.
    // "a+b" becomes " a + b " and then matches "a + b" or "a+b".
    String trimmedStatement = statement.replaceAll("\\b", " ").trim();
    // Whitespace runs become \s* after escaping, so line breaks and indentation in the document do
    // not affect matching.
    statement = FindReplaceDocumentAdapter.escapeForRegExPattern(trimmedStatement).replaceAll("\\\\R", " ").replaceAll("\\s+",
                                                                                                                "\\\\s\\*");

    // charAt fails on a statement that is empty or only whitespace, so callers must pass at least
    // one non-blank character.
    if (Character.isJavaIdentifierPart(trimmedStatement.charAt(0))) {
      // a regex word boundary is added at the start and/or end of the pattern if the string starts
      // and/or ends with a word character
      statement = "\\b" + statement;
    }
    if (Character.isJavaIdentifierPart(trimmedStatement.charAt(trimmedStatement.length() - 1))) {
      statement += "\\b";
    }

    Pattern p = Pattern.compile(statement);
    Matcher m = p.matcher(contextDocument);

    List<IRegion> result = new ArrayList<IRegion>();
    while (m.find()) {
      // this is an occurrence of the statement string
      IRegion matchedStatement = new Region(startingOffset + m.start(), m.end() - m.start());

      // Matches whose start is outside the default partition, such as inside comments or strings,
      // are ignored.
      if (!((IDocumentExtension3) document).getContentType(partitionName, matchedStatement.getOffset(), false).equals(IDocument.DEFAULT_CONTENT_TYPE)) {
        continue;
      }

      // insert at the front so that regions are ordered from last to first
      result.add(0, matchedStatement);
    }

    return result;
  }

  /** Takes the keys from {@code keys} and values from {@code values} collections and returns a map. */
  public static Map<String, String> toMap(List<String> keys, List<String> values) {
    // watch out for values with the same key!
    if (keys == null || values == null || keys.size() != values.size()) {
      // Null lists or lists of different size give an empty, immutable map instead of failing.
      return Collections.emptyMap();
    } else {
      Map<String, String> ret = new HashMap<String, String>();
      for (int i = 0; i < keys.size(); i++) {
        // With duplicate keys the later value overwrites the earlier one.
        ret.put(keys.get(i), values.get(i));
      }
      return ret;
    }
  }

	/**
	 * Shows an error dialog, via the UI Thread.
	 *
	 * @param message the error message.
	 */
	public static void showError(String message) {
		// During tests no dialog is opened, so error paths do not block on the UI.
		if (TestHelper.isPluginPathSet()) {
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
}
