package ro.evvono.dvt.ui.editor.hover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Hover of the annotation ruler: expands the annotations of a line into an
 * AnnotationExpansionControl. A click on an item goes to the listener registered for the type of
 * its marker, else to the default single click listener.
 */
public class AnnotationExpandHover implements IAnnotationHover {

	private final IVerticalRulerInfo fVerticalRulerInfo;
	private final IAnnotationAccess fAnnotationAccess;
	private final IDoubleClickListener fDoubleClickListener;
	private final ISingleClickListener fSingleClickListener;
	/**
	 * Keyed by marker type; registering a second listener for a type replaces the first.
	 */
	private final Map<String, ISingleClickListener> fCustomClickListeners = new HashMap<>();

	public AnnotationExpandHover(IVerticalRulerInfo rulerInfo, IAnnotationAccess annotationAccess,
			IDoubleClickListener doubleClickListener, ISingleClickListener singleClickListener) {
		fVerticalRulerInfo = rulerInfo;
		fAnnotationAccess = annotationAccess;
		fDoubleClickListener = doubleClickListener;
		fSingleClickListener = singleClickListener;
	}

	/**
	 * Clicks on the annotations of markers of the given type go to the listener.
	 */
	public void addCustomClickListener(String markerType, ISingleClickListener listener) {
		fCustomClickListeners.put(markerType, listener);
	}

	/**
	 * The listener told of a click on the item: the one registered for its marker type, else the
	 * default one.
	 */
	public ISingleClickListener getClickListener(AnnotationExpansionControl.Item item) {
		// Only marker annotations have a type to look up; every other annotation goes to the
		// default listener.
		if (item.fAnnotation instanceof MarkerAnnotation) {
			try {
				ISingleClickListener listener = fCustomClickListeners.get(((MarkerAnnotation) item.fAnnotation).getMarker().getType());
				if (listener != null) {
					return listener;
				}
			} catch (Exception e) {
				// a deleted marker has no type: the default listener takes the click
			}
		}
		// Null when no default listener was given and no custom one matched.
		return fSingleClickListener;
	}

	/**
	 * The items of the annotations that start on the line (0-based), in model order.
	 */
	public List<AnnotationExpansionControl.Item> getItems(ISourceViewer viewer, int line) {
		List<AnnotationExpansionControl.Item> items = new ArrayList<>();
		IAnnotationModel model = viewer.getAnnotationModel();
		IDocument document = viewer.getDocument();
		// With no model or no document the line has no items; this is not an error.
		if (model == null || document == null) {
			return items;
		}
		Iterator<Annotation> iter = model.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = iter.next();
			Position position = model.getPosition(annotation);
			// Annotations with no position, or marked deleted, are left out of the line.
			if (position == null || annotation.isMarkedDeleted()) {
				continue;
			}
			try {
				if (document.getLineOfOffset(position.getOffset()) == line) {
					items.add(new AnnotationExpansionControl.Item(annotation, position));
				}
			} catch (BadLocationException e) {
				// the annotation stands past the end of the document
			}
		}
		return items;
	}

	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		StringBuilder text = new StringBuilder();
		for (AnnotationExpansionControl.Item item : getItems(sourceViewer, lineNumber)) {
			String annotationText = item.fAnnotation.getText();
			if (annotationText != null && !annotationText.isEmpty()) {
				// A newline goes between texts, never before the first; null and empty texts are
				// skipped.
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(annotationText);
			}
		}
		// Null, not an empty string, when no annotation of the line has text.
		return text.length() == 0 ? null : text.toString();
	}
}
