package ro.evvono.edt.base.ui.editor.contentassist;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.EWordFinder;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;

public class EParameterHintsUtils {

	/**
	 * Get context function starting offset or function end offset
	 * 
	 * @param offset
	 *            offset where we are
	 * @param initialScope
	 *            the scope from where we got
	 * @param getEndOffet
	 *            if set to true it will search for the finishing offset. If set to false it will
	 *            return the starting offset
	 */
	public static int getContextInformationOffset(IDocument document, int offset, IRfScope initialScope,
			String functionName, DVTEditor editor, boolean getEndOffet, boolean isApplyProposal) {
		try {
			// the function which needs a context should be only in task of function scope
			if (!(initialScope instanceof RfDefElement)) {
				// Only task/function definitions carry the start and end offsets the search below
				// is bounded by; any other scope yields -1.
				return -1;
			}
			if (functionName.isEmpty()) {
				// An empty name has nothing to search for, so the caller's offset is returned
				// unchanged.
				return offset;
			}

			// starting offset of the task/function declaration line
			int defStartLineOffset = document
					.getLineInformationOfOffset(((RfDefElement) initialScope).getStartOffset()).getOffset();
			// ending offset of the task/function declaration line
			IRegion defEndLinet = document.getLineInformationOfOffset(((RfDefElement) initialScope).getEndOffset());
			// The end bound is the end of the definition's last line, not the definition's end
			// offset, so a bracket on that line still counts.
			int defEndLineOffset = defEndLinet.getOffset() + defEndLinet.getLength();

			// try to find the offset of the end of method identifier(name). Probably is where is found the trigger.
			// If is found the length of method name is added to the it the left bracket is searched
			int methodEndOffset = -1;
			EWordFinder eWordFinder = new EWordFinder();
			// Fast path: if the word under the cursor is the function name, its end is taken
			// directly with no backward search.
			IRegion methodName = eWordFinder.findWordRegion(document, offset);
			if (methodName != null) {
				String nameOfMethod = document.get(methodName.getOffset(), methodName.getLength());
				if (nameOfMethod.equals(functionName)) {
					methodEndOffset = methodName.getOffset() + methodName.getLength();
				}
			}
			if (methodEndOffset < 0) {
				// Fallback search backwards from the offset to the definition's first line. If
				// nothing is found, the result is expected to land at or before
				// defStartLineOffset, which the next check rejects.
				methodEndOffset = EQuickFixUtil.findIdentifierEnd(document, functionName, defStartLineOffset,
						offset, false) + functionName.length();
			}

			if (methodEndOffset <= defStartLineOffset) { // the method couldn't be found
				return -1;
			}
			if (!isApplyProposal) {
				// Only when hints are requested (not when a proposal is applied) must "(" be the
				// next code character. Applying a proposal may still be missing the bracket, so
				// the check is skipped there.
				char afterMethod = DVTDocumentUtils.findNextNonWhitespaceChar(document, methodEndOffset, "__e_partitioning", true);
				if (afterMethod != '(') {
					return -1; // after the method name does not follow the left bracket
				}
			}
			// The "(" is searched forward within 100 characters in code partitions; +1 turns its
			// offset into the first argument offset.
			int argumentsStartOffset = DVTDocumentUtils.scanForChar('(', methodEndOffset, true, 100, document,
					"__e_partitioning") + 1;
			// Both bounds keep the argument list on the lines of the current definition.
			if (argumentsStartOffset > defEndLineOffset || argumentsStartOffset < defStartLineOffset) {
				return -1; // the bracket is after the end of function
			}
			if (!getEndOffet) {
				return argumentsStartOffset;
			}
			// get the matching bracker offset
			int bracketPosition = DVTDocumentUtils.getMatchEnd(argumentsStartOffset, editor, document);
			// A negative result means no match; a match past the definition's last line belongs to
			// other code.
			if (bracketPosition < 0 || bracketPosition > defEndLineOffset) {
				return -1; // it could't find the closing bracket
			}
			return bracketPosition;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	/**
	 * Get Rf function named element from offset (delimited by maxLeftLimit)
	 */
	public static RfNamedElement getFunctionNamedElementAtOffset(RfProject rfProject, IFile file,
			AbstractEEditor editor, int offset, int maxLeftLimit) {
		try {

			IDocument document = editor.getDocument();
			if (document == null || offset < 0 || offset >= document.getLength()) {
				return null;
			}
			// If the offset is on ")" the matching "(" is used directly; otherwise the enclosing
			// call is searched for.
			if (document.getChar(offset) != ')') {
				// walk backwards to the first "(" that is not closed by a following ")"
				// and use the offset of the identifier right before it
				Deque<Character> closedBracketsStack = new ArrayDeque<>();
				// The stack counts ")" seen so far, so each "(" that closes one of them is
				// skipped. For example, in "f(g(x), |" the "(" of g is popped and the "(" of f is
				// used.
				while (offset >= maxLeftLimit) {
					char chr = document.getChar(offset);
					if (chr == ')') {
						closedBracketsStack.push(chr);
					} else if (chr == '(') {
						if (closedBracketsStack.isEmpty()) {
							final Object[] nextCodeOffsetPair = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document,
									offset - 1, false, "__e_partitioning");
							if (nextCodeOffsetPair != null) {
								final char nextCode = (char) nextCodeOffsetPair[0];
								final int nextCodeOffset = (int) nextCodeOffsetPair[1];
								// Only a "(" preceded by an identifier character is a call. A bare
								// grouping "(" is passed over and the scan continues left.
								if (Character.isJavaIdentifierPart(nextCode)) {
									offset = nextCodeOffset;
									break;
								}
							}
						} else {
							closedBracketsStack.pop();
						}
					}
					offset--;
				}
			} else {
				// Minus one lands just before "(", where the function name ends. A failed match
				// also gives a negative value here.
				offset = DVTDocumentUtils.getMatchStart(offset, editor, document) - 1;
				if (offset < 0) {
					return null;
				}
			}
			// Reaching the limit, including the loop running out without a break, means no call
			// was found.
			if (offset <= maxLeftLimit) {
				return null;
			}
			final int functionNameEndOffset = DVTDocumentUtils.findNonWhitespaceOffset(document, offset, false,
					"__e_partitioning");

			if (functionNameEndOffset < 0) {
				// there is no previous token so its probably not a call to a method
				return null;
			}

			// The element is resolved at the adjusted offset, next to the name, not at the
			// bracket.
			RfWNamedElementAndScope rfElementAndScope = RfUtils.getRfElement(rfProject, file, document, offset, false);
			if (rfElementAndScope == null) {
				return null;
			}
			return rfElementAndScope.getNamedElement();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
