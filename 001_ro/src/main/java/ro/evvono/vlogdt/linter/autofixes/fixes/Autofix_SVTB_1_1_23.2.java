/*
 * Puts the port list of an interface on its own lines, breaking after the opening parenthesis and
 * before the closing one. Each hit is handled separately by addHitFix, which expects an
 * RfInterface in the hit info and reads its local ports. The first port's line decides whether a
 * line break plus that line's indentation goes in after the '(', and the last port's end line
 * decides whether one goes in before the ')'. Missing info, a wrong info type, an empty port list
 * or a bad document location is reported as an unfixable error.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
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
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfPort;

public class Autofix_SVTB_1_1_23 extends VerissimoAutofix {

	public Autofix_SVTB_1_1_23(OVMComplianceCheck check, List<OVMComplianceCheckHit> checkHits) {
		super(check, checkHits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> checkHits, IFile file, IDocument document) {
		if(checkHits != null && !checkHits.isEmpty()) {
			for(OVMComplianceCheckHit checkHit : checkHits) {
				addHitFix(checkHit, file, document);
			}
		}
	}

	/**
	 * Queues up to two insert edits for one hit; each InsertEditParameters carries the first
	 * line's delimiter, an empty tab string and the indent of the relevant port line, and is added
	 * with the extra flag set to true.
	 */
	private void addHitFix(OVMComplianceCheckHit checkHit, IFile file, IDocument document) {
		try {
			VerissimoAutofixAdditionalInfo additionalInfo = checkHit.getAdditionalInfo();
			if(additionalInfo == null) {
				addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
				return;
			}
			if(!(additionalInfo.getFirst() instanceof RfInterface)) {
				addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
				return;
			}
			RfInterface rfInterface = (RfInterface) additionalInfo.getFirst();
			// get all the signals from the interface and store it in a list
			List<RfPort> rfPorts = new ArrayList<RfPort >(rfInterface.getLocalPorts());
			// An interface with no local ports has nothing to split, so the hit is reported
			// unfixable.
			if(rfPorts == null || rfPorts.isEmpty()) {
				addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
				return;
			}
			// The first line's delimiter is used for every inserted break.
			String lineDelimiter = document.getLineDelimiter(0);
			String tabSpaces = "";
			if(rfPorts != null && !rfPorts.isEmpty()) {
				RfPort beginSignal = rfPorts.get(0);
				int startOffset = beginSignal.getStartOffset();
				int startOffsetLine = beginSignal.getLine();
				int lineOffset = document.getLineOffset(startOffsetLine - 1);
				String lineIndent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(lineOffset, document);
				// Searches backward for '(' from the first port's start toward the position just
				// before its line; the check below treats a result at or after lineOffset as a
				// paren on the port's own line.
				int startOfLineParan = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(document, "(", lineOffset - 1,
						startOffset, false);
				// no new line is needed when the paren is on a previous line
				if(startOfLineParan >= lineOffset) {
					// add a new line in the position of startOfLineParan
					addEdit(checkHit, file, new InsertEditParameters(this, startOfLineParan + 1, lineDelimiter, tabSpaces,
							lineIndent), true);
				}
			}
			if(rfPorts != null && !rfPorts.isEmpty()) {
				RfPort endSignal = rfPorts.get(rfPorts.size() - 1);
				// Offset at the end of the last port, where the forward search for ')' begins.
				int startingEndParanOffset = endSignal.getEndOffset();
				int lineOffsetLength = document.getLineLength(endSignal.getEndLine() - 1);
				int lineOffset = document.getLineOffset(endSignal.getEndLine() - 1);
				String lineIndent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(lineOffset, document);
				// The search for ')' is bounded by the end of the last port's line, and that
				// line's length includes its delimiter.
				int parantCleaningOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, ")",
						startingEndParanOffset, lineOffset + lineOffsetLength, true);
				if(parantCleaningOffset >= lineOffset + lineOffsetLength) {
					// There is nothing between ending paran and new line, so there is no need for a new line
					return;
				} else {
					// add a new line before the ending paran
					addEdit(checkHit, file,
							new InsertEditParameters(this, parantCleaningOffset - 1, lineDelimiter, tabSpaces, lineIndent),
							true);
				}
			}
		} catch(BadLocationException e) {
			// A failed document lookup is logged and the hit reported unfixable; an edit already
			// added for this hit before the failure is not withdrawn.
			DVTLogger.INSTANCE.logError(e);
			addError(new VerissimoAutofixError(checkHit, VerissimoAutofixErrorType.UNFIXABLE));
			return;
		}
	}
}
