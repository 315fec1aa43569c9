/*
 * Pads a line's indentation up to the next multiple of a required width by inserting spaces. Each
 * hit must carry a Check_SVTB_1_1_2_0.IndentationIssue, which gives the current space count, the
 * required multiple and the column to insert at. Anything else, or a missing autofix info, is
 * reported as UNFIXABLE.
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

	public Autofix_SVTB_1_1_2_0(OVMComplianceCheck linterCheck, List<OVMComplianceCheckHit> hits) {
		super(linterCheck, hits);
	}

	/**
	 * 
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(List<OVMComplianceCheckHit>,
	 *      IFile, IDocument)
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();
				if (fixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object details = fixInfo.getElement();
				if (details instanceof Check_SVTB_1_1_2_0.IndentationIssue) {
					Check_SVTB_1_1_2_0.IndentationIssue indentationIssue = (Check_SVTB_1_1_2_0.IndentationIssue) details;
					if (indentationIssue == (Check_SVTB_1_1_2_0.IndentationIssue) details) {
						int spaces = indentationIssue.getSpaces();
						int multiple = indentationIssue.getMultiple();
						int needToAdd = 0;
						// Rounds up to the next multiple: 6 spaces with multiple 4 gives 6 % 4 =
						// 2, so 2 spaces are added to reach 8. An already aligned count inserts an
						// empty string, and a multiple of 0 raises ArithmeticException here.
						if (spaces % multiple != 0) {
							needToAdd = multiple - ((spaces) % multiple);
						}
						InsertEditParameters insertParams = new InsertEditParameters(
								Autofix_SVTB_1_1_2_0.this,
								indentationIssue.getColumn(),
								StringUtils.repeat(" ", needToAdd));
						addEdit(hit, file, insertParams);
						continue;
					}
				}
				// Reached only when the element is not an IndentationIssue, since the branch above
				// always ends in continue.
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			}
		}
	}
}
