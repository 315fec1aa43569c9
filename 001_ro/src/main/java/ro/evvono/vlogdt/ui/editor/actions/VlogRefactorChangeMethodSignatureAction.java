/*
 * Supplies the change-method-signature variant of the rename refactor action by overriding its
 * hooks, so the inherited flow runs with signature-specific pieces. getRefactorinfo turns the
 * editor offset into a function scope and returns null whenever the resource, project, reflection
 * project or scope cannot be found. isValidElementForRefactoringOperation accepts only elements
 * whose signature the utility says can change. The delegate, wizard page and wizard title are
 * replaced with signature-specific ones.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameWizard;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtils;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureDelegate;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureWizardPage;

/**
 * Refactor Change Method Signature action.
 */
public class VlogRefactorChangeMethodSignatureAction extends VlogRenameRefactorAction {

	public VlogRefactorChangeMethodSignatureAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
		super(bundle, prefix, editor);
	}
	
	@Override
	protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo) {
		return new VlogRefactorChangeMethodSignatureDelegate(refactorInfo, true);
	}
	
	@Override
	public boolean isValidElementForRefactoringOperation(DVTRenameRefactorInfo refactorInfo) {
		// The flag true is passed here just as it is to the delegate built in getRefactorDelegate.
		return VlogRefactorChangeMethodSignatureUtils.INSTANCE.canChangeSignature(refactorInfo.getElement(), true);
	}
	
	@Override
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor,
			IDocument document,int offset) {
		// The editor's file is found through the adapter mechanism; an editor with no workspace
		// resource yields null here, so no refactor info is built.
		IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return null;
		}
		IProject project = resouce.getProject();
		if (project == null) {
			return null;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}

		// The element is resolved through the signature utility, which works on the function scope
		// at the offset in the project's reflection model rather than on a plain named element.
		RfWNamedElementAndScope namedElementAndScope = VlogRefactorChangeMethodSignatureUtils.INSTANCE.resolveFunctionScope(
				resouce, textEditor, document, offset, rfProject);
		if (namedElementAndScope == null) {
			return null;
		}
		// Reached only when every lookup above succeeded; the editor travels with the project and
		// the resolved scope.
		return new VlogRefactorChangeMethodSignatureInfo(project, namedElementAndScope,textEditor);
	}
	
	@Override
	public DVTRenamePreferencesPage getPage(
			DVTRenameRefactorInfo refactorInfo) {
		// The page receives the action's dvtEditor field as well as the refactor info.
		return new VlogRefactorChangeMethodSignatureWizardPage("Change Method Signature", refactorInfo,dvtEditor); //$NON-NLS-1$
	}
	
	@Override
	public boolean alreadyAnExistingRefactoringSessionInProgress(DVTRenameWizard wizard) {
		// This always returns false, so no existing session is ever reported; the hook serves only
		// to give the wizard its title.
		wizard.setWindowTitle("Change Method Signature");
		return false;
	}
}
