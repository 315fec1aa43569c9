/*
 * Common base for editor actions that add something to a VHDL entity. resolveTarget checks the
 * editor, project, file and document, asks the subclass for the caret offset and the scope there,
 * and walks outwards to the enclosing RfEntity. It then fills elementName, associatedTypeName and
 * range from a port or variable at the caret, or only elementName from the word there. Each
 * missing piece aborts with a CoreException carrying Status.CANCEL_STATUS.
 */
package ro.evvono.vhdldt.ui.editor.actions;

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

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public abstract class VhdlAbstractRefactorAddActionCommon extends TextEditorAction {
	protected VhdlRefactorAddWizardInput wi;
	protected String elementName;
	protected String associatedTypeName;
	protected String range;
	/**
	 * Holds the enclosing RfEntity after resolveTarget succeeds; it is typed as RfNamedElement
	 * because the walk up the enclosing scopes passes through other kinds.
	 */
	protected RfNamedElement entity;
	
	protected VhdlAbstractRefactorAddActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);

	}
	
	protected void resolveTarget() throws CoreException, BadLocationException {
		ITextEditor editor = getTextEditor();
		
		if (!(editor instanceof DVTEditor)) { throw new CoreException(Status.CANCEL_STATUS); }
		
		IResource re = editor.getAdapter(IResource.class);
		if (re == null) { throw new CoreException(Status.CANCEL_STATUS); }
		
		IProject pr = re.getProject();
		if (pr == null) { throw new CoreException(Status.CANCEL_STATUS); }
		
		RfProject rfProject = RfManager.getInstance().getRfProject(pr);
		if (rfProject == null) { throw new CoreException(Status.CANCEL_STATUS); }
		
		IEditorInput edInput = editor.getEditorInput();
		if (edInput == null) { throw new CoreException(Status.CANCEL_STATUS); }
		
		IFile file = edInput.getAdapter(IFile.class);
		if (file == null) { throw new CoreException(Status.CANCEL_STATUS); }

		IDocument document = ((DVTEditor) editor).getDocument();
		if (document == null) { throw new CoreException(Status.CANCEL_STATUS); }
		
		int cursor = this.getCaretOffset(editor);
		RfWNamedElementAndScope result = this.findScope(editor, rfProject, cursor, file, document);
		
		if (result == null) { throw new CoreException(Status.CANCEL_STATUS); }
		
		RfNamedElement element = result.getNamedElement();
		IRfScope scope = result.getScope();
		
		// A definition scope is replaced by its named element; any other scope must itself be an
		// RfNamedElement, or the cast throws ClassCastException.
		if (scope instanceof RfDefElement) {
			entity = ((RfDefElement)(scope)).getNamedElement();
		} else {
			entity = (RfNamedElement)(scope);
		}
		
		while (entity != null && !(entity instanceof RfEntity)) {entity = entity.getEnclosingScope();};
		// The walk stops at the first RfEntity; if a null enclosing scope comes first, the action
		// is cancelled.
		if (!(entity instanceof RfEntity)) { throw new CoreException(Status.CANCEL_STATUS); }

		// A port or variable that is not the scope itself supplies its name, type name and range
		// through RfAssociatedType.
		if ((element instanceof RfPort || element instanceof RfVariable) && !element.equals(scope)) {
			associatedTypeName = ((RfAssociatedType) element).getAssociatedTypeName();
			elementName = ((RfAssociatedType) element).getName();
			range = ((RfAssociatedType) element).getRange();
		} else {
			// Otherwise only elementName is set, from the word at the caret; a blank word or the
			// entity's own name leaves it unchanged, and associatedTypeName and range keep any
			// earlier values.
			IRegion region = VhdlWordFinder.getInstance().findWord(document, cursor);
			if (region != null) {
				String name = document.get(region.getOffset(), region.getLength()).trim();
				if (name != null && !name.equals(entity.getName())) {
					if (!name.trim().isEmpty()) { elementName = name; }
				}
			}
		}
	}
	
	/**
	 * Resets the four fields that resolveTarget fills, so values from an earlier target do not
	 * carry into the next one; wi is not cleared here.
	 */
	protected void clearState() {
		elementName = null;
		associatedTypeName = null;
		range = null;
		entity = null;
	}
	
	protected abstract VhdlRefactorAddWizardInput createWizardInput();
	
	public abstract void perform();
	
	protected abstract void prepare();
	
	protected abstract int getCaretOffset(ITextEditor editor);

	protected abstract RfWNamedElementAndScope findScope(ITextEditor editor, RfProject rfProject, int cursor, IFile file, IDocument document);
}
