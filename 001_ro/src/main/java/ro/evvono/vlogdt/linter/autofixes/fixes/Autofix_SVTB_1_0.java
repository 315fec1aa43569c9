package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;

/**
 * Verissimo Autofix for check SVTB_1_0.
 * 
 * <pre>
 * Problem: Sv code is not correctly formatted.
 * Fix: Replace the whole file content with the formatted content carried by the hit.
 * </pre>
 * 
 */
public class Autofix_SVTB_1_0 extends VerissimoAutofix {
	
	public Autofix_SVTB_1_0(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}
	
	/**
	 * A single replace edit spanning offset 0 to the document length swaps the full text for the
	 * formatted content, keeping the current text as the initial value.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		
		// A null or empty hit list produces no edits and no errors.
		if(hits == null || hits.isEmpty()) {
			return;
		}
		
		// ignore more than one hit per file
		if(hits.size() != 1) {
			return;
		}
		
		// With the size check above, this loop runs exactly once, so at most one edit covers the
		// entire document.
		for(OVMComplianceCheckHit hit : hits) {

			// the hit must carry the formatted content of the file, otherwise it can't be fixed
			VerissimoAutofixAdditionalInfo autofixAdditionalInfo = hit.getAutofixInfo();
			if(autofixAdditionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			Object formattedContent = autofixAdditionalInfo.getElement();
			// The element must be a String holding the whole formatted file; any other type or a
			// null element is reported as unfixable rather than cast.
			if(formattedContent instanceof String == false) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// rewrite the whole content of the file
				addEdit(hit, file, 
						new ReplaceEditParameters(
								this, 0, document.getLength(), document.get(), (String)formattedContent, null));
		}
	}
}
