/*
 * For each hit whose data is a named element, removes the element's current definition text and
 * inserts a new definition into the enclosing class scope. The spans come from
 * VlogQuickAssistUtil. Constraint declarations use one pair of helpers, and every other
 * declaration uses the function pair. Three edits are queued per hit, in this order: the deletion,
 * an insertion of helper-supplied text at the deleted offset, and the new definition. The new
 * definition goes into the container's own file when it has one. A BadLocationException ends the
 * whole loop.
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

public class Autofix_SVTB_7_1_4 extends VerissimoAutofix {

	public Autofix_SVTB_7_1_4(OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file,
			IDocument doc) {

		try {
			if (hits == null || hits.isEmpty()) {
				return;
			}
			for (OVMComplianceCheckHit hit : hits) {
				//retrieve the additional info
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
				// Hits without additional info, or whose data is not a named element, are recorded
				// as unfixable and skipped.
				if (additionalInfo == null) {
					addError(new VerissimoAutofixError(hit,
							VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if (!(additionalInfo.getData() instanceof RfNamedElement)) {
					addError(new VerissimoAutofixError(hit,
							VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				//retrieve the def 
				RfNamedElement localVariable = (RfNamedElement) additionalInfo.getData();
				RfDefElement localVariabledef = localVariable.getDeclaration();
				//the class into which the definition is inserted
				RfClass container = localVariable.getEnclosingScope(RfClass.class);
				// deleteSpan holds the start offset, the length to delete and the text to put back
				// at that start. insertSpan holds the insertion offset and the definition text.
				Object[] deleteSpan;
				Object[] insertSpan;
				if(localVariabledef instanceof RfConstraintDef){
					deleteSpan = VlogQuickAssistUtil.getConstraintRemovalInfo(doc, null, localVariable);
					insertSpan = VlogQuickAssistUtil.getConstraintInsertionInfo(doc, null, container, localVariable, localVariabledef, false);
				}else{
					// Any declaration that is not a constraint goes through the function helpers,
					// which are told whether the element is a task.
					deleteSpan = VlogQuickAssistUtil.getFunctionRemovalInfo(doc, null, localVariable, localVariabledef, ((RfFunction) localVariable).isTask(), true);
					insertSpan = VlogQuickAssistUtil.getFunctionInsertionInfo(doc, null, container, localVariable, localVariabledef, true, false);
				}
				
				//delete the old one
				DeleteEditParameters parameters = new DeleteEditParameters(this, (Integer)deleteSpan[0], (Integer)deleteSpan[1]);
				addEdit(hit, file, parameters);
				//insert the replacement text at the deleted location
				InsertEditParameters whiteSpaceParams = new InsertEditParameters(this, (Integer)deleteSpan[0], (String)deleteSpan[2]);
				addEdit(hit, file, whiteSpaceParams);
				//insert the new one
				InsertEditParameters insertEditParams = new InsertEditParameters(this, (Integer)insertSpan[0], (String)insertSpan[1]);
				// Defaults to the hit's file. The deletion and the text put back at the deleted
				// offset always go to this file.
				IFile fileInWhichToInsertDef = file;
				//change the file if the container is in another file
				if(container.getDeclaration() != null && container.getDeclaration().getFileAdapter() instanceof IFile){
					fileInWhichToInsertDef = (IFile) container.getDeclaration().getFileAdapter();
				}
				addEdit(hit, fileInWhichToInsertDef, insertEditParams);
			}
		} catch (BadLocationException e) {
			// The exception is caught outside the loop, so after logging it the remaining hits are
			// not processed. Edits added for earlier hits stay queued.
			DVTLogger.INSTANCE.logError(e);
		}

	}

}
