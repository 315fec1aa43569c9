package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.Iterator;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;

/**
 * Helpers of the problem hovers.
 */
public class DVTProblemHoverUtils {

	private DVTProblemHoverUtils() {
	}

	/**
	 * @return whether a problem marker of the given problems covers the start of the region, so
	 *         that the hover shows the problem with its quick fix links
	 */
	public static boolean shouldShowQuickFixLinks(ITextEditor editor, IRegion region, DVTProblemCategory problems) {
		if (region == null || problems == null) {
			return false;
		}
		IAnnotationModel model = EditorQuickFixProcessor.getAnnotationModel(editor);
		if (model == null) {
			return false;
		}
		Iterator<Annotation> iter = model.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = iter.next();
			// Stops at the first matching marker.
			if (isProblemAt(model, annotation, region.getOffset(), problems)) {
				return true;
			}
		}
		return false;
	}

	static boolean isProblemAt(IAnnotationModel model, Annotation annotation, int offset, DVTProblemCategory problems) {
		// Markers that are not file markers, or that are marked deleted, never count.
		if (!(annotation instanceof MarkerAnnotation) || annotation.isMarkedDeleted()) {
			return false;
		}
		Position position = model.getPosition(annotation);
		// The range is closed at both ends. A marker at offset 10 with length 5 covers offsets 10
		// to 15, so a caret just after its last character still counts.
		if (position == null || offset < position.getOffset() || offset > position.getOffset() + position.getLength()) {
			return false;
		}
		// A marker whose type cannot be read counts as no problem.
		try {
			return isMarkerOf(problems, ((MarkerAnnotation) annotation).getMarker().getType());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return whether markers of the type hold problems of the category or of a category below it
	 */
	static boolean isMarkerOf(DVTProblemCategory category, String markerType) {
		if (category == null || markerType == null) {
			return false;
		}
		for (String markerId : category.getMarkerIds()) {
			if (markerType.equals(markerId)) {
				return true;
			}
		}
		// Recurses into the subcategories, so a marker of any category below the given one
		// matches.
		for (DVTProblemCategory child : category.getChildren()) {
			if (isMarkerOf(child, markerType)) {
				return true;
			}
		}
		return false;
	}
}
