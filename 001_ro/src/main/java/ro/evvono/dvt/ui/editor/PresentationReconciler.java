/*
 * Presentation reconciler that is never installed on a viewer. It computes the text presentation
 * of a partition and caches the style ranges in the semantic highlight manager, keyed by the
 * document's file path.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.highlight.SemanticHighlightManager;

@SuppressWarnings("restriction")
public class PresentationReconciler extends PresentationReconcilerCommon {

	public PresentationReconciler() {
		
	}
	
	@Override
	public void install(ITextViewer viewer) {
		// not attached to a viewer; presentations are only computed and cached
	}

	@Override
	public void uninstall() {
	}
	
	@Override
	public void cachePresentation(IRegion partition, IDocument doc) {
		// A null or empty partition leaves the cache untouched.
		if (partition != null && partition.getLength() > 0) {
			// Only an LSDocument has a file path to key the cache.
			if (!(doc instanceof LSDocument)) {
				return;
			}
			TextPresentation damagedPresentation = computePresentation(partition, doc);

			if (damagedPresentation == null) {
				return;
			}
			@SuppressWarnings("rawtypes")
			List ranges = new ArrayList<>();
			damagedPresentation.getAllStyleRangeIterator().forEachRemaining(ranges::add);
			if (ranges == null || ranges.isEmpty()) {
				return;
			}
			
			String path = ((LSDocument)doc).getFilePath();
			// Replaces any ranges cached earlier for the same path.
			SemanticHighlightManager.CACHED_ALL_HIGHLIGHT_POSITIONS.put(path, ranges);
		}
		
	}

	@Override
	protected void onPresentationCreated(TextPresentation damagedPresentation) {
	}
	
}
