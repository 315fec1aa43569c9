/*
 * Builds the hyperlink used to jump to an assignment of the element under an editor offset. It
 * first needs the reflection project of the Eclipse project. It then reuses the hyperlink found at
 * that offset through VhdlEditorActionsUtils. The element and region of that hyperlink are handed
 * to RfHyperlinkUtils.createFieldHyperlink. A missing project, hyperlink, element or region ends
 * the chain with null.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.BaseJumpToAssignmentActionHandler;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfHyperlinkUtils;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public abstract class JumpToAssignmentActionHandlerCommon extends
    BaseJumpToAssignmentActionHandler {

  /**
   * Builds the hyperlink to be used by the hyperlink mechanism.
   */
  @Override
  public IHyperlink createHyperlinkAtOffset(IProject project, DVTEditor editor,
      IFile file, IDocument doc, int offset) {
    // Without a reflection model for the project there is nothing to resolve, so no hyperlink is
    // offered.
    RfProject rfProject = RfManager.getInstance().getRfProject(project);
    if (rfProject == null) {
      return null;
    }
    
    // The hyperlink at the given offset is used as base for the new one.
    RfNamedElementActionHyperlink initialHyperlink = VhdlEditorActionsUtils.getInstance().findHyperlink(
        editor, offset);
    if (initialHyperlink == null) {
      return null;
    }
    
    // The named element is taken from the existing hyperlink rather than being looked up again at
    // the offset.
    IRfNamedElement namedElement = initialHyperlink.getElement();

    if (namedElement == null) {
      return null;
    }
    
    IRegion region = initialHyperlink.getHyperlinkRegion();
    if (region == null) {
      return null;
    }
    
    // The position passed on is one character past the region start, capped at the last document
    // index. For example, a region at offset 10 in a 200 character document gives 11, and a region
    // at offset 199 gives min(200, 199) = 199.
    return RfHyperlinkUtils.createFieldHyperlink(initialHyperlink,
        Math.min(region.getOffset() + 1, doc.getLength() - 1), file, editor,
        rfProject, namedElement);
  }
}
