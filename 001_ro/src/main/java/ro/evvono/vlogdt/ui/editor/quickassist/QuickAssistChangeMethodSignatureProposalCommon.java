/*
 * Shared base for the change-signature proposals. The constructor records whether the element is a
 * task, and that one flag picks both the proposal label and the outline image, task or function.
 * The change is limited to the proposal's own file, and buildChange adds no edits of its own.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Common base for quick assists that change the signature of functions and tasks.
 *
 *
 */
public abstract class QuickAssistChangeMethodSignatureProposalCommon extends DVTAbstractQuickAssistProposal {

  private boolean isTask;

  protected QuickAssistChangeMethodSignatureProposalCommon(IFile file, DVTEditor editor, RfNamedElement element) {
    this.file = file;
    this.editor = editor;

    // The element must be an RfFunction; any other type makes this cast throw ClassCastException.
    this.isTask = ((RfFunction)element).isTask();
  }

  /**
   * Returns the name of this proposal.
   */
  @Override
  protected String computeDisplayString() throws Exception {
    // Gives the same task or function label as getProposalName.
    return getProposalName();
  }

  /**
   * Returns the display name.
   *
   * @return display name
   */
  @Override
  protected String getProposalName() {
    return isTask ? "Change task signature" : "Change function signature";
  }

  @Override
  protected void buildChange(IDocument document) throws Exception {

  }

  @Override
  protected IFile[] computeFiles() throws Exception {
    // Only the file given at construction is reported as affected.
    return new IFile[] { file };
  }

  /*
   * Utils
   */
  @Override
  public Image getImage() {
    return isTask ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK) : DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
  }
}
