package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

/**
 * The expanded list of the annotations of one ruler line, one item per annotation (see
 * AnnotationExpandHover.getItems). There is no window here; only the items are kept.
 */
public class AnnotationExpansionControl {

	/**
	 * One annotation of the line and where it stands in the document.
	 */
	public static class Item {

		public final Annotation fAnnotation;
		public final Position fPosition;

		/**
		 * Kept as given, not copied: the item holds the same annotation and position objects the
		 * model handed out.
		 */
		public Item(Annotation annotation, Position position) {
			fAnnotation = annotation;
			fPosition = position;
		}
	}
}
