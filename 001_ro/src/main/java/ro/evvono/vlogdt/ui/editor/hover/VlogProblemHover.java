package ro.evvono.vlogdt.ui.editor.hover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverAbstract;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixQuickFixProposalsUtils;
import ro.evvono.vlogdt.ui.editor.quickfix.VlogEditorQuickFixProcessor;

/**
 * Problem hover that provides the proposals that fix a problem
 * (quick fixes and linting autofixes).
 */
public class VlogProblemHover extends DVTProblemHoverAbstract {
  public VlogProblemHover(DVTEditor p_textEditor) {
    super(p_textEditor, VlogProblemCategories.systemVerilogCategory);
  }

  /**
   * Returns the quick fix proposals for the given marker annotation.
   * 
   * @param p_fTextViewer
   *          the text viewer
   * @param p_lineOffset
   *          the offset
   * @param p_best
   *          the marker annotation
   * @return the quick fix proposals, never null
   */
  public List<ICompletionProposal> getQuickFixProposals(ITextViewer p_fTextViewer, int p_lineOffset,
      final MarkerAnnotation p_best) {
    try {
      // A new processor is built for each request. The empty list and false are passed straight to
      // getProposalsFromMarker.
      VlogEditorQuickFixProcessor processor = new VlogEditorQuickFixProcessor(fTextEditor);

      IAnnotationModel fill = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);

      final List<ICompletionProposal> proposals =
          processor.getProposalsFromMarker(fill, p_best, p_fTextViewer, p_lineOffset, new ArrayList<>(), false);

      return proposals != null ? proposals : Collections.<ICompletionProposal>emptyList();

    }
    catch (BadLocationException e) {
      // A bad location gives no proposals rather than an error.
      DVTLogger.INSTANCE.logError(e);
    }

    return Collections.<ICompletionProposal>emptyList();
  }

  /**
   * Gets the linting autofix proposal from marker.
   * 
   * @param p_best
   *          the marker annotation
   * @return the autofix proposal as a list, or null if there is none
   */
  public List<ICompletionProposal> getLintingProposalFromMarker(MarkerAnnotation p_best) {
    // Reads the marker behind the annotation. The annotation must not be null.
    ICompletionProposal proposal =
        VerissimoAutofixQuickFixProposalsUtils.INSTANCE.getLintingAutofixProposalFromMarker(p_best.getMarker());

    if (proposal == null) {
      return null;
    }

    /**
     * Return the autofix proposal as a list
     */
    return Arrays.asList(proposal);
  }

  /**
   * Gets the lang specific qa proposals.
   * 
   * @param p_fTextViewer
   *          the text viewer
   * @param p_lineOffset
   *          the offset
   * @return the lang specific qa proposals
   */
  public List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer p_fTextViewer, int p_lineOffset) {
    // Nothing to be provided.
    List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
    // Returns a new, mutable empty list on every call.
    return result;
  }

}
