package ro.evvono.vlogdt.ui.editor;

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
 * Reconciling strategy that spell-checks the document.
 * 
 */
public class VlogReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {

    /** Content type of this strategy's document */
    private static final IContentType TEXT_CONTENT_TYPE = Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text");

    /** The source viewer */
    private ISourceViewer fViewer;

    /** The document being reconciled by this strategy */
    private IDocument fDocument;

    /** The progress monitor for this strategy */
    private IProgressMonitor fProgressMonitor;

    /** The spelling service */
    private SpellingService fSpellingService;

    /** The spelling problem collector */
    private ISpellingProblemCollector fSpellingProblemCollector;

    /** The spelling context */
    private SpellingContext fSpellingContext;

    /**
     * Creates a new reconciling strategy.
     * 
     * @param viewer the source viewer on which to operate
     * @param spellingService the spelling service
     */
    public VlogReconcilingStrategy(ISourceViewer viewer, SpellingService spellingService) {
        // Both arguments are required; the document is given later through setDocument.
        Assert.isNotNull(viewer);
        Assert.isNotNull(spellingService);

        fViewer = viewer;

        fSpellingService = spellingService;

        fSpellingContext = new SpellingContext();

        fSpellingContext.setContentType(getContentType());
    }

    /**
     * Performs initial reconciling on this strategy's document by
     * spell-checking the whole document.
     */
    public void initialReconcile() {
        // Needs setDocument first; the spelling check runs on the whole document.
        reconcile(new Region(0, fDocument.getLength()));
    }

    /** {@inheritDoc} */
    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
        reconcile(subRegion);
    }

    /** {@inheritDoc} */
    public void reconcile(IRegion region) {
        // Skips checking when the viewer has no annotation model, or had none when the document
        // was set.
        if (getAnnotationModel() == null || fSpellingProblemCollector == null) return;

        // Checks the whole document whatever region is passed in.
        fSpellingService.check(fDocument, fSpellingContext, fSpellingProblemCollector, fProgressMonitor);
    }

    /**
     * Returns the content type for this strategy.
     * 
     * @return the content type
     */
    protected IContentType getContentType() {
        return TEXT_CONTENT_TYPE;
    }

    /**
     * Returns the document this strategy is operating on.
     *
     * @return the document
     */
    protected final IDocument getDocument() {
        return fDocument;
    }

    /** {@inheritDoc} */
    public void setDocument(IDocument document) {
        fDocument = document;

        // The collector is built when the document is set, so it uses the annotation model present
        // at that time; a model added later is not used until the next setDocument.
        fSpellingProblemCollector = createSpellingProblemCollector();
    }

    /**
     * Creates a new spelling problem collector.
     *
     * @return the new spelling problem collector
     */
    protected ISpellingProblemCollector createSpellingProblemCollector() {

        IAnnotationModel model = getAnnotationModel();
        if (model == null) return null;

        return new DVTSpellingProblemCollector(model);
    }

    /** {@inheritDoc} */
    public final void setProgressMonitor(IProgressMonitor monitor) {
        fProgressMonitor = monitor;
    }

    /**
     * Returns the annotation model of the edited document/element.
     *
     * @return the annotation model
     */
    protected IAnnotationModel getAnnotationModel() {
        return fViewer.getAnnotationModel();
    }
}
