package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_10;

/**
 * given <type> | x = y, there should be a single space before and after the operator
 * given <type> | x  =  {90{1'b0}}, there should be a single space before and after the operator
 * 
 *
 */
public class Autofix_SVTB_1_1_10 extends VerissimoAutofix {
	
	private boolean allowMultipleSpaces; //given x  =  y
	private boolean allowIndentationOfMultilineOperators; //given x  = \n y
	
	private static final Pattern multipleSpacesPattern = Pattern.compile("( )+"); //$NON-NLS-1$
	
	private Map<ParserPath, Set<Integer>> linesByPath;

	/**
	 * Constructor
	 * @param check
	 * @param complianceCheckHits
	 */
	public Autofix_SVTB_1_1_10(OVMComplianceCheck check, List<OVMComplianceCheckHit> complianceCheckHits) {
		super(check, complianceCheckHits);
		this.allowMultipleSpaces = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "allowMultipleSpaces"); //$NON-NLS-1$
		this.allowIndentationOfMultilineOperators = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "allowIndentationOfMultilineOperators"); //$NON-NLS-1$
		this.linesByPath = new HashMap<>();
	}

	/**
	 * Each hit replaces the whole whitespace run between the nearest non-whitespace characters on
	 * either side of the operator, so spacing on both sides is rewritten in one edit.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits,
			IFile file, IDocument doc) {
		// Cleared on every call so state from a previous file cannot leak into this one; nothing
		// in this class reads it otherwise.
		linesByPath.clear();
		try {
			
			if (hits == null || hits.isEmpty()) {
				return;
			}
			
			OVMComplianceCheckHit hit;
			VerissimoAutofixError error;
			Object additionalInfo;
			Check_SVTB_1_1_10.WrongOperatorInfo info;
			String operator, operatorEdit;
			int offset;
			int offsetOfPreviousNonWhitespaceChar;
			int offsetOfNextNonWhitespaceChar;
			
			for(int i = 0; i < hits.size(); i++) {
				
				hit = hits.get(i);
				if (hit.getAutofixInfo() == null) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("there is incomplete context (IC01)"); //$NON-NLS-1$
					addError(error);
					continue;
				}
				additionalInfo = hit.getAutofixInfo().getElement();
				if(!(additionalInfo instanceof Check_SVTB_1_1_10.WrongOperatorInfo)) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("there is incomplete context (IC02)"); //$NON-NLS-1$
					addError(error);
					continue;
				}
				
				info = (Check_SVTB_1_1_10.WrongOperatorInfo)additionalInfo;
				operator = info.getOperatorText();
				offset = info.getOffset(); //this offset is on the operator
				// Scans start one character before and just after the operator so that the
				// operator's own characters are never counted as neighbours.
				offsetOfPreviousNonWhitespaceChar = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(doc, offset - 1);
				offsetOfNextNonWhitespaceChar = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(doc, offset + operator.length());
				// A -1 from either scan means no non-whitespace character exists on that side, so
				// the region to rewrite has no bound.
				if(offsetOfPreviousNonWhitespaceChar == -1 || offsetOfNextNonWhitespaceChar == -1) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("there is invalid operator acquire (IOA03)"); //$NON-NLS-1$
					addError(error);
					continue;
				}
				
				// The region runs from the first whitespace after the left neighbour up to the
				// right neighbour. For "x  =  y" with the '=' at offset 3, the neighbours are at 0
				// and 6, giving offset 1 and length 5, which covers "  =  ".
				operatorEdit = doc.get(offsetOfPreviousNonWhitespaceChar + 1, offsetOfNextNonWhitespaceChar - offsetOfPreviousNonWhitespaceChar - 1);
				operatorEdit = buildOperatorReplacement(operator, operatorEdit);
				if(operatorEdit == null) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("there is invalid operator edit (IOE04)"); //$NON-NLS-1$
					addError(error);
					continue;
				}
				
				// The replacement reuses the same offset and length read at line 102, so the edit
				// covers exactly the text passed to buildOperatorReplacement.
				addEdit(hit, file, new ReplaceEditParameters(this, offsetOfPreviousNonWhitespaceChar + 1, offsetOfNextNonWhitespaceChar - offsetOfPreviousNonWhitespaceChar - 1, operatorEdit));
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * @param operator operator text without any spaces
	 * @param expression expression to be examined
	 * @return the new expression that contains the corrected operator, or null if the input expression is incorrect
	 */
	private String buildOperatorReplacement(String operator, String expression) {
		if (operator == null || operator.isEmpty()) {
			return null;
		}
		if (expression == null || expression.isEmpty()) {
			return null;
		}
		
		// The first match is taken. The expression is only the whitespace around the operator plus
		// the operator itself, so no earlier match is expected.
		final int indexOfOperator = expression.indexOf(operator);
		if (indexOfOperator == -1) {
			return null;
		}
		String spacesBeforeOperator = expression.substring(0, indexOfOperator);
		String spacesAfterOperator = expression.substring(indexOfOperator + operator.length());

		// When multi-line indentation is allowed, a side that spans a newline keeps its line break
		// and indentation, and runs of spaces before its last line break are squeezed to one. A side
		// without a newline becomes exactly one space.
		if (allowIndentationOfMultilineOperators && !allowMultipleSpaces) {
			if (!spacesBeforeOperator.contains("\n")) { //$NON-NLS-1$
				spacesBeforeOperator = " "; //$NON-NLS-1$
			}
			if (!spacesAfterOperator.contains("\n")) { //$NON-NLS-1$
				spacesAfterOperator = " "; //$NON-NLS-1$
			}
			spacesBeforeOperator = squeezeSpacesKeepingIndentation(spacesBeforeOperator);
			spacesAfterOperator = squeezeSpacesKeepingIndentation(spacesAfterOperator);
			
			return spacesBeforeOperator + operator + spacesAfterOperator;
		}
		
		// With only multiple spaces allowed, both sides are still forced to a single space, the
		// same result as the final fallback.
		if (!allowIndentationOfMultilineOperators && allowMultipleSpaces) {
			return " " + operator + " "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// When both options are set, existing whitespace is kept as written and only a missing
		// side gets a single space.
		if (allowIndentationOfMultilineOperators && allowMultipleSpaces) {
			if (spacesBeforeOperator.isEmpty()) {
				spacesBeforeOperator = " "; //$NON-NLS-1$
			}
			
			if (spacesAfterOperator.isEmpty()) {
				spacesAfterOperator = " "; //$NON-NLS-1$
			}
			
			return spacesBeforeOperator + operator + spacesAfterOperator;
		}
		
		return " " + operator + " "; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Squeezes runs of spaces to one, leaving the indentation after the last line break as is.
	 */
	private static String squeezeSpacesKeepingIndentation(String whitespace) {
		int indentationStart = whitespace.lastIndexOf('\n') + 1;
		return DVTStringUtil.replaceAll2(multipleSpacesPattern, whitespace.substring(0, indentationStart), " ") //$NON-NLS-1$
				+ whitespace.substring(indentationStart);
	}
}
