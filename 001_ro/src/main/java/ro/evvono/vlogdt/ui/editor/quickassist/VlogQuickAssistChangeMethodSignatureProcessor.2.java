/*
 * Offers one change-method-signature proposal when the caret sits on a function scope that can be
 * resolved, renamed and have its signature changed. checkPreconditions defers to the base checks,
 * checkContext resolves the scope and stores it in changeScope, and createProposals hands that
 * scope to the proposal, so createProposals relies on checkContext having returned true first.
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

	private RfWNamedElementAndScope changeScope;

	public VlogQuickAssistChangeMethodSignatureProcessor(ITextViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean checkPreconditions() {
		// An exception from the base checks is logged and treated as a failed precondition instead
		// of propagating to the caller.
		try {
			if (!super.checkPreconditions()) {
				return false;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	@Override
	public boolean checkContext() {
		IResource res = (IResource) editor.getAdapter(IResource.class);
		if (res == null) {
			return false;
		}
		// A null result means no function scope was found at the offset, so no proposal is
		// offered.
		changeScope = VlogRefactorChangeMethodSignatureUtils.INSTANCE.resolveFunctionScope(res, editor, document,
				offset, rfProject);
		if (changeScope == null) {
			return false;
		}

		// check we can change name
		if (!RenameUtils.INSTANCE.canRename(changeScope.getIRfNamedElement(), project, false, "", "")) {
			return false;
		}

		// check the signature can be changed
		return VlogRefactorChangeMethodSignatureUtils.INSTANCE.canChangeSignature(changeScope.getRfNamedElement(),
				false);
	}

	@Override
	public List<DVTAbstractQuickAssistProposal> createProposals() {
		// Always returns a one-element list built from the scope stored by checkContext.
		List<DVTAbstractQuickAssistProposal> ret = new ArrayList();
		QuickAssistChangeMethodSignatureProposal o = new QuickAssistChangeMethodSignatureProposal(file, editor,
				changeScope);
		ret.add(o);

		return ret;
	}

}
