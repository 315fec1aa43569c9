package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public abstract class VhdlAbstractRefactorAddAction extends
    VhdlAbstractRefactorAddActionCommon {

  /**
   * Holds the last proposal built by newProposal.
   */
  protected ICompletionProposal completionProposal;
  
  /**
   * The viewer of the editor.
   */
  protected ITextViewer viewer;
  
  /**
   * The document of the viewer.
   */
  protected IDocument document;

  protected VhdlAbstractRefactorAddAction(ResourceBundle bundle, String property, ITextEditor editor) {
    super(bundle, property, editor);
  }

  /**
   * Creating the new Add Proposal.
   */
  protected abstract ICompletionProposal newProposal();

  /**
   * Computes the {@link ICompletionProposal} for this action.
   */
  public ICompletionProposal computeProposal() {
    // Order matters: defaults are set first so resolveTarget can overwrite only the values it
    // finds, and the wizard input is built from the final values.
    try {
      
      // Computes the default values.
      prepare();

      // Resolves the target.
      // The entity that will contain the new declaration.
      resolveTarget();
      
      // Creates the wizard's input.
      wi = createWizardInput();
      
      // Creates the new proposal.
      return newProposal();
    } catch (CoreException e) {
      // A CoreException is how resolveTarget reports that no target applies, so it yields no
      // proposal without logging.
      return null;
    } catch (Exception e) {
      // Any other failure is unexpected and is logged before returning no proposal.
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }

  /**
   * Relies on the viewer and document fields being set before this action is used; the
   * language-server range start is converted to a document offset.
   */
  @Override
  protected int getCaretOffset(ITextEditor editor) {
    // the offset is the start of the viewer's range.
    return LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getStart());
  }

  @Override
  protected RfWNamedElementAndScope findScope(ITextEditor editor,
      RfProject rfProject, int offset, IFile file, IDocument doc) {
    return RfUtils.getRfElement(editor, doc, offset);
  }

  public abstract Change getChange();
  
  public VhdlRefactorAddWizardInput getWizardInput() {
    return wi;
  }

  public void setWizardInput(VhdlRefactorAddWizardInput wizardInput) {
    this.wi = wizardInput;
  }
  
  @Override
  protected VhdlRefactorAddWizardInput createWizardInput() {
     // The wizard input always uses "input" and an empty string for those two arguments; the cast
     // assumes resolveTarget has left an entity in place.
     return new VhdlRefactorAddWizardInput((IRfDesignElement) entity, elementName, "input", associatedTypeName, range, "");
  }
}
