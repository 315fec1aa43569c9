/*
 * Swaps a comment's prefix for the comment style set on the check. The prefix text comes from the
 * hit's autofix info and is looked up in the reported line's text. Its first occurrence there is
 * replaced with the style string.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

/**
 *  Replace the comment prefix with the configured comment style
 * 
 */
public class Autofix_SVTB_25_10 extends VerissimoAutofix {
	
	//fields
	private String commentStyle = null;
	
	// ----------------------------------------------
	// Public methods
	// ----------------------------------------------
	
	public Autofix_SVTB_25_10(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
		
		// The style is read once per autofix instance and the same text is used for every hit it
		// fixes.
		commentStyle = VerissimoAutofixUtils.getInstance().getStringParameter(check, "commentStyle");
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
			for (OVMComplianceCheckHit hit : hits) {
				
				// get autofix info
				VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
				if (autofixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				// The element holds the exact prefix text found by the check; anything else cannot
				// be located.
				if (!(autofixInfo.getElement() instanceof String)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				String commentText = (String)autofixInfo.getElement();
				
				// The prefix's index within the line is added to the line's start offset; e.g. a
				// line at offset 40 reading "  // x" with prefix "//" gives 42.
				int commentPrefixIndex = document.getLineOffset(hit.getLine()-1) + 
						document.get(document.getLineOffset(hit.getLine()-1), document.getLineLength(hit.getLine()-1)).indexOf(commentText);
				
				// replace the comment prefix with the configured comment style
				addEdit(hit, file, new ReplaceEditParameters(this, commentPrefixIndex, commentText.length(), commentStyle));
			
			}
		} catch (BadLocationException e) {
			// Because the try encloses the loop, a position error logs and drops all hits not yet
			// processed.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
