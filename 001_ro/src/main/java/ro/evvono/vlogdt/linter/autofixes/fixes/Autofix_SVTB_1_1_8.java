/*
 * Deletes one character at an issue's offset together with the whitespace run just before it. Each
 * hit needs an SVTBIssues element; otherwise it is reported as UNFIXABLE. A BadLocationException
 * is caught outside the loop, so it stops processing of every later hit, and those hits get
 * neither an edit nor an error.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_1_1_8 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_8(OVMComplianceCheck linterCheck, List<OVMComplianceCheckHit> hits) {
		super(linterCheck, hits);
	}

	/**
	 * 
	 * @see ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix#applyHits(List<OVMComplianceCheckHit>,
	 *      IFile, IDocument)
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		try {
			if (hits != null && !hits.isEmpty()) {
				for (OVMComplianceCheckHit hit : hits) {
					VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();
					if (fixInfo == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					Object details = fixInfo.getElement();
					if (!(details instanceof SVTBIssues)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					int hitLineOffset = document.getLineOffset(hit.getLine() - 1);

					SVTBIssues issue = (SVTBIssues) details;
					int offset = issue.getOffset();
					int endOffset = offset + 1;
					// The helper searches back from the issue offset for the previous
					// non-whitespace character, with the start of the hit's line passed as its
					// third argument.
					int wsOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(document, offset, hitLineOffset);
					// When the helper lands on a non-whitespace character, that character must
					// survive, so the deletion starts one past it. For 'x  ;' with x at 10 and ';'
					// at 13, the range becomes 11 to 14, which removes the two spaces and the ';'.
					if (!Character.isWhitespace(document.getChar(wsOffset))) {
						wsOffset += 1;
					}
					DeleteEditParameters deleteParams = new DeleteEditParameters(
							Autofix_SVTB_1_1_8.this,
							wsOffset,
							endOffset - wsOffset);
					addEdit(hit, file, deleteParams);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
