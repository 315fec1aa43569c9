/*
 * Replaces a comment marker on each hit's line with the style configured in the check's
 * "commentStyle" parameter. The info's first value, which must be a String, is the old marker, and
 * its first occurrence in the line's text is replaced. Hits with missing info or a non-String
 * value are reported unfixable.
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

public class Autofix_SVTB_25_10 extends VerissimoAutofix {
	
	/**
	 * Read once in the constructor and used as the replacement text for every hit.
	 */
	private String commentStyle;
	
	public Autofix_SVTB_25_10(OVMComplianceCheck parentCheck, List<OVMComplianceCheckHit> hits) {
		super(parentCheck, hits);
		
		commentStyle = VerissimoAutofixUtils.getInstance().getStringParameter(parentCheck, "commentStyle");
	}
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hitList, IFile file, IDocument doc) {
		// The empty-list return also sits inside the try; a bad location logs the exception and
		// skips all remaining hits.
		try {
			if(hitList == null || hitList.isEmpty()) {
				return;
			}
			
			for(OVMComplianceCheckHit hit : hitList) {
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
				
				if(additionalInfo == null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					
					addError(error);
				} else {
					if((additionalInfo.getFirst() instanceof String) == false) {
						VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
						
						addError(error);
						
						continue;
					}
					
					String oldCommentStyle = (String) additionalInfo.getFirst();
					
					// Hit lines are 1-based, so they are converted before the IDocument lookups.
					int lineOffset = doc.getLineOffset(hit.getLine() - 1);
					int lineLength = doc.getLineLength(hit.getLine() - 1);
					
					String lineText = doc.get(lineOffset, lineLength);
					
					// indexOf finds only the first occurrence. Example: a line at offset 120 with
					// text "  x; // note" and old marker "//" gives index 5, so removeOffset is
					// 125 and 2 characters are replaced.
					int removeOffset = lineOffset + lineText.indexOf(oldCommentStyle);
					
					ReplaceEditParameters editParameters = new ReplaceEditParameters(this, removeOffset,
							oldCommentStyle.length(), commentStyle);
					
					addEdit(hit, file, editParameters);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
