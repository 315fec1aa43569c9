package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextPresentation;

/**
 * Presentation reconciler that computes the presentation of a region on request, through the
 * damagers and repairers set for the partitions of the document, instead of following the
 * changes of a viewer.
 */
public abstract class PresentationReconcilerCommon extends org.eclipse.jface.text.presentation.PresentationReconciler {

	/**
	 * Computes the presentation of the region of the document and hands it to
	 * {@link #onPresentationCreated(TextPresentation)}.
	 *
	 * @return the presentation, or null when the region is not in the document
	 */
	public TextPresentation computePresentation(IRegion region, IDocument document) {
		// the repairers read the document they were given, there is no viewer to give it to them
		setDocumentToRepairers(document);
		// Built through the damagers and repairers of each partition that the region covers.
		TextPresentation presentation = createPresentation(region, document);
		// A null presentation is returned without calling onPresentationCreated, so subclasses
		// only ever receive real presentations.
		if (presentation != null) {
			onPresentationCreated(presentation);
		}
		return presentation;
	}

	/**
	 * Computes the presentation of the partition and keeps it for the document.
	 */
	public abstract void cachePresentation(IRegion partition, IDocument doc);

	/**
	 * Called with each presentation computed.
	 */
	protected abstract void onPresentationCreated(TextPresentation presentation);
}
