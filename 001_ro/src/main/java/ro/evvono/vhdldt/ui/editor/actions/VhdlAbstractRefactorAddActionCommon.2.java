/*
 * Base for editor actions that add a new declaration to a VHDL entity. resolveTarget walks from
 * the editor to its resource, project, reflection project, file, document and cursor offset, then
 * asks a subclass for the element and scope there. From that scope it climbs enclosing scopes to
 * the nearest RfEntity and keeps it in entity. It fills elementName, typeName and range from a
 * selected port or variable, or else takes the word under the cursor as the name. Any missing link
 * throws a CoreException carrying the cancel status, and reset clears the resolved fields.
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

  /**
   * Input handed to the add wizard, built by createWizardInput.
   */
  protected VhdlRefactorAddWizardInput wizardInput;

  /**
   * Name, type and range proposed for the new declaration; they are filled by resolveTarget.
   */
  protected String elementName;
  protected String typeName;
  protected String range;
  
  /**
   * Entity that will receive the new declaration; after a successful resolveTarget it is always an
   * RfEntity.
   */
  protected RfNamedElement entity;
  
  protected VhdlAbstractRefactorAddActionCommon(ResourceBundle bundle, String property, ITextEditor editor) {
    super(bundle, property, editor);
  }

  /**
   * Sets the default values.
   */
  protected abstract void setDefaults();
  
  /**
   * Creates a new element.
   */
  public abstract void execute();

  /**
   * Resolves the target element for the new refactor.
   */
  protected void resolveTarget() throws CoreException, BadLocationException {
    // get the editor for this action
    ITextEditor localEditor = getTextEditor();
    // Only a DVTEditor exposes getDocument, which is needed further down.
    if (localEditor instanceof DVTEditor == false) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    // get resources for this editor
    IResource resource = localEditor.getAdapter(IResource.class);
    if (resource == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    // get the vhdldt project for this editor
    IProject project = resource.getProject();
    if (project == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    if (rfProject == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    // get the file from the editor input
    IEditorInput input = localEditor.getEditorInput();
    if (input == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
    IFile file = (IFile) input.getAdapter(IFile.class);
    if (file == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    // get the IDocument for this editor
    IDocument doc = ((DVTEditor) localEditor).getDocument();
    if (doc == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    // The offset comes from the subclass, so each action decides which position counts as the
    // cursor.
    int offset = getOffset(localEditor);

    // getting a reference of the selected element
    RfWNamedElementAndScope elementAndScope = findElement(localEditor, rfProject, offset, file, doc);

    if (elementAndScope == null) {
      throw new CoreException(Status.CANCEL_STATUS);
    }

    RfNamedElement element = elementAndScope.getNamedElement();
    IRfScope scope = elementAndScope.getScope();

    // A definition scope wraps its named element, so the climb below starts from that element
    // instead of the wrapper.
    if (scope instanceof RfDefElement) {
      // a definition scope wraps the named element
      entity = ((RfDefElement) scope).getNamedElement();
    } else {
      entity = (RfNamedElement) scope;
    }
    
    // find the entity of the scope
    while (entity != null && entity instanceof RfEntity == false) {
      entity = entity.getEnclosingScope();
    }
    
    // instanceof is false for null as well, so this single check cancels both when no entity was
    // found and when the scope was of another kind.
    if (entity instanceof RfEntity == false) {
      throw new CoreException(Status.CANCEL_STATUS);
    }
    
    
    // The selected element supplies the defaults only when it is a port or variable, and only when
    // it is not the scope itself. These elements are cast to RfAssociatedType to read their type,
    // name and range.
    if (element instanceof RfPort || element instanceof RfVariable) {
      // a port or variable other than the scope itself
      // provides the defaults for the new declaration
      if (!element.equals(scope)) {
        typeName = ((RfAssociatedType) element).getAssociatedTypeName();
        elementName = ((RfAssociatedType) element).getName();
        range = ((RfAssociatedType) element).getRange();
        // The word lookup below is skipped, so the selected element's name is kept.
        return;
      }
    }

    // When no port or variable was selected, the word under the cursor may supply the name.
    IRegion region = VhdlWordFinder.getInstance().findRegion(doc, offset);
    if (region != null) {
      String possibleElementName = doc.get(region.getOffset(), region.getLength()).trim();
      
      if (possibleElementName != null) {
        // The word is used only if it is not blank and differs from the entity's own name. With
        // the cursor on the entity name, the name set beforehand stays unchanged.
        if (!possibleElementName.equals(entity.getName())
            && !possibleElementName.trim().isEmpty()) {
          elementName = possibleElementName;
        }
      }
    }
  }
  
  /**
   * Gets the offset of the cursor in the editor.
   */
  protected abstract int getOffset(ITextEditor editor);
  
  protected abstract RfWNamedElementAndScope findElement(ITextEditor editor, RfProject rfProject, int offset, IFile file, IDocument doc);
  
  /**
   * Clears the resolved values so that a later resolution starts empty.
   */
  protected void reset() {
    elementName = null;
    typeName = null;
    range = null;
    entity = null;
  }

  /**
   * Creates the input for the add wizard.
   */
  protected abstract VhdlRefactorAddWizardInput createWizardInput();
}
