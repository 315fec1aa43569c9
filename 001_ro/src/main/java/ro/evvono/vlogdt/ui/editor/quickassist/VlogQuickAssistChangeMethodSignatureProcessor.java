/*
 * Offers a change-method-signature quick assist for the function enclosing the cursor.
 * checkContext resolves that function's scope element and stores it, and it accepts only when the
 * element can be refactored and its signature can be changed. createProposals then wraps the
 * stored element in one proposal, so it relies on checkContext having returned true first.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.RenameUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtils;

public class VlogQuickAssistChangeMethodSignatureProcessor extends VlogAbstractQuickAssistProcessor {

	/**
	 * Set by checkContext and read by createProposals; it is null until a scope has been resolved.
	 */
	private RfWNamedElementAndScope scopeElement;
	
	public VlogQuickAssistChangeMethodSignatureProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		// Any exception from the base checks is logged and turned into false, so a failure hides
		// the quick assist instead of propagating.
		try {
			if (!super.checkPreconditions()) {
				return false;
			}

			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	@Override
	public boolean checkContext() {
		// Editors without an IResource adapter, for example for files outside the workspace, get
		// no proposal.
		IResource resource = editor.getAdapter(IResource.class);
		if (resource == null) {
			return false;
		}
		
		// Looks up the function scope at the cursor offset in the editor's document; a null result
		// means the cursor is not in a suitable function.
		scopeElement = VlogRefactorChangeMethodSignatureUtils.INSTANCE.resolveFunctionScope(resource, editor, document, offset, rfProject);
		if (scopeElement == null) {
			return false;
		}
		
		//check if the element is refactorable
		if (!RenameUtils.INSTANCE.checkElementRefactorable(scopeElement.getIRfNamedElement(), project, false, "", "")) {
			return false;
		}	
		
		//check if the change signature preconditions are valid for a function
		return VlogRefactorChangeMethodSignatureUtils.INSTANCE.canChangeSignature(scopeElement.getRfNamedElement(), false);
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		List<DVTAbstractQuickAssistProposal> proposals = new ArrayList<DVTAbstractQuickAssistProposal>();
		
		// Always exactly one proposal, built from the element stored by checkContext.
		proposals.add(new QuickAssistChangeMethodSignatureProposal(file, editor, scopeElement));
		
		return proposals;
	}
}
