package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.Annotation;

/**
 * A folding region of a document, ordered by its offset, with the annotation that shows it.
 */
@SuppressWarnings("rawtypes")
public interface IDVTFoldingPosition extends Comparable {

	int getOffset();

	/**
	 * Length in characters; the region ends at offset plus length.
	 */
	int getLength();

	void setAnnotation(Annotation annotation);

	Annotation getAnnotation();
}
