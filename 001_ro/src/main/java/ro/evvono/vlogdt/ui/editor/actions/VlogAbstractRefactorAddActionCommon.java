/*
 * Shared base for editor actions that add a declaration to the enclosing module through a
 * refactoring wizard. resolveContext collects the editor, project, file, document and the element
 * at the action's offset. It throws CoreException with CANCEL_STATUS at the first piece that is
 * missing. On success it sets owner and, where it can work them out, elementName, declaration and
 * packedDimensions. These protected fields are left for subclasses, which supply the offset, the
 * element lookup, wizard creation and the execute and finish steps. clearState resets the four
 * fields.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public abstract class VlogAbstractRefactorAddActionCommon extends TextEditorAction {

	protected VlogRefactorAddWizardInput wizardInput;

	/**
	 * Set by resolveContext; they stay null when resolveContext has nothing to derive them from.
	 */
	protected String elementName;
	protected String declaration;
	protected String packedDimensions;

	protected RfNamedElement owner;

	/**
	 * Cannot instantiate an abstract class, so 'protected' rather than 'public'
	 */
	protected VlogAbstractRefactorAddActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	protected abstract void prepareWizard();

	protected abstract VlogRefactorAddWizardInput createWizardInput();

	/**
	 * Get the offset where the action was called
	 */
	protected abstract int getOffset(ITextEditor editor);

	/**
	 * Find the element at the offset in the current document
	 */
	protected abstract RfWNamedElementAndScope findElementAt(ITextEditor dvtEditor,
			RfProject project, int offset, IFile file, IDocument document);

	/**
	 * Each guard cancels instead of returning, so callers must handle CoreException to abort the
	 * action.
	 */
	protected void resolveContext() throws CoreException, BadLocationException {
		ITextEditor dvtEditor = getTextEditor();
		// The editor must be a DVTEditor because the document is later taken through a cast to it.
		if (!(dvtEditor instanceof DVTEditor)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IResource resource = dvtEditor.getAdapter(IResource.class);
		if (resource == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IProject project = resource.getProject();
		if (project == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		RfProject vlogProject = RfManager.getInstance().getVlogProject(project);
		if (vlogProject == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IEditorInput input = dvtEditor.getEditorInput();
		if (input == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IFile file = input.getAdapter(IFile.class);
		if (file == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		IDocument document = ((DVTEditor) dvtEditor).getDocument();
		if (document == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		int offset = getOffset(dvtEditor);
		RfWNamedElementAndScope element = findElementAt(dvtEditor, vlogProject, offset, file, document);
		if (element == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		RfNamedElement namedElement = element.getRfNamedElement();
		// The element's called-from element takes priority as scope; the lexical scope is only a
		// fallback.
		IRfScopeElement scope = element.getCalledFromNamedElement();
		if (scope == null) {
			scope = element.getScope();
		}
		// A definition element is unwrapped to its named element before the walk up to a module.
		if (scope instanceof RfDefElement) {
			owner = ((RfDefElement) scope).getNamedElement();
		} else {
			owner = (RfNamedElement) scope;
		}
		// Walks outward through enclosing scopes until it reaches a module, and cancels on any
		// class, struct, checker, program, interface or covergroup along the way. For example,
		// from a function declared inside a module, the function is skipped and its enclosing
		// module becomes the owner.
		while (owner != null && !(owner instanceof RfModule)) {
			if (isNotTypeScope(owner)) {
				owner = owner.getEnclosingScope();
			} else {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}
		// Cancels when the walk ran out of enclosing scopes without reaching a module.
		if (!(owner instanceof RfModule)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// The field's type text joins net type and type with one space: "wire" and "logic" give
		// "wire logic", only "int" gives "int", and only "wire" gives "wire".
		if (namedElement instanceof RfField && !namedElement.equals(scope)) {
			DataType dt = ((RfField) namedElement).getDataType();
			if (dt != null) {
				String netType = dt.getNetType();
				String type = dt.getType();
				declaration = ((netType == null) ? "" : netType) + //
						((type != null) ? ((netType != null ? " " : "") + type) : "");
				packedDimensions = dt.getPackedDimensionString();
			}
			elementName = ((RfField) namedElement).getName();
		} else {
			// When the element is not a field, the word under the offset becomes the name, unless
			// it equals the owner's name or is blank; elementName then stays unchanged.
			IRegion region = VlogWordFinder.getInstance().findRegion(document, offset);
			if (region != null) {
				String nameString = document.get(region.getOffset(), region.getLength()).trim();
				if (nameString != null) {
					if (!nameString.equals(owner.getName())) {
						if (!nameString.trim().isEmpty()) {
							elementName = nameString;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true for every element except the six listed type-like scopes, which stop the search
	 * for an owning module.
	 */
	private boolean isNotTypeScope(RfNamedElement element) {
		return !(element instanceof RfClass //
				|| element instanceof RfStruct //
				|| element instanceof RfChecker //
				|| element instanceof RfProgram //
				|| element instanceof RfInterface //
		|| element instanceof RfCovergroup);
	}

	protected abstract void openWizard();

	public abstract void execute();

	protected abstract void finishRefactor();
	
	/**
	 * wizardInput is not reset here.
	 */
	protected void clearState() {
		elementName = null;
		declaration = null;
		packedDimensions = null;
		owner = null;
	}
}
