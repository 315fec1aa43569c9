/*
 * Makes each flagged task or function virtual by inserting "virtual" before the task or function
 * keyword of its prototype, or of its implementation when there is no prototype. The edit goes to
 * the file resolved from that definition's parser path, so it may change a file other than the one
 * passed in. Static routines, and declarations produced by a macro, are reported as unfixable.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.parser.ReparseInfo;

public class Autofix_SVTB_7_13 extends VerissimoAutofix {

	public Autofix_SVTB_7_13(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo vt = hit.getAutofixInfo();
				if (vt == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object val = vt.getElement();
				if (!(val instanceof RfFunction)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				// Static routines are reported with an explanatory message instead of being
				// edited.
				if (((RfFunction) val).isObjectStatic()) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("a static function can't be declared virtual");
					addError(error);
					continue;
				}

				String type;

				// The keyword searched for backward below must match the kind of routine.
				if (((RfFunction) val).isTask()) {
					type = "task";
				} else {
					type = "function";
				}

				RfDefElement proto = ((RfFunction) val).getDeclaration();
				if (proto == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}

				// A declaration produced by macro expansion can't be edited; the message names the
				// last macro involved.
				ReparseInfo reparseInfo = proto.getReparseInfo();
				if (reparseInfo != null) {
					String mName = reparseInfo.getLastReparseMacroName();
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("it is defined in macro '" + mName + "'");
					addError(error);
					continue;
				}

				RfDefElement def = ((RfFunction) val).getPrototype();
				int fileOff;
				IFile fToUse;
				// The prototype is preferred. Without one, the implementation's start is used, and
				// the file comes from that element's own parser path.
				if (def != null) {
					fileOff = def.getStartOffset();
					fToUse = VerissimoAutofixUtils.getInstance().toFile(getProject(), def.getParserPath());
				} else {
					def = ((RfFunction) val).getImplementation();
					fileOff = def.getStartOffset();
					fToUse = VerissimoAutofixUtils.getInstance().toFile(getProject(), def.getParserPath());
				}
				IDocument docToUse = VerissimoAutofixUtils.getInstance().getDocument(fToUse);
				// Searches backward from the definition's start toward offset 0 for the keyword,
				// so the insertion point lands on "task" or "function".
				fileOff = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(docToUse, type, 0, fileOff, false);

				// The edit targets fToUse, not file, and the " " argument keeps "virtual" separate
				// from the keyword that follows.
				addEdit(hit, fToUse, new InsertEditParameters(this, fileOff, "virtual", "", " "));

			}
		}
	}
}
