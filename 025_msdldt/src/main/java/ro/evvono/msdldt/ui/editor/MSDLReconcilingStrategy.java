/*
 * Runs spell checking for the editor as its reconciling strategy, reporting problems into the
 * viewer's annotation model through a DVTSpellingProblemCollector. setDocument must run before any
 * reconcile call: it stores the document and builds the collector. reconcile does nothing while
 * the viewer has no annotation model or no collector has been built. Every reconcile path checks
 * the whole document, whatever region it receives, with a spelling context typed as plain text.
 */
package ro.evvono.msdldt.ui.editor;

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

public class MSDLReconcilingStrategy implements IReconcilingStrategy,
		IReconcilingStrategyExtension {
	/**
	 * Plain-text content type from the platform registry, looked up once when the class loads.
	 */
	private static final IContentType TEXT_CONTENT_TYPE;

	static {
		TEXT_CONTENT_TYPE = Platform.getContentTypeManager().getContentType(
				"org.eclipse.core.runtime.text");
	}

	private ISourceViewer fViewer;

	private IDocument fDocument;

	private IProgressMonitor fProgressMonitor;

	private SpellingService fSpellingService;
	private ISpellingProblemCollector fSpellingProblemCollector;
	private SpellingContext fSpellingContext;

	public MSDLReconcilingStrategy(ISourceViewer viewer,
			SpellingService spellingService) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(spellingService);
		fViewer = viewer;
		fSpellingService = spellingService;
		fSpellingContext = new SpellingContext();
		// getContentType is read only here, so a subclass override fixes the type for the life of
		// the strategy.
		fSpellingContext.setContentType(getContentType());
	}

	public void initialReconcile() {
		// Relies on setDocument having set fDocument first.
		reconcile(new Region(0, fDocument.getLength()));
	}

	public void reconcile(DirtyRegion dr, IRegion sr) {
		reconcile(sr);
	}

	public void reconcile(IRegion partition) {
		// The collector is built only in setDocument, so if the model was missing then, no
		// checking happens until setDocument runs again.
		if (getAnnotationModel() == null || fSpellingProblemCollector == null) {
			return;
		}
		// fProgressMonitor is whatever setProgressMonitor last stored, or null if it was never
		// called.
		fSpellingService.check(fDocument, fSpellingContext,
				fSpellingProblemCollector, fProgressMonitor);
	}

	protected IContentType getContentType() {
		return TEXT_CONTENT_TYPE;
	}

	protected final IDocument getDocument() {
		return fDocument;
	}

	public void setDocument(IDocument document) {
		fDocument = document;
		fSpellingProblemCollector = createSpellingProblemCollector();
	}

	protected ISpellingProblemCollector createSpellingProblemCollector() {
		IAnnotationModel model = getAnnotationModel();
		if (model == null)
			return null;
		return new DVTSpellingProblemCollector(model);
	}

	public final void setProgressMonitor(IProgressMonitor monitor) {
		fProgressMonitor = monitor;
	}

	/**
	 * Returns the annotation model of the editor being reconciled.
	 * 
	 * @return the annotation model of the editor being reconciled
	 */
	protected IAnnotationModel getAnnotationModel() {
		return fViewer.getAnnotationModel();
	}
}
