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
 * Spell-checking reconciling strategy.
 *
 */
public class EReconcilingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension
{
	/** The text content type */
	private static final IContentType TEXT_CONTENT_TYPE= Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"); //$NON-NLS-1$

	/** The source viewer */
	private ISourceViewer fViewer;
	/** The document */
	private IDocument fDocument;
	/** The progress monitor */
	private IProgressMonitor fProgressMonitor;

	/** The spelling service */
	private SpellingService fSpellingService;
	/** The problem collector */
	private ISpellingProblemCollector fSpellingProblemCollector;
	/** The spelling context */
	private SpellingContext fSpellingContext;

	/**
	 * Creates a new spelling reconciling strategy.
	 *
	 * @param viewer
	 *            the source viewer
	 * @param spellingService
	 *            the spelling service
	 */
	public EReconcilingStrategy(ISourceViewer viewer, SpellingService spellingService)
	{
		// Both are used without later null checks, so they are checked here.
		Assert.isNotNull(viewer);
		Assert.isNotNull(spellingService);

		fViewer= viewer;
		fSpellingService= spellingService;

		fSpellingContext= new SpellingContext();
		// getContentType is called from the constructor, so an override runs before the subclass's
		// own fields are initialized.
		fSpellingContext.setContentType(getContentType());
	}

	/*
	 * @see
	 * org.eclipse.jface.text.reconciler.IReconcilingStrategy#setDocument(org.eclipse.jface.text.IDocument)
	 */
	public void setDocument(IDocument document)
	{
		fDocument= document;
		// The collector is null when the viewer has no annotation model yet, and then reconcile
		// does nothing until setDocument runs again.
		fSpellingProblemCollector= createSpellingProblemCollector();
	}

	/*
	 * @see
	 * org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.reconciler
	 * .DirtyRegion, org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion)
	{
		// The dirty region is ignored.
		reconcile(subRegion);
	}

	/*
	 * @see
	 * org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(org.eclipse.jface.text.IRegion)
	 */
	public void reconcile(IRegion region)
	{
		if (getAnnotationModel() == null || fSpellingProblemCollector == null)
			return;

		// The whole document is checked, whatever region was passed in; fProgressMonitor stays
		// null if setProgressMonitor was never called.
		fSpellingService.check(fDocument, fSpellingContext, fSpellingProblemCollector, fProgressMonitor);
	}

	/**
	 * Returns the content type handled by this reconciling strategy.
	 *
	 * @return the content type of this strategy.
	 */
	protected IContentType getContentType()
	{
		return TEXT_CONTENT_TYPE;
	}

	/**
	 * Returns the document which will be spell checked.
	 *
	 * @return the document
	 */
	protected final IDocument getDocument()
	{
		return fDocument;
	}

	/**
	 * Creates a new spelling problem collector.
	 *
	 * @return the created problem collector
	 */
	protected ISpellingProblemCollector createSpellingProblemCollector()
	{
		final IAnnotationModel model= getAnnotationModel();
		if (model == null)
			return null;

		return new DVTSpellingProblemCollector(model);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#setProgressMonitor(org.eclipse
	 * .core.runtime.IProgressMonitor)
	 */
	public final void setProgressMonitor(IProgressMonitor monitor)
	{
		fProgressMonitor= monitor;
	}

	/**
	 * Returns the annotation model of the source viewer this component works on.
	 *
	 * @return the annotation model of this component's source viewer
	 */
	protected IAnnotationModel getAnnotationModel()
	{
		return fViewer.getAnnotationModel();
	}

	/*
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#initialReconcile()
	 */
	public void initialReconcile() {
		// Needs setDocument to have run first, since fDocument is read without a check.
		reconcile(new Region(0, fDocument.getLength()));
	}
}
