/*
 * Breaks a line by inserting a line delimiter and the hit line's indentation at an issue's offset.
 * Each hit needs SVTBIssues as both its element and its parent element. A hit whose two issues
 * share the same non-null ReparseInfo is refused with a message naming the macro. A
 * BadLocationException is caught per hit, logged and recorded as UNFIXABLE, and the loop then goes
 * on with the next hit.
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
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_1_4_1 extends VerissimoAutofix {

	public Autofix_SVTB_1_4_1(OVMComplianceCheck linterCheck, List<OVMComplianceCheckHit> hits) {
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
				try {
					VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();
					if (fixInfo == null) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					Object object = fixInfo.getElement();
					Object object2 = fixInfo.getParentElement();

					if (!(object instanceof SVTBIssues) || !(object2 instanceof SVTBIssues)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}

					SVTBIssues parsedlinterIssue = (SVTBIssues) object;
					SVTBIssues parsedlinterIssue2 = (SVTBIssues) object2;

					ReparseInfo reparseInfo = parsedlinterIssue.getReparseInfo();
					ReparseInfo reparseInfo2 = parsedlinterIssue2.getReparseInfo();
					// Equal, non-null ReparseInfo on both issues ties them to the same macro
					// reparse, and such hits get no edit. Two null values fail the null check and
					// fall through to the edit.
					if (reparseInfo != null && reparseInfo.equals(reparseInfo2)) {
						VerissimoAutofixError unfixableError = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
						String errorMsg = "it is defined in macro '" + reparseInfo.getLastReparseMacroName() + "'";
						unfixableError.setMessage(errorMsg);
						addError(unfixableError);
						continue;
					}
					// Hit lines are 1-based, while getLineOffset counts from 0.
					int lineOffset = document.getLineOffset(hit.getLine() - 1);
					String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(lineOffset, document);
					// The delimiter of the document's first line is reused, so the inserted break
					// matches the line ending already in use.
					String lineDelimiter = document.getLineDelimiter(0);
					// The inserted text is built from that delimiter and the indent, and is placed
					// at the issue's own offset rather than at the start of the hit line.
					InsertEditParameters insertParams = new InsertEditParameters(Autofix_SVTB_1_4_1.this, parsedlinterIssue.getOffset(), lineDelimiter, "", indent);
					addEdit(hit, file, insertParams);
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				}
			}
		}
	}
}
