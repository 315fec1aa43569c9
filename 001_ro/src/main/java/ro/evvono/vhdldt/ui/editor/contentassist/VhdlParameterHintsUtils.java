package ro.evvono.vhdldt.ui.editor.contentassist;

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
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;

public class VhdlParameterHintsUtils {

	/**
	 * Finds the starting (or ending) offset of the arguments list found after the last instance of <code>name</code>.
	 * 
	 * @param document The VHD document
	 * @param offset The location of the caret
	 * @param scope The current scope (i.e. must be is a declaration of a function or an instance)
	 * @param name The name whose arguments are to be identified
	 * @param editorProvider The editor's instance
	 * @param endOffset <code>true</code> if the last offset for arguments has to be computed, <code>false</code> if the first one is required
	 * @param includeEquals <code>true</code> to skip checking that <code>name</code> is directly followed by an opening parenthesis
	 * @return The start (or ending) offset of the argument list for <code>name</code>, <code>-1</code> if search fails
	 */
	public static int findArgumentListOffset(IDocument document, int offset, IRfScope scope, 
			String name, DVTEditor editorProvider, boolean endOffset, boolean includeEquals) {
		try {
			// An empty name makes both the start and the end equal to the caret offset.
			if(name.isEmpty()) {
				return offset;
			}
			
			// scope must be a RfDefElement, or the cast throws.
			int scopeStartOffset = ((RfDefElement)scope).getStartOffset();
			int scopeEndOffset = ((RfDefElement)scope).getEndOffset();
			int start = -1;
			// If the word at the caret is the name itself, the search starts right after it.
			// Otherwise it starts after the name's last occurrence between the scope start and the
			// caret.
			IRegion word = new VhdlWordFinder().findExpressionRegion(document, offset);
			if(word != null && document.get(word.getOffset(), word.getLength()).equals(name)) {
				start = word.getOffset() + word.getLength();
			}
			if(start < 0) {
				start = VhdlQuickFixUtil.getInstance().findKeyword(document, name, scopeStartOffset, offset, false) + name.length();
			}
			// A start at or before the scope start means the name was not found inside the scope.
			if(start <= scopeStartOffset) {
				return -1;
			}
			// Unless includeEquals is set, the next valid character after the name must be '('.
			if(!includeEquals && DVTDocumentUtils.findNextNonWhitespaceChar(document, start, "__vhdl_partitioning", true) != '(') {
				return -1;
			}
			int rIndex = DVTDocumentUtils.scanForChar('(', start, true, 100, document, "__vhdl_partitioning");
			int firstDefaultValOffset = rIndex + 1;
			// The argument list must start inside the scope.
			if(firstDefaultValOffset > scopeEndOffset || firstDefaultValOffset < scopeStartOffset) {
				return -1;
			}
			if(!endOffset) {
				return firstDefaultValOffset;
			}
			// The result is the offset of the matching closing parenthesis; it must also lie
			// inside the scope.
			int lastDefaultValOffset = DVTDocumentUtils.getMatchEnd(firstDefaultValOffset, editorProvider, document);
			if(lastDefaultValOffset < 0 || lastDefaultValOffset > scopeEndOffset) {
				return -1;
			}
			return lastDefaultValOffset;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}	//findArgumentListOffset

	/**
	 * Finds the function or instance whose argument list encloses the trigger position, together with the offset
	 * where its name was found.
	 * 
	 * @param file The edited file
	 * @param editor The editor instance
	 * @param triggerPosition The offset of the caret's trigger position
	 * @param scopeStartOffset The start of the enclosing scope; the backward search stops there
	 * @return The element and offset, or <code>null</code> if none is found
	 */
	public static PositionalTooltipsNamedElementAndOffsetWrapper findPositionalTooltip(final IFile file, final DVTEditor editor, final int triggerPosition, final int scopeStartOffset) {
		try {
			IDocument document = editor.getDocument();
			// The caret must be inside the document, because getChar at the document length would
			// fail.
			if(document == null || triggerPosition < 0 || triggerPosition >= document.getLength()) {
				return null;
			}
			char cTrigger = document.getChar(triggerPosition);
			int offset = triggerPosition;
			// On a ')', jump straight to the character before its matching '('.
			if(cTrigger == ')') {
				offset = DVTDocumentUtils.getMatchStart(triggerPosition, editor, document) - 1;
				if(offset < 0) {
					return null;
				}
			}
			else {
				char c;
				// Backward scan that skips balanced parenthesis groups. The first unmatched '('
				// whose preceding valid character is an identifier character marks the call, and
				// offset moves to that character. An unmatched '(' without a name before it, as in
				// grouping, is passed over.
				Deque<Character> braceStack = new ArrayDeque<Character>();
				while(offset >= scopeStartOffset && offset >= 0) {
					c = document.getChar(offset);
					if(c == ')') {
						braceStack.push(c);
						offset --;
						continue;
					}
					else if(c == '(') {
						if(braceStack.isEmpty()) {
							
							Object[] validoffsetValuePair = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, offset - 1, false, "__vhdl_partitioning");
							if(validoffsetValuePair != null) {
								char forwardChar = (char)validoffsetValuePair[0];
								if(Character.isJavaIdentifierPart(forwardChar)) {
									offset = (int)validoffsetValuePair[1];
									break;
								}

							}
						}
						else {
							braceStack.pop();
						}
					}		
					offset --;
				} //while
			}
			// Reaching the scope start means no enclosing call was found.
			if(offset <= scopeStartOffset) {
				return null;
			}
			int startValidPartitionOffset = DVTDocumentUtils.findNonWhitespaceOffset(document, offset, false, "__vhdl_partitioning");
			if(startValidPartitionOffset < 0) {
				return null;
			}
			RfNamedElement currentNamedElement = null;
			RfWNamedElementAndScope rfElementWScope = 
					RfUtils.getRfElement(file, document, offset);
			if(rfElementWScope != null) {
				currentNamedElement = rfElementWScope.getNamedElement();
				// A functions holder stands for its last defined function.
				if(currentNamedElement instanceof RfFunctionsHolder) {
					currentNamedElement = ((RfFunctionsHolder)currentNamedElement).getLastDefinedFunction();
				}
				// Only functions and instances get positional tooltips.
				if(currentNamedElement == null || 
						(!(currentNamedElement instanceof RfFunction) && 
								!(currentNamedElement instanceof RfInstance))) {
					return null;
				}
			}
			else {
				// With no element at the offset, the scope at the first valid offset is used
				// instead.
				IRfScope veScope = RfUtils.getRfScope(editor, document, startValidPartitionOffset);
				if(veScope == null)
					return null;
	    		if(veScope instanceof RfDefElement) {
	    			currentNamedElement = veScope.getNamedElement();
	    		}
	    		else {
	    			// If veScope is not a RfNamedElement, the cast throws; the catch below logs it
	    			// and returns null.
	    			currentNamedElement = (RfNamedElement)veScope;
	    		}
			}
			return new PositionalTooltipsNamedElementAndOffsetWrapper(currentNamedElement, offset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
}
