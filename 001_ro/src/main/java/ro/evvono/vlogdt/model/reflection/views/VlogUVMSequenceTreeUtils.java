/*
 * Computes document offsets that mark where a hierarchical identifier or its surrounding text
 * ends. getHidOffset takes its offset from the model: either the occurrence's own offset or the
 * close boundary of an operator in the first argument access. The two scanning methods read
 * characters forward from an offset and check each one's partition through IDocumentExtension3, so
 * that only default-partition characters count as code. Both return -1 when they find nothing, and
 * they log any location or partitioning exception.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.ICharacterScanner;

import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class VlogUVMSequenceTreeUtils {

	/**
	 * Returns -1 for a null identifier or an unexpected access shape, and falls back to the
	 * occurrence offset when there are no accesses or no argument values.
	 */
	public static int getHidOffset(RfHid rfHid) {
		if (rfHid == null) {
			return -1;
		}

		ListContainer<?> accesses = rfHid.getAccesses();
		if (accesses==null) {
			return rfHid.getOccurrence().getOffset(); 
		}
		if (accesses.size() < 1) {
			return rfHid.getOccurrence().getOffset();
		}
		// Only the first access is examined, and it must be an argument access.
		if (!(accesses.get(0) instanceof RfHidAccessArgs)) {
			return -1;
		}
		
		RfHidAccessArgs rfHidAccessArgs = (RfHidAccessArgs) accesses.get(0);
		if (rfHidAccessArgs == null) {
			return -1;
		}
		
		if (rfHidAccessArgs.getArgumentValues().isEmpty()) {
			return rfHid.getOccurrence().getOffset();
		}
		
		// Only the last argument value is used, and it must be an operator.
		if (!(rfHidAccessArgs.getArgumentValues().get(rfHidAccessArgs.getArgumentValues().size() - 1) instanceof RfHidOperator)) {
			return -1;
		}
		
		RfHidOperator rfHidOperator = (RfHidOperator)rfHidAccessArgs.getArgumentValues().get(rfHidAccessArgs.getArgumentValues().size() - 1);
		
		if (rfHidOperator == null) {
			return -1;
		}

		return rfHidOperator.getCloseBoundary();
	}

	/**
	 * Method finds the end of the line starting from a specified offset: the closest newline,
	 * or the first character outside the default partition that follows default partition characters. <br><br>
	 * 
	 * Returns -1 if there is no next partition or the end of the document is reached.
	 */
	public static int findLineEnd(IDocument document, int offset, String partitionType) {
		try {
			String nextPartition = DVTDocumentUtils.getNextPartition(partitionType);
			if (nextPartition == null) {
				return -1;
			}

			DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);
			
			boolean foundPartition = false;
			
			int readValue;
			while ((readValue = scanner.read()) != ICharacterScanner.EOF) {
				if ((char) readValue == '\n' || (char) readValue == '\r') {
					// After a read the scanner offset is one past the character just read, so a
					// newline read from offset 10 leaves offset 11 and the method returns 10.
					return scanner.getOffset() - 1;
				} else {
					String readPartition = ((IDocumentExtension3)document).getContentType(partitionType, scanner.getOffset() - 1, false);
				
					if (readPartition.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
						// Leading non-default characters are skipped; a boundary only counts after
						// at least one default character.
						foundPartition = true;
					} else if (foundPartition) {
						return scanner.getOffset() - 1;
					}
				}				
			}
			
			// The end of the document was reached without finding a newline or a boundary.
			return -1;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return -1;
	}
	
	/**
	 * Method finds the last offset that belongs to an open close pair
	 * that has the first open parentesis at the offset
	 */
	public static int findClosingParenEnd(IDocument document, int offset, String partitionType) {
		try {
			// Offset just past the last character read, used as the fallback result.
			int leastLastOffset = -1;

			Deque<Character> parenStack = new ArrayDeque<>();
			DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);
			
			boolean foundOpen = false;
			
			int readValue;
			while ((readValue = scanner.read()) != ICharacterScanner.EOF) {
				leastLastOffset = scanner.getOffset();				
								
				char charRead = (char) readValue;
				String readPartition = ((IDocumentExtension3)document).getContentType(partitionType, scanner.getOffset() - 1, false);
			
				if (readPartition.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
					if (charRead == '(') {
						foundOpen = true;
						// Every element is '(', so the deque acts only as a depth counter.
						parenStack.add(charRead);
					} else if (charRead == ')') {
						if (!parenStack.isEmpty()) {
							parenStack.pop();
						} else {
							// A ')' with no open '(' before it fails the search.
							return -1;
						}
						
						// The loop stops when the first group is balanced: for "(a(b))" the depth
						// goes 1, 2, 1, 0 and the loop breaks after the final ')'.
						if(foundOpen && parenStack.isEmpty()) {
							break;
						}
					}

				}
			}
			
			int lastOffset = DVTDocumentUtils.findNonWhitespaceOffsetStrict(document, scanner.getOffset(), true, partitionType, true, true);
			// If no offset is found from the scanner position, the method uses the offset just
			// past the last character read, even if the parentheses never balanced.
			if (lastOffset == -1) {
				lastOffset = leastLastOffset;
			}

			return lastOffset;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return -1;
	}
}
