/*
 * Rewrites the spacing around the packed and unpacked array dimensions of declarations reported by
 * the check. applyHits reads each hit's RfDefElement and its DataType. It works on packed
 * dimensions when the hit text contains " packed " and on unpacked dimensions when it contains "
 * unpacked "; since the second string has no space before 'p', the two tests are independent. The
 * code treats boundaries[0] of an IndexType as the offset of its '[' and boundaries[1] as the
 * offset just past its ']'. When unpacked boundaries are missing, removeUnpackedDimensionSpacing
 * scans the document text instead and pairs brackets with findClosingBracketOffset.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_12;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;
import ro.evvono.vlogdt.model.reflection.RfPortDef;

/**
 * <xxx> reg in xxx[yy][zz]; shall be identical to <xxx>[zz][yy] reg in xxx[yy];
 * 
 *
 */
public class Autofix_SVTB_1_1_12 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_12(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> complianceCheckHits) {
		super(check, complianceCheckHits);
	}

	/**
	 * Hits are processed in list order, and each one may add several edits. A hit with no autofix
	 * info, or whose element is not an RfDefElement, becomes an unfixable error.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits,
			IFile file, IDocument doc) {

		if (hits == null || hits.isEmpty()) {
			return;
		}

		OVMComplianceCheckHit hit;
		VerissimoAutofixError error;
		Object additionalObj;
		RfDefElement defElement;

		DataType typeInfo;
		boolean hasPackedDim;
		boolean hasUnpackedDim;
		int[] boundaries;
		int offsetBeforeHolding;
		int offsetAfterHolding;
		List<IndexType> packeDimension;

		final String ALLOW_SPACE_BETWEEN_PACKED_DIM_AND_TYPE_VPARAM = "allowSpaceBetweenPackedDimensionAndType"; //$NON-NLS-1$
		String valueOfParam = null; // used for check parameter
		for(int i = 0; i < hits.size(); i++) {
			hit = hits.get(i);

			if (hit.getAutofixInfo() == null) {
				error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				addError(error);
				continue;
			}
			additionalObj = hit.getAutofixInfo().getElement();
			if(!(additionalObj instanceof RfDefElement)) {
				error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				addError(error);
				continue;
			}
			defElement = (RfDefElement)additionalObj;
			// Function definitions take their type from getTypeInfo, which overrides the
			// getDataType result.
			typeInfo = defElement.getDataType(defElement.getNamedElement());
			if(defElement instanceof RfFunctionDef) {
				typeInfo = ((RfFunctionDef) defElement).getTypeInfo(defElement.getNamedElement());
			}

			// A hit whose type cannot be resolved is skipped without recording an error.
			if(typeInfo == null) {
				continue;
			}

			hasPackedDim = typeInfo.getPackedDimension() != null && !typeInfo.getPackedDimension().isEmpty();
			hasUnpackedDim = typeInfo.getUnpackedDimension() != null && !typeInfo.getUnpackedDimension().isEmpty();
			if(!hasPackedDim && !hasUnpackedDim) {
				error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				addError(error);
				continue;
			}

			// A null boundary pair inside this block ends the whole hit through continue, so that
			// hit's unpacked dimensions are left untouched as well.
			if(hasPackedDim && hit.getPlainText().contains(" packed ")) { //$NON-NLS-1$
				//1. increase or decrease the space from left of packed dimension					
				packeDimension = typeInfo.getPackedDimension();
				boundaries = packeDimension.get(0).getBoundaries();
				if(boundaries == null) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					addError(error);
					continue;
				}

				// The ruleset parameter defaults to "true". Any value other than exactly "true"
				// selects the branch that deletes the gap between the type and the packed
				// dimension.
				valueOfParam = "true"; //$NON-NLS-1$
				if( hit.getCheck().getRulesetValues().containsKey(ALLOW_SPACE_BETWEEN_PACKED_DIM_AND_TYPE_VPARAM)) {
					valueOfParam = hit.getCheck().getRulesetValue(ALLOW_SPACE_BETWEEN_PACKED_DIM_AND_TYPE_VPARAM);
				}
				if(valueOfParam.equals("true")) { //$NON-NLS-1$
					// When the whitespace found from the first '[' is not the character right
					// before it, one space is inserted in front of the '['.
					offsetBeforeHolding = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousWhitespace(doc, boundaries[0]);
					if(offsetBeforeHolding >= 0 && offsetBeforeHolding != boundaries[0] - 1) {
						addEdit(hit, file, new InsertEditParameters(this, boundaries[0], " ", "" , ""));			 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				} else {
					// Example: with 'c' at 4, spaces at 5 and 6 and '[' at 7, the previous
					// non-whitespace character is at 4, so offsetBeforeHolding becomes 5 and two
					// characters are deleted starting at 5.
					offsetBeforeHolding = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(doc, boundaries[0] - 1) + 1;
					if(offsetBeforeHolding >= 0 && offsetBeforeHolding != boundaries[0]) {
						addEdit(hit, file, new DeleteEditParameters(this, offsetBeforeHolding, boundaries[0] - offsetBeforeHolding));
					}
				}

				//2. increase or decrease the space from right of packed dimension
				boundaries = packeDimension.get(packeDimension.size() - 1).getBoundaries();
				if(boundaries == null) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					addError(error);
					continue;
				}

				// After the last packed dimension, a space is inserted at boundaries[1] unless the
				// next whitespace starts exactly there.
				offsetAfterHolding = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextWhitespace(doc, boundaries[1]);
				if(offsetAfterHolding >= 0 && offsetAfterHolding != boundaries[1]) {
					addEdit(hit, file, new InsertEditParameters(this, boundaries[1], " ", "", "")); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$ 
				}

				//3. remove spaces between packed dimensions
				removeSpacesBetweenDimensions(file, hit, packeDimension);					
			}

			// Only the left side of the first unpacked dimension is handled here; the spacing
			// between dimensions is handled afterwards by removeUnpackedDimensionSpacing.
			if(hasUnpackedDim && hit.getPlainText().contains(" unpacked ")) { //$NON-NLS-1$
				//1. increase or decrease the space from left of unpacked dimension
				List<IndexType> dimensions = typeInfo.getUnpackedDimension();
				boundaries = dimensions.get(0).getBoundaries();
				if(boundaries == null) {
					// With no boundaries, the '[' is found by text search. The declarator ends at
					// the element's end offset, or, when that equals its start offset, at the
					// nearer of the next comma and the next semicolon. The gap from the end of the
					// name up to the '[' is then deleted.
					final int elementStartOffset = defElement.getStartOffset();
					final int elementEndOffset = elementStartOffset + defElement.getName().length();
					final int offsetOfFirstNextComma = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ",", elementStartOffset - 1, doc.getLength(), false); //$NON-NLS-1$
					final int offsetOfNextSemicolon = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", elementStartOffset - 1, doc.getLength(), false) - 1; //$NON-NLS-1$
					final int declarationEnd = defElement.getEndOffset() == elementStartOffset ? Math.min(offsetOfFirstNextComma, offsetOfNextSemicolon) : defElement.getEndOffset();

					final int offsetOfBeginningOfUnpackedDimension = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "[", elementEndOffset - 1, declarationEnd + 1, false) - 1; //$NON-NLS-1$ 
					// An edit is added only when both offsets lie inside the document and the '['
					// position differs from declarationEnd.
					if ((elementEndOffset < doc.getLength())
							&& (offsetOfBeginningOfUnpackedDimension < doc.getLength())
							&& (offsetOfBeginningOfUnpackedDimension != declarationEnd)) {
						addEdit(hit, file, new DeleteEditParameters(this, elementEndOffset, offsetOfBeginningOfUnpackedDimension - elementEndOffset));
					}
				} else {
					// Example: for "a  [3]" with '[' at 3, the previous non-whitespace character
					// searched from offset 2 is at 0, so the two spaces at 1 and 2 are deleted.
					// For "a[3]" the result equals boundaries[0] - 1, and no edit is made.
					offsetBeforeHolding = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(doc, boundaries[0] - 1);
					if(offsetBeforeHolding >= 0 && offsetBeforeHolding != boundaries[0] - 1) {
						addEdit(hit, file, new DeleteEditParameters(this, offsetBeforeHolding + 1, boundaries[0] - 1 - offsetBeforeHolding));
					}
				}

				//2. increase or add spaces between the unpacked dimensions
				removeUnpackedDimensionSpacing(doc, file, hit, dimensions, defElement);					
			}
		}		
	}

	/**
	 * Removes white spaces around unpacked dimensions 
	 * 
	 * @param doc
	 * @param file
	 * @param hit
	 * @param dimensions
	 * @param defElement
	 */
	private void removeUnpackedDimensionSpacing(IDocument doc, IFile file, OVMComplianceCheckHit hit, List<IndexType> dimensions, RfDefElement defElement) {
		// If every dimension has boundaries, the gaps are removed directly from them; a single
		// missing pair switches to the text scan below.
		boolean recoveredUnpackedInfo = false;
		for (IndexType indexType : dimensions) {
			if (indexType.getBoundaries() == null) {
				recoveredUnpackedInfo = true;
				break;
			}
		}
		if (!recoveredUnpackedInfo) {
			removeSpacesBetweenDimensions(file, hit, dimensions);
			return;
		}
		
		try {
			int declarationEnd;
			int offsetOfBeginning;
			final int startOffset = defElement.getStartOffset();
			// A port declaration is scanned from the first '[' after the element up to the nearer
			// of the next comma and the last ')' before the next semicolon.
			if (defElement instanceof RfPortDef) {
				final int beforeEnd = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "[", startOffset - 1, doc.getLength(), false) -1; //$NON-NLS-1$  
				final int nextComma = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ",", startOffset - 1, doc.getLength(), false) -1; //$NON-NLS-1$
				final int nextSemicolon = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", startOffset - 1, doc.getLength(), false) -1; //$NON-NLS-1$ 
				final int nextClosedParenthesis = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, ")", startOffset, nextSemicolon, false) -1; //$NON-NLS-1$
				offsetOfBeginning = beforeEnd;
				declarationEnd = Math.min(nextComma, nextClosedParenthesis);
			} else if (defElement instanceof RfInstanceDef) {
				// Instance offsets are computed from the file read from disk through the hit's
				// path, not from doc. The range ends at the offset returned for the '(' that
				// matches the last ')' before the next semicolon.
				byte[] content = Files.readAllBytes(Paths.get(hit.getPath().path));
				final int portListParenthesesBeginning = startOffset;
				final int portListParenthesesEnd = Check_SVTB_1_1_12.findDeclarationEnd(portListParenthesesBeginning, new String(content), defElement.getEndOffset());
				final int beforeEnd = portListParenthesesEnd + defElement.getName().length();
				final int nextSemicolon = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", beforeEnd - 1, doc.getLength(), true) + 1; //$NON-NLS-1$
				final int nextClosedParenthesis = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, ")", beforeEnd, nextSemicolon, true) + 1; //$NON-NLS-1$
				final int previousOpenParenthesis = VerissimoAutofixEditsUtils.INSTANCE.getMatchingLeftParenthesesOffset(doc, nextClosedParenthesis - beforeEnd, beforeEnd);
				offsetOfBeginning = beforeEnd;
				declarationEnd = previousOpenParenthesis;
			} else {
				// Other elements are scanned from right after the name. The range ends one past
				// the element's end offset, or at the next semicolon when the end offset equals
				// the start offset.
				offsetOfBeginning = startOffset + defElement.getName().length();
				
				final int nextSemicolon = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", startOffset - 1, doc.getLength(), false) -1; //$NON-NLS-1$
				
				final int elementStartOffset = defElement.getStartOffset();
				final int elementEndOffset = defElement.getEndOffset();
				declarationEnd = elementStartOffset == elementEndOffset ? nextSemicolon : elementEndOffset + 1;
			}
			
			// A range that extends past the document is left unedited.
			if (declarationEnd > doc.getLength()) {
				return;
			}
			
			int offsetOfEnd;
			int offsetOfNextClosedBracket;
			int offsetOfNextComma;
			
			// The scan walks one dimension at a time: offsetOfBeginning is a '[', offsetOfEnd is
			// the position just past its matching ']', and the gap between that position and the
			// next '[' is deleted. Example: in "x [3] [4];" the first '[' is at 2, offsetOfEnd is
			// 5, the next '[' is at 6, and one character is deleted at 5.
			offsetOfBeginning = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "[", offsetOfBeginning, declarationEnd + 1, true) - 1; //$NON-NLS-1$
			while(offsetOfBeginning < declarationEnd) {
				offsetOfEnd = findClosingBracketOffset(doc, offsetOfBeginning, declarationEnd + 1) + 1; 
				// The scan stops when no matching ']' is found (findClosingBracketOffset returns
				// -1, so offsetOfEnd is 0) or when the ']' lies at or past the declaration end.
				if (offsetOfEnd <= 0 || offsetOfEnd >= declarationEnd) {
					return;
				}
				offsetOfBeginning = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "[", offsetOfEnd, declarationEnd + 1, false) - 1; //$NON-NLS-1$
				if (offsetOfBeginning >= declarationEnd) {
					return;
				}
				offsetOfNextComma = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ",", offsetOfEnd, declarationEnd + 1, false); //$NON-NLS-1$
				offsetOfNextClosedBracket = offsetOfBeginning;
				// A comma before the next '[' means that bracket belongs to another declarator, so
				// the scan stops.
				if (offsetOfNextComma < offsetOfNextClosedBracket) {
					return;
				}
				
				// Adjacent dimensions leave no gap and are passed over without an edit.
				if (offsetOfBeginning < offsetOfEnd + 1) {
					continue;
				}
				addEdit(hit, file, new DeleteEditParameters(this, offsetOfEnd, offsetOfBeginning - offsetOfEnd));	
			}
		} catch (IOException e) {
			// A failed file read is logged and reported as an unfixable error for the hit.
			DVTLogger.INSTANCE.logError(e);
			addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
		}
	}

	/**
	 * Removes spaces between consecutive dimensions
	 * 
	 * @param file
	 * @param hit
	 * @param list
	 */
	private void removeSpacesBetweenDimensions(IFile file, OVMComplianceCheckHit hit, List<IndexType> list) {
		IndexType holdingLeft;
		IndexType holdingRight;
		int endHoldingInfo;
		int startHoldingInfo;

		// Each adjacent pair is handled separately. A pair with a missing boundary adds one
		// unfixable error and the loop goes on. Otherwise the text from just past the left ']' up
		// to the right '[' is deleted, which is a zero-length delete when the two already touch.
		for(int i = 0; i < list.size() - 1; i++) {
			holdingLeft = list.get(i);
			holdingRight = list.get(i + 1);
			int[] bound1 = holdingLeft.getBoundaries();
			int[] bound2 = holdingRight.getBoundaries();
			if(bound1 == null || bound2 == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			} else {
				endHoldingInfo = bound1[1];						
				startHoldingInfo = bound2[0];						
				if(endHoldingInfo >= 0 && startHoldingInfo >= 0) {
					addEdit(hit, file, new DeleteEditParameters(this, endHoldingInfo, startHoldingInfo - endHoldingInfo));
				}
			}
		}
	}

	/**
	 * Finds the ']' matching the '[' at the given offset, skipping characters outside the default partition.
	 * 
	 * @return the offset of the matching bracket, or -1 if none is found
	 */
	private int findClosingBracketOffset(IDocument doc, final int offset, int maxOffset) {
		// open starts at 1 to count the '[' at offset. The scanned text begins one character after
		// it and stops before maxOffset.
		int open = 1;
		int offsetInsideContent = 0;
		try {
			final String content = doc.get(offset + 1, maxOffset - offset - 1);
			while (open > 0 && offsetInsideContent < content.length()) {
				// Positions whose partition under __vlog_partitioning is not the default content
				// type are skipped, so brackets there are not counted.
				if (!IDocument.DEFAULT_CONTENT_TYPE.equals(((IDocumentExtension3) doc).getContentType("__vlog_partitioning", offset + offsetInsideContent + 1, false))) { //$NON-NLS-1$
					++offsetInsideContent;
					continue;
				}
				final char charAtCurrentOffset = content.charAt(offsetInsideContent++);
				if (charAtCurrentOffset == '[') {
					++open;
				} else if (charAtCurrentOffset == ']') {
					--open;
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// offsetInsideContent has moved past the closing ']', and because content starts at offset
		// + 1, the sum is the offset of the ']' itself: for "[a]" at offset 0 the result is 2. An
		// exception can only occur while open is still above zero, so it leads to -1.
		if (open == 0) {
			return offset + offsetInsideContent;
		} else {
			return -1;
		}
	}
}
