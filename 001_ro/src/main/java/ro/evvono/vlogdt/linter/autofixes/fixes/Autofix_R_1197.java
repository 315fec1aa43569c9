/*
 * Rewrites the leading whitespace of each flagged line to a given number of spaces. Each hit must
 * carry an Integer payload, which is the target indent width. The hit's line locates the text, and
 * the whitespace from the line start up to the first non-whitespace character is replaced with
 * that many spaces. Otherwise the hit is recorded as unfixable.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;

public class Autofix_R_1197 extends VerissimoAutofix {

	public Autofix_R_1197(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {

		if (hits == null || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {

			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
			if (info == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			Object payload = info.getElement();
			// Only an Integer payload can be used; any other payload would fail the
			// Integer cast further down.
			if (!(payload instanceof Integer)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			// -1 marks a failed line lookup; the exception is only logged, so the check below
			// turns it into an unfixable error.
			int lineStart = -1;
			try {
				lineStart = document.getLineOffset(hit.getLine() - 1);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			if (lineStart == -1) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			int indent = (Integer) info.getElement();
			int startOfTextToBeReplaced = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document,
					lineStart);
			// The replaced length covers only the leading whitespace: for a line "\t\tx = 1;" with
			// an indent of 4, the two tabs are replaced by four spaces.
			int lengthOfTextToBeReplaced = startOfTextToBeReplaced - lineStart;

			addEdit(hit, file,
					new ReplaceEditParameters(this, lineStart, lengthOfTextToBeReplaced, StringUtils.repeat(" ", indent)));

		}

	}

}
