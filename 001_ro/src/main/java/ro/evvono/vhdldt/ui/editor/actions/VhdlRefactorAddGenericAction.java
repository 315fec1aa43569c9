/*
 * Action that adds a generic to the target entity. prepare sets its defaults: name new_generic,
 * type integer and an empty range. newProposal wraps this action in an AddGenericProposal. perform
 * builds the refactoring change from the wizard input and the language server's project, then
 * stores it for getChange.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vhdldt.ls.codeActions.AddGenericProposal;
import ro.evvono.vhdldt.ui.refactor.addgeneric.VhdlRefactorAddGenericAlgorithm;
import ro.evvono.vhdldt.ui.refactor.addgeneric.VhdlRefactorAddGenericProcessor;

public class VhdlRefactorAddGenericAction extends VhdlAbstractRefactorAddAction {

  /**
   * Stays null until the first perform succeeds; a failed perform leaves it unchanged.
   */
  Change change;
  
  public VhdlRefactorAddGenericAction(ITextViewer viewer, ResourceBundle bundle, String property, ITextEditor editor) {
    super(bundle, property, editor);
    
    // getCaretOffset reads the viewer range and converts it with this document, so both must be
    // set here.
    this.viewer = viewer;
    this.document = viewer.getDocument();
  }
  
  @Override
  protected void prepare() {
    elementName = "new_generic";
    associatedTypeName = "integer";
    range = "";

  }

  @Override
  public void perform() {
    try {
      // wi must already hold the wizard input, set either by computeProposal or by setWizardInput.
      final VhdlRefactorAddGenericAlgorithm algorithm = new VhdlRefactorAddGenericAlgorithm(
          wi, LSManager.INSTANCE.getIProject());
      change = new VhdlRefactorAddGenericProcessor(algorithm).createChange(new NullProgressMonitor());
    } catch (Exception e) {
      // Failures are logged and not rethrown, so callers see only that getChange returns no new
      // change.
      DVTLogger.INSTANCE.logError(e);
    } finally {
      // reset the elements
      clearState();
    }
  }

  @Override
  protected ICompletionProposal newProposal() {
    // The proposal keeps a reference to this action so that it can reach its change and wizard
    // input later.
    completionProposal = new AddGenericProposal(this);
    return completionProposal;
  }
  
  @Override
  public Change getChange() {
    return change;
  }
}
