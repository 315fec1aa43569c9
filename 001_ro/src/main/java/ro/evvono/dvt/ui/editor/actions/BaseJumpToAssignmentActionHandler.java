/*
 * Runs a jump-to-assignment command against the active editor. execute gathers the editor, its
 * document, the edited workspace file and that file's project, passes them to the subclass's
 * createHyperlink and opens the link that comes back. Each missing piece ends the command quietly,
 * and any exception is logged instead of propagated.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Common class for handle actions when for jump to assignment function.
 */
public abstract class BaseJumpToAssignmentActionHandler extends AbstractHandler {


  /**
   * Always returns null, whether a link was opened, nothing was found or an error was logged.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    try {
      final DVTEditor editor = DVTFileUtils.getInstance().getActiveEditor2();
      if (editor == null) {
        return null;
      }
      if (!(editor instanceof DVTEditor)) {
        return null;
      }
      final DVTEditor vhdlEditor = editor;
      final IDocument document = vhdlEditor.getDocument();
      if (document == null) {
        return null;
      }
      // The cast assumes the editor edits a workspace file; any other input type throws
      // ClassCastException, which the catch below logs.
      final IFile sourceFile = ((FileEditorInput) vhdlEditor.getEditorInput()).getFile();
      if (sourceFile == null) {
        return null;
      }
      final IProject sourceProject = sourceFile.getProject();
      if (sourceProject == null) {
        return null;
      }
      // Subclasses choose the jump target; returning null means there is nothing to jump to, and
      // no message is shown.
      final IHyperlink hyperlink = createHyperlink(sourceProject, vhdlEditor, sourceFile, document);
      if (hyperlink == null) {
        return null;
      }
      hyperlink.open();


    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }

  /**
   * Create a new Hyperlink.
   */
  public abstract IHyperlink createHyperlink(IProject sourceProject, DVTEditor vhdlEditor, IFile sourceFile,
      IDocument document);

  /**
   * Create a new Hyperlink for a given document offset.
   */
  public abstract IHyperlink createHyperlinkAtOffset(IProject sourceProject, DVTEditor vhdlEditor, IFile sourceFile,
      IDocument document, int offset);

}
