package ro.evvono.dvt.ui.editor.quickfix;

import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * A marker annotation found near the caret, with its priority (at the caret or on the caret line)
 * and the offset where the marker starts.
 */
public class QuickFixAnnotationWrapper {

	private final MarkerAnnotation fAnnotation;
	private final QuickFixAnnotationPriority fPriority;
	private final int fMarkerOffset;

	public QuickFixAnnotationWrapper(MarkerAnnotation annotation, QuickFixAnnotationPriority priority, int markerOffset) {
		fAnnotation = annotation;
		fPriority = priority;
		fMarkerOffset = markerOffset;
	}

	public MarkerAnnotation getAnnotation() {
		return fAnnotation;
	}

	/**
	 * The getter's name differs from the field's. It returns where the annotation stands relative
	 * to the caret, and the offset below is where its marker starts.
	 */
	public QuickFixAnnotationPriority getQuickFixProposalPriority() {
		return fPriority;
	}

	public int getMarkerOffset() {
		return fMarkerOffset;
	}
}
