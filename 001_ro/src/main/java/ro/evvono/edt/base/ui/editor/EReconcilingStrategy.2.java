package ro.evvono.edt.base.ui.editor;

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
 * Reconciling strategy for the spell checking on the code editor.
 */
public class EReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {
	/** The document to act on */
	private IDocument fDocument;
	/** The viewer of the text */
	private ISourceViewer fViewer;
	/** The content type for the document partitions */
	private static final IContentType TEXT_CONTENT_TYPE= Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text");
	/** The editors progress monitor */
	private IProgressMonitor fProgressMonitor;
	/** The spell service to check */
	private SpellingService fSpellingService;
	/** The spell problem collector */
	private ISpellingProblemCollector fSpellingProblemCollector;
	/** The context of a spell check invocation */
	private SpellingContext fSpellingContext;


	/**
	 * Creates a new spelling reconciling strategy
	 * 
	 * @param viewer the viewer to connect to
	 * @param spellingService the corresponding spelling service
	 */
	public EReconcilingStrategy(final ISourceViewer viewer, SpellingService spellingService) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(spellingService);
		fViewer= viewer;
		fSpellingService= spellingService;
		fSpellingContext= new SpellingContext();
		fSpellingContext.setContentType(getContentType());
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#initialReconcile()
	 */
	public void initialReconcile() {
		// setDocument must be called before this method, because fDocument is used without a null
		// check.
		reconcile(new Region(0, fDocument.getLength()));
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#setProgressMonitor(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void setProgressMonitor(final IProgressMonitor monitor) {
		
		fProgressMonitor= monitor;
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.reconciler.DirtyRegion, org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		reconcile(subRegion);
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(IRegion partition) {
		// With no annotation model there is nowhere to report problems, so no check is run. The
		// collector is null when setDocument ran before a model existed.
		if (getAnnotationModel() == null || fSpellingProblemCollector == null)
			return;
		
		final IProgressMonitor monitor = fProgressMonitor;
		// The whole document is checked, not just the given region; the region argument is
		// ignored.
		fSpellingService.check(fDocument, fSpellingContext, fSpellingProblemCollector, monitor);
		
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#setDocument(org.eclipse.jface.text.IDocument)
	 */
	public void setDocument(IDocument document) {
		fDocument= document;
		// The collector is recreated for each new document, and it is bound to the annotation
		// model that is current at that moment.
		fSpellingProblemCollector= createSpellingProblemCollector();
	}

	protected IContentType getContentType() {
		return TEXT_CONTENT_TYPE;
	}

	/**
	 * Returns the document this reconciling strategy is working on.
	 * 
	 * @return the document this reconciling strategy is working on
	 */
	protected final IDocument getDocument() {
		return fDocument;
	}

	/**
	 * Creates a new spelling problem collector.
	 * 
	 * @return a new spelling problem collector
	 */
	protected ISpellingProblemCollector createSpellingProblemCollector() {
		IAnnotationModel model= getAnnotationModel();
		
		if (model == null)
			return null;

		return new DVTSpellingProblemCollector(model);
	}

	/**
	 * Returns the annotation model the problem collector is connected to.
	 * 
	 * @return the annotation model the problem collector is connected to
	 */
	protected IAnnotationModel getAnnotationModel() {
		return fViewer.getAnnotationModel();
	}

}
