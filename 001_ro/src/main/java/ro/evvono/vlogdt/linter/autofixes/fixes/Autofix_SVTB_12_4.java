/*
 * For each hit whose element is an RfHid, inserts "()" directly after the identifier's name at its
 * occurrence. Hits without info or with another element type are reported UNFIXABLE. Identifiers
 * that come from a macro reparse get no edit and are reported UNFIXABLE, with a detail that
 * depends on whether the macro's file belongs to the project.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * fix for disallow hierarchical names without parentheses.
 */
public class Autofix_SVTB_12_4 extends VerissimoAutofix {

	public Autofix_SVTB_12_4(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
			if (autofixInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			if (!(autofixInfo.getElement() instanceof RfHid)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			RfHid hid = (RfHid) autofixInfo.getElement();
			String functionName = hid.getName();
			IReparseInfo reparseInfo = hid.getReparseInfo();
			if (reparseInfo != null) {
				// The path of the last reparsed macro is normalized before it is compared with the
				// project's files.
				String macroFile = LintUtils.normalizePath(reparseInfo.getLastReparseMacroFile().path);
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				//check if the project file contains the macroFile
				if (hit.getCheck().getProject().containsFiles(List.of(new ParserPath(macroFile)))) {
					// A macro file inside the project means the identifier was written as a macro
					// argument; otherwise the detail says it comes from the macro's own body.
					error.setDetail(new StringBuilder().append("it is used as macro argument for'")
							.append(reparseInfo.getLastReparseMacroName()).append("'").toString());
				} else {
					error.setDetail(new StringBuilder().append("it is defined in macro '")
							.append(reparseInfo.getLastReparseMacroName()).append("'").toString());
				}
				addError(error);
				// This continue skips only the current hit; the remaining hits are still processed.
				continue;

			}

			// The insertion point relies on the occurrence text starting with the name: name
			// "get_cfg" at offset 100 gives "()" inserted at 107.
			int offset = hid.getOccurrence().getOffset();
			int length = functionName.length();
			int editOffset = offset + length;
			addEdit(hit, file, new InsertEditParameters(this, editOffset, "()"));
		}
	}
}
