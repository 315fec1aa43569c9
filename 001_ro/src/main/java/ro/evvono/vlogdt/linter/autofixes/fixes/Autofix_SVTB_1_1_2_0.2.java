/*
 * Pads indentation up to the next multiple of an indentation unit. Each hit's first info item must
 * be an IndentationIssue from the matching check, giving the current character count, the
 * indentation unit and the offset where spaces go, and any other info is reported unfixable. The
 * missing spaces are queued as a single insert edit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_2_0;

public class Autofix_SVTB_1_1_2_0 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_2_0(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> checkHits, IFile file, IDocument document) {
		if(checkHits != null && !checkHits.isEmpty()) {			
			for(OVMComplianceCheckHit checkHit : checkHits) {
				VerissimoAutofixAdditionalInfo additionalInfo = checkHit.getAdditionalInfo();
				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object obj = additionalInfo.getFirst();
				if(obj instanceof Check_SVTB_1_1_2_0.IndentationIssue) {
					Check_SVTB_1_1_2_0.IndentationIssue issue = (Check_SVTB_1_1_2_0.IndentationIssue) obj;
					if(issue == (Check_SVTB_1_1_2_0.IndentationIssue) obj) {
						int delta = 0;
						int numberOfChars = issue.getNumberOfChars();
						int indentation = issue.getIndentation();
						// Rounds up to the next multiple; e.g. 6 characters with a unit of 4 give
						// 4 - 2 = 2 spaces, while 8 characters give 0 and an empty insert is still
						// queued.
						if(numberOfChars % indentation != 0) {
							delta = indentation - numberOfChars % indentation;
						}
						addEdit(checkHit, file, new InsertEditParameters(this, issue.getOffset(), StringUtils.repeat(" ", delta)));
					}
				}else{
					addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
				}
			}
		}
	}
}
