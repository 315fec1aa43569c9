package ro.evvono.vhdldt.ui.editor;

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
 * Runs spell checking for the editor and reports problems as annotations in the viewer's
 * annotation model.
 */
public class VhdlReconcilingStrategy implements IReconcilingStrategy,
		IReconcilingStrategyExtension {

	/** The text content type */
	private static final IContentType TEXT_CONTENT_TYPE = Platform
			.getContentTypeManager().getContentType(
					"org.eclipse.core.runtime.text"); //$NON-NLS-1$

	/** The source viewer */
	private ISourceViewer fViewer;
	/** The document being reconciled */
	private IDocument fDocument;
	/** The progress monitor */
	private IProgressMonitor fProgressMonitor;
	/**
	 * The spelling service
	 */
	private SpellingService fSpellingService;
	/**
	 * The spelling problem collector, or <code>null</code>
	 */
	private ISpellingProblemCollector fSpellingProblemCollector;
	/** The spelling context */
	private SpellingContext fSpellingContext;

	/**
	 * Creates a new comment reconciling strategy for the given source viewer.
	 * 
	 * @param viewer
	 *            the source viewer
	 * @param spellingService
	 *            the spelling service
	 */
	public VhdlReconcilingStrategy(ISourceViewer viewer,
			SpellingService spellingService) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(spellingService);

		fViewer = viewer;
		fSpellingService = spellingService;

		fSpellingContext = new SpellingContext();
		// Spelling is checked with the plain text content type unless a subclass overrides
		// getContentType.
		fSpellingContext.setContentType(getContentType());
	}

	public void initialReconcile() {
		// setDocument must be called first, because the whole document length is read here.
		reconcile(new Region(0, fDocument.getLength()));
	}

	// dirty region not used
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// The dirty region is ignored, and only the sub-region is passed on.
		reconcile(subRegion);
	}

	public void reconcile(IRegion region) {
		// Nothing is checked without an annotation model or a collector; the collector is null
		// when no model existed at the time setDocument was called.
		if (getAnnotationModel() == null || fSpellingProblemCollector == null)
			return;

		// The region argument is not used: each call checks the entire document.
		fSpellingService.check(fDocument, fSpellingContext,
				fSpellingProblemCollector, fProgressMonitor);
	}

	/**
	 * Returns the content type that this comment reconciler manages.
	 * <p>
	 * Default implementation returns the "org.eclipse.core.runtime.text"
	 * content type.
	 * </p>
	 * 
	 * @return the content type managed by this comment reconciler
	 */
	protected IContentType getContentType() {
		return TEXT_CONTENT_TYPE;
	}

	/**
	 * Returns the document this reconciler is working on.
	 * 
	 * @return the document this reconciler is working on
	 */
	protected final IDocument getDocument() {
		return fDocument;
	}

	public void setDocument(IDocument document) {
		fDocument = document;
		// The collector is rebuilt for each document and is bound to the annotation model that
		// exists at this moment.
		fSpellingProblemCollector = createSpellingProblemCollector();
	}

	/**
	 * Creates the spell problem collector which collects the spell syntax
	 * errors. This collector is passed to the spelling service when the
	 * document is reconciled.
	 * 
	 * @return the spell problem collector, or <code>null</code> if none can be
	 *         created (i.e. there is no annotation model).
	 */
	protected ISpellingProblemCollector createSpellingProblemCollector() {
		IAnnotationModel model = getAnnotationModel();
		if (model == null)
			return null;

		return new DVTSpellingProblemCollector(model);
	}

	/*
	 * @seeorg.eclipse.jface.text.reconciler.IReconcilingStrategyExtension#
	 * setProgressMonitor
	 * (org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void setProgressMonitor(IProgressMonitor monitor) {
		fProgressMonitor = monitor;
	}

	/**
	 * Returns the annotation model of the source viewer. Returns
	 * <code>null</code> if there is no such model.
	 * 
	 * @return the annotation model of the source viewer or <code>null</code>.
	 */
	protected IAnnotationModel getAnnotationModel() {
		return fViewer.getAnnotationModel();
	}

}
