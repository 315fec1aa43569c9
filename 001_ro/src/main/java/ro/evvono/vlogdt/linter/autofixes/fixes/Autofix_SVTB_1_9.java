/*
 * Appends a line break for each hit so the reported line is followed by an extra one. The element
 * of the hit's autofix info decides whether the break is CRLF or LF. The text is inserted at the
 * end of the reported line.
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
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;

/**
 * <p>
 * Add a line break at the end of the reported line
 * <p>
 * 
 */
public class Autofix_SVTB_1_9 extends VerissimoAutofix {

	// ----------------------------------------------
	// Public methods
	// ----------------------------------------------

	public Autofix_SVTB_1_9(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}


	// ----------------------------------------------
	// VerissimoAutofix implementation
	// ----------------------------------------------

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		try{
			// iterate through hits
			for (int i = 0; i < hits.size(); i++) {
				OVMComplianceCheckHit hit = hits.get(i);

				// get autofix info
				VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
				if (autofixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				// The element must be a Boolean that is true when the file uses CRLF.
				Boolean hasCRLF = (Boolean)autofixInfo.getElement();
				
				int offset = document.getLineOffset(hit.getLine()-1) + document.getLineLength(hit.getLine()-1);
				String replacementText = hasCRLF ? "\r\n" : "\n";
							
				addEdit(hit, file, new InsertEditParameters(this, offset, replacementText));
			}
		} catch (BadLocationException e) {
			// One bad position logs the error and ends processing of the rest of the hits.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
