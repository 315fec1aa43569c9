/*
 * For each hit whose element is an RfNamedElement, locates the access keyword of the element's
 * declaration and records a deletion of exactly that keyword's characters. getAccessModifier picks
 * "protected" or "local" from the element's flags. For a declaration written directly in the
 * document, the keyword is searched backward from just before the declaration start. For one
 * produced by a macro reparse, it is searched forward from the macro's real offset. A failed
 * search is reported UNFIXABLE, and a missing macro zone skips the hit without an error.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * [15.5.1] Removes the access modifier (protected or local) from the declaration of the accessed element.
 */
public class Autofix_SVTB_15_5_1 extends VerissimoAutofix {

	/**
	 * These keyword strings are both the text searched for and, through their length, the span
	 * that gets deleted.
	 */
	protected static final String protectedModifier = "protected";
	protected static final String localModifier = "local";

	public Autofix_SVTB_15_5_1(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file,
			IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
			if (autofixInfo == null) {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			Object autofixInfoObj = autofixInfo.getElement();
			if (autofixInfoObj instanceof RfNamedElement) {
				RfNamedElement method = (RfNamedElement) autofixInfoObj;
				RfDefElement declaration = method.getDeclaration();
				// Returns "" when the element is neither protected nor private.
				String token = getAccessModifier(method);
				int startIndex = -1;
				int stopIndex = -1;
				if (declaration.getReparseInfo() == null) {
					// Without reparse info the declaration's offsets refer to this document, so
					// the search runs backward from the character before its start down to offset
					// 0.
					startIndex = declaration.getStartOffset();
					startIndex = VerissimoAutofixEditsUtils.INSTANCE
							.getBackwardOffsetFor(document, token, 0,
									startIndex - 1, false, false);
					// The match offset is the keyword start: "protected" found at 40 gives a
					// deletion of [40, 49).
					stopIndex = startIndex + token.length();
				} else {
					String lastReparseMacroName = declaration
							.getReparseInfo().getLastReparseMacroName();
					VlogMacroZone macroZone = ((RfNamedElement) autofixInfoObj)
							.getMacroZone();
					// Without a macro zone the macro's real position cannot be found, so the hit
					// is dropped and no error is added.
					if (macroZone == null) {
						continue;
					}
					VlogMacroInfo macroInfo = macroZone
							.getMacroInfo(lastReparseMacroName);
					// The forward search runs from the macro's real offset to the end of the
					// document; its result is used as the end of the keyword, and the start is
					// derived by subtracting the keyword length.
					stopIndex = VerissimoAutofixEditsUtils.INSTANCE
							.getForwardOffsetFor(document, token,
									macroInfo.getRealOffset(), document.getLength(), false);
					startIndex = stopIndex - token.length();
				}
				// -1 on either bound means the keyword was not located, so nothing is deleted.
				if (startIndex == -1 || stopIndex == -1) {
					addError(new VerissimoAutofixError(hit,
							VerissimoAutofixErrorType.UNFIXABLE));
				} else {
					addEdit(hit, file, new DeleteEditParameters(this,
							startIndex, stopIndex - startIndex));
				}

			} else {
				addError(new VerissimoAutofixError(hit,
						VerissimoAutofixErrorType.UNFIXABLE));
			}
		}
	}

	/**
	 * Protected takes precedence when both flags are set; private maps to the "local" keyword.
	 */
	protected String getAccessModifier(RfNamedElement object) {
		if (object.isProtected()) {
			return protectedModifier;
		}
		if (object.isPrivate()) {
			return localModifier;
		}
		return "";
	}

}
