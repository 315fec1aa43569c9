/*
 * Inserts one space after each comma that is directly followed by other text, on the lines named
 * by the check hits. applyHits turns each hit's line and stored column into a document span that
 * runs from that column to the end of the line. It hands that span, together with this object, to
 * parseCodeAndAddEdits. accepts decides which character pairs need fixing, and visitHit records
 * the insert edit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;

/**
 * if (!func(abc, def)), there should be a space after the comma
 *
 */
public class Autofix_SVTB_1_1_11 extends VerissimoAutofix {
	
	/**
	 * Constructor
	 * @param check
	 * @param complianceCheckHits
	 */
	public Autofix_SVTB_1_1_11(OVMComplianceCheck check, List<OVMComplianceCheckHit> complianceCheckHits) {
		super(check, complianceCheckHits);
	}

	/**
	 * A hit is reported as unfixable and skipped if it has no autofix info, if its element is not
	 * an Integer column, or if parsing its span fails.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits,
			IFile file, IDocument doc) {
		try {
			
			if (hits == null || hits.isEmpty()) {
				return;
			}
		
			OVMComplianceCheckHit hit;
			VerissimoAutofixError error;
			Object additionalObj;
			int offset;
			int charOffsetOnLine;
			int lineOffset;
			int lineLength;
			boolean parsed;
			
			for(int i = 0; i < hits.size(); i++) {
				hit = hits.get(i);
				
				if (hit.getAutofixInfo() == null) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					addError(error);
					continue;
				}		
				
				additionalObj = hit.getAutofixInfo().getElement();
				if(!(additionalObj instanceof Integer)) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					addError(error);
					continue;
				}
				
				charOffsetOnLine = (Integer)additionalObj;
				
				// Hit lines are 1-based while IDocument lines are 0-based, and the stored column
				// is also treated as 1-based. For example, column 5 on a line that starts at
				// offset 100 gives a span start of 104.
				lineOffset = hit.getLine() - 1;
				lineLength = doc.getLineLength(lineOffset);
				
				offset = doc.getLineOffset(lineOffset);
				parsed = VerissimoAutofixEditsUtils.INSTANCE.parseCodeAndAddEdits(this, hit, file, doc, offset + charOffsetOnLine - 1, offset + lineLength);
				if(!parsed) {
					error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					addError(error);
					continue;
				}
			}
		} catch (BadLocationException e) {
			// A line number outside the document throws here, and because the catch sits outside
			// the loop, no later hit is processed.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Flags a comma followed by anything except a space, line feed or carriage return: ",a" and
	 * ",\t" are accepted, ", " is not.
	 */
	@Override
	public boolean accepts(char c1, char c2) {
		if(c1 != ',') {
			return false;
		}
		if(c2 == ' ' || c2 == '\n' || c2 == '\r') {
			return false;
		}
		return true;
	}

	/**
	 * Inserts a single space at the given offset and removes no text.
	 */
	@Override
	public void visitHit(OVMComplianceCheckHit hit, IFile file, int offset) {
		addEdit(hit, file, new InsertEditParameters(this, offset, " ")); //$NON-NLS-1$		
	}
	
}
