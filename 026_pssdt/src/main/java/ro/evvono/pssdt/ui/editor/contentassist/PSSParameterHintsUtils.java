package ro.evvono.pssdt.ui.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.ui.editor.PSSWordFinder;

/**
 * Finds where the arguments of a function call start and end, for the context information shown
 * while a call is being written.
 */
public class PSSParameterHintsUtils {

	private static final String PARTITIONING = "__pss_partitioning";

	/**
	 * Returns the offset just after the '(' of the call of the function at the offset, or with
	 * getEndOffset the offset of the matching ')'. Both must lie on the lines of the definition
	 * that holds the call.
	 *
	 * @param isApplyProposal true while a proposal is being applied, when the '(' need not follow
	 *            the name directly yet
	 * @return the offset, the given offset for an empty function name, or -1 when not found
	 */
	public static int getContextInformationOffset(IDocument document, int offset, IRfScope initialScope,
			String functionName, DVTEditor editor, boolean getEndOffset, boolean isApplyProposal) {
		try {
			if (!(initialScope instanceof RfDefElement)) {
				return -1;
			}
			if (functionName.isEmpty()) {
				return offset;
			}
			RfDefElement definition = (RfDefElement) initialScope;
			int defStartLineOffset = document.getLineInformationOfOffset(definition.getStartOffset()).getOffset();
			IRegion defEndLine = document.getLineInformationOfOffset(definition.getEndOffset());
			int defEndLineOffset = defEndLine.getOffset() + defEndLine.getLength();

			// The word at the offset is taken when it is the function name; otherwise the name is
			// searched backwards from the offset to the start of the definition.
			int methodEndOffset = -1;
			IRegion methodName = PSSWordFinder.getDefault().findWordRegion(document, offset);
			if (methodName != null
					&& functionName.equals(document.get(methodName.getOffset(), methodName.getLength()))) {
				methodEndOffset = methodName.getOffset() + methodName.getLength();
			}
			if (methodEndOffset < 0) {
				// The name is matched as a plain substring of the text between the start of the
				// definition's first line and the offset, and the occurrence nearest the offset
				// wins.
				int nameOffset = document.get(defStartLineOffset, offset - defStartLineOffset).lastIndexOf(functionName);
				methodEndOffset = nameOffset < 0 ? -1 : defStartLineOffset + nameOffset + functionName.length();
			}
			// A name that was not found gives -1, which is never above a line offset, so this test
			// also covers the not-found case.
			if (methodEndOffset <= defStartLineOffset) {
				return -1;
			}
			if (!isApplyProposal
					&& DVTDocumentUtils.findNextNonWhitespaceChar(document, methodEndOffset, PARTITIONING, true) != '(') {
				return -1;
			}
			int argumentsStartOffset = DVTDocumentUtils.scanForChar('(', methodEndOffset, true, 100, document,
					PARTITIONING) + 1;
			// The '(' must lie on the definition's lines; a result outside them counts as not
			// found.
			if (argumentsStartOffset > defEndLineOffset || argumentsStartOffset < defStartLineOffset) {
				return -1;
			}
			if (!getEndOffset) {
				return argumentsStartOffset;
			}
			int bracketPosition = DVTDocumentUtils.getMatchEnd(argumentsStartOffset, editor, document);
			if (bracketPosition < 0 || bracketPosition > defEndLineOffset) {
				return -1;
			}
			return bracketPosition;
		} catch (BadLocationException | BadPartitioningException e) {
			// Location and partitioning errors are logged and reported like a failed search, as
			// -1.
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
}
