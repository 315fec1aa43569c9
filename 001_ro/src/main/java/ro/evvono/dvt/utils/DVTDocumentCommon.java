package ro.evvono.dvt.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class DVTDocumentCommon extends DVTDocumentCommonBase {

	/**
	 * Returns the line delimiter used by the given editor, or the system line
	 * separator if the editor has none
	 */
	public static String getLineSeparator(IEditorPart part) {
		if (part instanceof DVTEditor) {
			DVTEditor editor = (DVTEditor) part;
			// Uses the editor's line delimiter (the client's files.eol) whenever it is known, and
			// the system separator otherwise.
			String lineDelimiter = editor.getLineDelimiter();
			if (lineDelimiter != null) {
				return lineDelimiter;
			}
		}
		return System.lineSeparator();
	}

	/**
	 * Returns the line delimiter for the passed project.
	 */
	public static String getLineSeparatorForProject(IProject project) {
		// The project is not consulted; this always returns the system separator.
		return System.lineSeparator();
	}

	/**
	 * Returns the line delimiter for the passed parser path.
	 */
	public static String getLineSeparatorForPath(ParserPath path, IRfSingleLangProject project) {
		// When no editor is open for the path, the system separator is the result.
		return getLineSeparator(LSEditorsManager.INSTANCE.getEditor(path.path));
	}

	/**
	 * Returns the first offset in [offset, end) that holds neither a space nor a tab, or end when
	 * there is none.
	 */
	public static int findEndOfWhiteSpace(IDocument document, int offset, int end) throws BadLocationException {
		while (offset < end) {
			char c = document.getChar(offset);
			if (c != ' ' && c != '\t') {
				return offset;
			}
			offset++;
		}
		return end;
	}

	/**
	 * Returns the offset of c when c is the first character at or after offset that is neither a
	 * space nor a tab, otherwise -1 (also for an offset outside the document).
	 */
	public static int isNextCharacter(IDocument document, int offset, char c) {
		try {
			int end = document.getLength();
			int pos = findEndOfWhiteSpace(document, offset, end);
			if (pos < end && document.getChar(pos) == c) {
				return pos;
			}
		} catch (BadLocationException e) {
			// an offset outside the document has no next character
		}
		return -1;
	}

	/**
	 * Returns true when the character at offset can't continue an identifier (or offset is at or
	 * past the end of the document).
	 */
	public static boolean isNotFollowedByIdentifier(IDocument document, int offset) {
		try {
			return offset >= document.getLength() || !Character.isJavaIdentifierPart(document.getChar(offset));
		} catch (BadLocationException e) {
			return true;
		}
	}

	/**
	 * A copy of a document command's edit, taken before an auto edit changes the command, so a
	 * failed auto edit can put the command back as it was.
	 */
	public static class RecoveryCommand extends DocumentCommand {

		public void loadFrom(DocumentCommand command) {
			copy(command, this);
		}

		public void saveIn(DocumentCommand command) {
			copy(this, command);
		}

		private static void copy(DocumentCommand from, DocumentCommand to) {
			to.doit = from.doit;
			to.offset = from.offset;
			to.length = from.length;
			to.text = from.text;
			to.caretOffset = from.caretOffset;
			to.shiftsCaret = from.shiftsCaret;
			to.owner = from.owner;
		}
	}

}
