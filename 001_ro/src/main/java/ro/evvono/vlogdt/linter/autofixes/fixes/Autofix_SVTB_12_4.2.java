/*
 * Appends '()' to each identifier reported by a hit, right after its name at the occurrence
 * offset. Hits without an RfHid as primary info are unfixable, and so are identifiers that have
 * reparse info. For those, the message names the macro and says whether the macro file's path is
 * registered as a macro argument or the identifier is defined in that macro.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public class Autofix_SVTB_12_4 extends VerissimoAutofix {

	public Autofix_SVTB_12_4(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile document, IDocument editor) {
		if (hits == null || hits.isEmpty()) {
			return;
		}

		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			if (!(additionalInfo.getPrimaryInfo() instanceof RfHid)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			RfHid hid = (RfHid) additionalInfo.getPrimaryInfo();
			String hidName = hid.getName();
			IReparseInfo reparseInfo = hid.getReparseInfo();
			if (reparseInfo != null) {
				// The path is normalized before the check's macro registry is queried with it.
				String macroFilePath = LintUtils.normalizePath(reparseInfo.getLastReparseMacroFile().path);
				VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				if (hit.getCheck().getMacroRegistry().isMacroArgument(macroFilePath)) {
					err.setMessage("it is used as macro argument for'" + reparseInfo.getLastReparseMacroName() + "'");
				} else {
					err.setMessage("it is defined in macro '" + reparseInfo.getLastReparseMacroName() + "'");
				}
				addError(err);
				// Continue: a hit that comes from a macro is skipped, and the remaining hits
				// in the list are still handled.
				continue;
			}
			// Example: an occurrence at offset 50 named 'get' gives an insertion at 53, so 'get'
			// becomes 'get()'.
			int hidNameEnd = hid.getOccurrence().getOffset() + hidName.length();

			addEdit(hit, document, new InsertEditParameters(this, hidNameEnd, "()"));
		}
	}
}
