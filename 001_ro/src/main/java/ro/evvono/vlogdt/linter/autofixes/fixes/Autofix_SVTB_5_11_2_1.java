/*
 * Rewrites each flagged $cast call so that its result goes to a new local variable. For each hit
 * it declares an int variable, named from "cast_result", after the first ';' that follows the
 * start of the nearest scope that is not an action block. It then puts an assignment to that
 * variable in front of the call. When the hit's pair marks the call as wrapped in void'(...), the
 * text of that wrapper is deleted. Hits without the expected model objects, or hits that come from
 * a macro expansion, are reported as unfixable.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public class Autofix_SVTB_5_11_2_1 extends VerissimoAutofix {

	/**
	 * Name counters per scope, shared by all hits handled by this autofix instance, so
	 * getNewVariableNameInScope can give a second cast in the same scope a name different from the
	 * first.
	 */
	Map<RfNamedElement, Map<String, Integer>> nameCounters = new HashMap<>();

	public Autofix_SVTB_5_11_2_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument doc) {
		if (hits != null && !hits.isEmpty()) {
			for (OVMComplianceCheckHit hit : hits) {
				int fileOff;
				VerissimoAutofixAdditionalInfo vt = hit.getAutofixInfo();
				if (vt == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if (!(vt.getElement() instanceof RfHid)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				RfHid hid = (RfHid) vt.getElement();
				if (hid.getReparseInfo() != null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("$cast is used in macro '" + hid.getReparseInfo().getLastReparseMacroName() + "'");
					addError(error);
					continue;
				}
				if (!(vt.getParentElement() instanceof DVTPair)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				DVTPair pair = (DVTPair) vt.getParentElement();
				// The pair holds the scope as its key and, as its value, whether the call sits
				// inside void'(...). The value is unboxed, so it must be a non-null Boolean.
				boolean needsVoid = (boolean) (Boolean) pair.getValue();
				RfNamedElement scope = (RfNamedElement) pair.getKey();
				// The declaration is not placed inside an action block, so the walk climbs to the
				// first enclosing scope that is not an RfActionBlock.
				while (scope instanceof RfActionBlock) {
					scope = scope.getEnclosingScope();
				}
				// For a function, the search for the declaration point starts at its
				// implementation rather than at the scope's own start offset.
				if (scope instanceof RfFunction) {
					fileOff = ((RfFunction) scope).getImplementation().getStartOffset();
				} else {
					fileOff = scope.getStartOffset();
				}

				fileOff = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", fileOff, doc.getLength(), true);
				// The new declaration is indented one tab deeper than the line on which the scope
				// starts.
				String scopePrefix = DVTDocumentUtils.getLineIndent(scope.getStartOffset(), doc) + "\t";
				String newVarName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope("cast_result", scope, nameCounters);

				//generate new variable
				addEdit(hit, file, new InsertEditParameters(this, fileOff, "int " + newVarName + ";", scopePrefix, "\n"));

				// Inserted at the call's own offset, so a call written as $cast(a, b) becomes
				// newVarName = $cast(a, b).
				addEdit(hit, file, new InsertEditParameters(this, hid.getOffset(), newVarName + " = "));

				if (needsVoid) {
					// Deletes everything from the nearest void' before the call up to the call's
					// offset, that is, the keyword and whatever separates it from the call.
					int s = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "void'", 0, hid.getOffset(), false);
					addEdit(hit, file, new DeleteEditParameters(this, s, hid.getOffset() - s));

					// The wrapper's closing parenthesis is taken to be the last ')' before the
					// statement's ';', and e - s - 1 characters are deleted starting from it.
					int e = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", s, doc.getLength(), false);

					s = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, ")", 0, e, false);
					addEdit(hit, file, new DeleteEditParameters(this, s, e - s - 1));
				}

			}
		}
	}
}
