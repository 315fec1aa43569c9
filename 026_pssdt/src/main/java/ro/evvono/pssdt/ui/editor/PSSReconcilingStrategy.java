package ro.evvono.pssdt.ui.editor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;
import org.eclipse.ui.texteditor.spelling.SpellingService;

import ro.evvono.dvt.ui.editor.spelling.DVTSpellingProblemCollector;

/**
 * Reconciling strategy for PSS. This runs the spelling service over the
 * document and reports problems to the viewer's annotation model.
 */
public class PSSReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {

  /** The plain text content type. */
  private static final IContentType TEXT_CONTENT_TYPE = Platform.getContentTypeManager().getContentType(
      "org.eclipse.core.runtime.text");

  /** The source viewer */
  private ISourceViewer fViewer;

  /** original document */
  private IDocument fDocument;

  /** The progress monitor. */
  private IProgressMonitor fProgressMonitor;

  /** The spelling service to use. */
  private SpellingService fSpellingService;
  /** The spelling problem collector. */
  private ISpellingProblemCollector fSpellingProblemCollector;
  /** The spelling context to use. */
  private SpellingContext fSpellingContext;

  /**
   * Creates a new PSS reconciling strategy.
   * 
   * @param viewer
   *          the source viewer
   * @param spellingService
   *          the spelling service to use
   */
  public PSSReconcilingStrategy(ISourceViewer viewer, SpellingService spellingService) {
    // Both are required; the spelling context content type is fixed when the strategy is built.
    Assert.isNotNull(viewer);
    Assert.isNotNull(spellingService);

    fViewer = viewer;
    fSpellingService = spellingService;

    fSpellingContext = new SpellingContext();
    fSpellingContext.setContentType(getContentType());

  }

  @Override
  public void initialReconcile() {
    // Needs setDocument to have been called first, or fDocument is null here.
    reconcile(new Region(0, fDocument.getLength()));
  }

  /*
   * @see
   * org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse
   * .jface.text.reconciler.DirtyRegion, org.eclipse.jface.text.IRegion)
   */
  @Override
  public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
    // Only the sub region is passed on, and reconcile(IRegion) checks the whole document anyway.
    reconcile(subRegion);
  }

  /*
   * @see
   * org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse
   * .jface.text.IRegion)
   */
  @Override
  public void reconcile(IRegion region) {
    // there is no point in spell checking if no annotation model
    if (getAnnotationModel() == null || fSpellingProblemCollector == null) {
      return;
    }

    // The region is ignored: each reconcile spell-checks the full document, so cost grows with
    // document size, not edit size.
    fSpellingService.check(fDocument, fSpellingContext, fSpellingProblemCollector, fProgressMonitor);
  }

  /**
   * Subclasses may override this method to declare a different content type.
   * 
   * @return the content type to be checked
   */
  protected IContentType getContentType() {
    return TEXT_CONTENT_TYPE;
  }

  /**
   * Returns a reference to the document on which this strategy currently works.
   * 
   * @return the document on which this strategy works or <code>null</code> if
   *         none
   */
  protected final IDocument getDocument() {
    return fDocument;
  }

  /*
   * @see
   * org.eclipse.jface.text.reconciler.IReconcilingStrategy#setDocument(org.eclipse
   * .jface.text.IDocument)
   */
  @Override
  public void setDocument(IDocument document) {
    fDocument = document;
    // The collector is bound to the annotation model present at this moment.
    fSpellingProblemCollector = createSpellingProblemCollector();
  }

  /**
   * Creates a spelling problem collector for the current annotation model.
   * 
   * @return the spelling problem collector for the current annotation model
   */
  protected ISpellingProblemCollector createSpellingProblemCollector() {
    IAnnotationModel model = getAnnotationModel();
    if (model == null) {
      return null;
    }
    return new DVTSpellingProblemCollector(model);
  }

  /*
   * @see
   * org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#setProgressMonitor
   * (org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public final void setProgressMonitor(IProgressMonitor monitor) {
    fProgressMonitor = monitor;
  }

  /**
   * Returns the annotation model of the viewer.
   * 
   * @return the annotation model of the viewer, or <code>null</code> if there
   *         is none
   */
  protected IAnnotationModel getAnnotationModel() {
    return fViewer.getAnnotationModel();
  }

}
