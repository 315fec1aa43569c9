/*
 * Finds where a named call's parenthesised argument list starts or ends in an Eclipse text
 * document, and which callable a cursor inside such a list belongs to, for parameter hints and
 * positional tooltips. findParameterStart starts at the name near an offset and moves forward to
 * the '(' and, when asked, to its matching end, bounded by the enclosing scope's offsets.
 * findTooltipTarget goes the other way: from the cursor it walks back over balanced brackets to
 * the unmatched '(' and resolves the identifier before it through the reflection model. Both log
 * the exceptions they catch and return -1 or null when nothing can be resolved; subclasses supply
 * resolveTooltipTarget.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public abstract class VlogParameterHintsUtilsCommon {

	/**
	 * Returns the offset just after the '(' that follows the name text, or the name's own start
	 * when preferStart is set and the name is the word at offset; with findEnd it returns the
	 * matching end from getMatchEnd instead. scope must be an RfDefElement because it is cast
	 * unchecked. Returns -1 when the name ends at or before the scope start, when no '(' follows
	 * and forceNext is false, or when the result leaves the scope; an empty text gives back offset
	 * unchanged.
	 */
	public int findParameterStart(IDocument document, int offset, IRfScope scope,
			String text, DVTEditor editor, boolean findEnd, boolean forceNext,
			boolean preferStart) {
		try {
			if (text.isEmpty()) {
				return offset;
			}
			// parentO <= parameter start < parentL
			int parentO = ((RfDefElement) scope).getStartOffset();
			// if parentO is negative but the scope has a named element,
			// we search the whole file for it
			parentO = (parentO >= 0) ? parentO : (scope.getNamedElement() == null ? parentO
					: 0);
			int parentL = ((RfDefElement) scope).getEndOffset();
			// Same widening for the end: a negative end becomes the document length when the scope
			// has a named element.
			parentL = (parentL >= 0) ? parentL : (scope.getNamedElement() == null ? parentL
					: document.getLength());
			int nameEndOffset = -1;
			// begin by looking for the parameter name
			if (document.getChar(offset) == '#') {
				nameEndOffset = DVTDocumentUtils.scanForChar(
						'(', offset, true, 100, document,
						"__vlog_partitioning");
				if (findEnd) {
					return DVTDocumentUtils.getMatchEnd(nameEndOffset, editor,
							document);
				} else {
					return nameEndOffset + 1;
				}
			}
			int nameStartOffset = -1;
			// The word under the cursor counts as the name only if it equals text once one leading
			// backtick is removed, so `FOO matches text FOO; this is the only path that sets
			// nameStartOffset.
			IRegion targetWordRegion = new VlogWordFinder()
					.findWordRegion(document, offset);
			if (targetWordRegion != null) {
				String targetWord = document.get(targetWordRegion.getOffset(),
						targetWordRegion.getLength());
				if (targetWord.startsWith("`")) {
					targetWord = targetWord.replaceFirst("`", "");
				}
				if (targetWord.equals(text)) {
					nameEndOffset = targetWordRegion.getOffset()
							+ targetWordRegion.getLength();
					nameStartOffset = targetWordRegion.getOffset();
				}
			}
			// Otherwise fall back to a token search for text between the scope start and offset,
			// and take the end of that token.
			if (nameEndOffset < 0) {
				nameEndOffset = VlogQuickFixUtil.getInstance()
						.indexOfTokenSimple(document, text, parentO, offset,
								false)
						+ text.length();
			}
			if (nameEndOffset <= parentO) {
				return -1;
			}
			// forceNext treats the name as having an argument list even when the next
			// non-whitespace character is not '('.
			if (forceNext
					|| DVTDocumentUtils.findNextNonWhitespaceChar(document, nameEndOffset,
							"__vlog_partitioning", true) == '(') {
				// found possible parameter list
				int parameterStart = nameStartOffset;
				// The name start is kept only when it is known, findEnd is off and preferStart is
				// on; otherwise the offset after the next '(' is used. Example: for text foo in
				// 'foo (a)' at 0, with preferStart the result is 0; without it, with '(' at 4, it
				// is 5.
				if (parameterStart < 0 || findEnd
						|| (preferStart == false)) {
					parameterStart = DVTDocumentUtils.scanForChar(
							'(',
							nameEndOffset, true, 100, document,
							"__vlog_partitioning") + 1;
				}
				// check if we left the parent scope
				if (parameterStart > parentL || parameterStart < parentO) {
					return -1;
				}
				if (findEnd) {
					int matchEnd = DVTDocumentUtils.getMatchEnd(parameterStart, editor, document);
					// verify match validity
					if (matchEnd < 0) {
						return -1;
					}
					// matchEnd - 1 is compared with the scope end, so an end exactly one past the
					// scope end is still accepted.
					if (matchEnd - 1 > parentL) {
						return -1;
					}
					return matchEnd; 
				} else {
					return parameterStart;
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}
	

	/**
	 *
	 * @param file
	 * @param offset
	 * @return the element for which it should show the tooltip
	 */
	public PositionalTooltipsNamedElementAndOffsetWrapper findTooltipTarget(
			 IDocument doc, RfProject project, IFile file, DVTEditor editor, int offset, int parentO) {
		// Returns null for a null document or an offset outside it, when no call list is found
		// after the scope start parentO, or when the resolved element is not a function, macro,
		// instance or module.
		try {
			if (doc == null || offset < 0
					|| offset >= doc.getLength()) {
				return null;
			}
			
			// tcdDrvr records whether the list's '(' is preceded by '#'; it is passed on in the
			// wrapper.
			boolean tcdDrvr = false;
			int targetOffset = offset;
			// With the cursor on ')', the paired '(' comes straight from getMatchStart and
			// targetOffset is set one before the offset it returns.
			if ( doc.getChar(offset) == ')' ) {
				targetOffset = DVTDocumentUtils.getMatchStart(offset, editor, doc) - 1;
				if (targetOffset < 0) {
					return null;
				}
				if (DVTDocumentUtils.findNextNonWhitespaceChar(doc, targetOffset, "__vlog_partitioning", false) == '#') {
					tcdDrvr = true;
				}
			} else {
				// Walk backwards counting only characters in the default partition, so brackets in
				// comments or strings are ignored; each ')' is pushed and each '(' pops one, so
				// the first unmatched '(' encloses the cursor. Example: in 'foo(a, (b), c)' with
				// the cursor on c, the inner pair cancels and the walk stops at the '(' after foo.
				Deque<Character> brackets = new ArrayDeque<>();
				// look for open parantheses
				while (targetOffset >= parentO && targetOffset >= 0 && doc.getLength() > targetOffset) {
					
					if("__dftl_partition_content_type".equals(((IDocumentExtension3) doc).getContentType("__vlog_partitioning", targetOffset, false))) {
						char ch = doc.getChar(targetOffset);
						if(ch == ')') {
							brackets.push(ch);
						} else if(ch == '(') {
							// An unmatched '(' ends the walk only when the nearest non-whitespace
							// character before it is an identifier character or '#'; a grouping
							// '(' such as in '= (a+b)' is passed over and the walk continues
							// outwards.
							if(brackets.isEmpty()) {
								char nextChar = DVTDocumentUtils.findNextNonWhitespaceChar(doc, targetOffset - 1, "__vlog_partitioning", false);
								if(Character.isJavaIdentifierPart(nextChar) ) {
									--targetOffset;
									break;
								} else if(nextChar == '#'){
									--targetOffset;
									tcdDrvr = true;
									break;
								}
							} else {
								brackets.pop();
							}
						}
					}
					--targetOffset;
				}
			}
			if(targetOffset <= parentO) {
				return null;
			}
			// get target offset location
			// the start of the callee's name (the identifier ending at targetOffset)
			Object[] word = DVTDocumentUtils.getWordAt(doc,
					targetOffset, false, "__vlog_partitioning");
			// The word's start offset is read from the first element of the array from getWordAt;
			// no word or a negative start gives null.
			int wordStartOffset = word == null ? -1 : (Integer) word[0];
			if (wordStartOffset < 0) {
				return null;
			}
			RfNamedElement targetElem = null;
			
			// try to determine target through code analysis
			RfWNamedElementAndScope result = RfUtils.getNamedElementAndScope(
					project, file, doc, wordStartOffset, editor);
			if (result != null && result.getRfNamedElement() != null) {
				targetElem = result.getRfNamedElement();
			} else {
				IRfScope scope = RfUtils.getInstance().findScope(editor,
						doc, targetOffset, true, true, null);
				if (scope instanceof RfInstanceDef) {
					targetElem = scope.getNamedElement();
				}
			}
			if (targetElem != null
					&& (targetElem instanceof RfFunction || targetElem instanceof VlogMacroInfo
							|| targetElem instanceof RfInstance
							|| targetElem instanceof RfModule
					)) {
				PositionalTooltipsNamedElementAndOffsetWrapper wrapper =
						new PositionalTooltipsNamedElementAndOffsetWrapper(
						targetElem, result != null ? result.getHid() : null, wordStartOffset, tcdDrvr);
				return wrapper;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	
	
	/**
	 *
	 * @param file
	 * @param offset
	 * @return the element which was found
	 */
	protected abstract PositionalTooltipsNamedElementAndOffsetWrapper resolveTooltipTarget(
			RfProject project, IFile file, DVTEditor editor, int offset,
			int parentO);

}
