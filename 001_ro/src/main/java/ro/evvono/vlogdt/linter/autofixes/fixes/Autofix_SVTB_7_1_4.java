/*
 * Each hit names a method or constraint. For each one, VlogQuickAssistUtil supplies a replacement
 * for the declaration text and an implementation text. The replacement becomes a delete plus an
 * insert at the declaration, and the implementation is inserted into the file that declares the
 * enclosing class.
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
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;

/**
 * Autofix for check SVTB 7.1.4, class {@link Autofix_SVTB_7_1_4}.
 * 
 */
public class Autofix_SVTB_7_1_4 extends VerissimoAutofix {

	/**
	 * Instantiates a new autofix_ SVT b_7_1_4
	 *
	 * @param check                 the check
	 * @param hits the hits
	 */
	public Autofix_SVTB_7_1_4(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		// The try wraps the whole loop, so a BadLocationException from any builder stops the
		// remaining hits, is only logged, and leaves the edits already added for earlier hits in
		// place.
		try {
			if (hits == null || hits.isEmpty()) {
				return;
			}
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo verissimoFixInfo = hit.getAutofixInfo();
				// A hit with no autofix info, or whose element is not a named element, is recorded
				// as UNFIXABLE and skipped so that the other hits still get processed.
				if (verissimoFixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				if (!(verissimoFixInfo.getElement() instanceof RfNamedElement)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				RfNamedElement operator = (RfNamedElement)verissimoFixInfo.getElement();
				
				RfDefElement decl  = operator.getDeclaration();
				// The enclosing class is passed to the body builders and also decides, further
				// down, which file receives the body insert.
				RfClass declClass = operator.getEnclosingScope(RfClass.class);
				
				// method / constraint edit
				Object[] methodEdit = null;
				// body edit
				Object[] bodyEdit = null;
				// Constraint declarations use the constraint builders; every other declaration
				// takes the function branch, which casts the element to RfFunction and so requires
				// it to be one.
				if (decl instanceof RfConstraintDef) {
					methodEdit = VlogQuickAssistUtil.buildConstraintReplacement(document, null, operator);
					bodyEdit = VlogQuickAssistUtil.buildConstraintImplementationEdit(document, null, declClass, operator, decl, false);
				} else {
					methodEdit = VlogQuickAssistUtil.buildFunctionReplacement(document, null, operator, decl, ((RfFunction)operator).isTask(), true);
					bodyEdit = VlogQuickAssistUtil.buildMethodImplementationEdit(document, null, declClass, operator, decl, true, false);
				}
				
				// add method edits
				addEdit(hit, file, new DeleteEditParameters(this, (int)methodEdit[0], (int)methodEdit[1]));
				// The builder array holds offset at [0], length at [1] and text at [2]; delete and
				// insert share offset [0], so with offset 120 and length 30, characters 120 to 149
				// are removed and the new text goes in at 120.
				addEdit(hit, file, new InsertEditParameters(this, (int)methodEdit[0], (String)methodEdit[2]));
				
				// add body edit
				InsertEditParameters bodyInsertEdit = new InsertEditParameters(this, (int)bodyEdit[0], (String)bodyEdit[1]);
				// The body edit defaults to the hit's file and is redirected to the class's
				// declaring file only when that file adapter is an IFile.
				IFile bodyFile = file;
				if (declClass.getDeclaration() != null && declClass.getDeclaration().getFileAdapter() instanceof IFile) {
					bodyFile = (IFile)declClass.getDeclaration().getFileAdapter();
				}
				addEdit(hit, bodyFile, bodyInsertEdit);
			}
		} catch (BadLocationException e) {
			// Only logging happens here; no UNFIXABLE error is recorded for the hit that failed.
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
