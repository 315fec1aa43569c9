package ro.evvono.dvt.ui.editor.spelling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingAnnotation;
import org.eclipse.ui.texteditor.spelling.SpellingProblem;

/**
 * Collects the spelling problems of one reconcile and, at its end, puts them into the annotation
 * model as spelling annotations in place of those of the previous reconcile.
 */
public class DVTSpellingProblemCollector implements ISpellingProblemCollector {

	private final IAnnotationModel fAnnotationModel;

	/**
	 * Null outside a beginCollecting/endCollecting pair, so accept may only be called between the
	 * two.
	 */
	private Map<Annotation, Position> fAddAnnotations;

	public DVTSpellingProblemCollector(IAnnotationModel annotationModel) {
		fAnnotationModel = annotationModel;
	}

	@Override
	public void accept(SpellingProblem problem) {
		fAddAnnotations.put(new SpellingAnnotation(problem), new Position(problem.getOffset(), problem.getLength()));
	}

	@Override
	public void beginCollecting() {
		fAddAnnotations = new HashMap<>();
	}

	@Override
	public void endCollecting() {
		List<Annotation> toRemove = new ArrayList<>();
		// Removal and addition happen under one lock, so a reader of the model never sees the old
		// and new annotations mixed or none at all.
		synchronized (getLockObject()) {
			Iterator<Annotation> iter = fAnnotationModel.getAnnotationIterator();
			while (iter.hasNext()) {
				Annotation annotation = iter.next();
				// Every spelling annotation in the model is removed, not only those this collector
				// added.
				if (SpellingAnnotation.TYPE.equals(annotation.getType())) {
					toRemove.add(annotation);
				}
			}
			// Removal runs after the loop so the model is not changed while its iterator is in
			// use.
			for (Annotation annotation : toRemove) {
				fAnnotationModel.removeAnnotation(annotation);
			}
			for (Map.Entry<Annotation, Position> entry : fAddAnnotations.entrySet()) {
				fAnnotationModel.addAnnotation(entry.getKey(), entry.getValue());
			}
		}
		// Drops this reconcile's problems; the next accept needs a new beginCollecting.
		fAddAnnotations = null;
	}

	/**
	 * The model's own lock when it offers one, otherwise the model object itself.
	 */
	private Object getLockObject() {
		if (fAnnotationModel instanceof ISynchronizable) {
			Object lock = ((ISynchronizable) fAnnotationModel).getLockObject();
			if (lock != null) {
				return lock;
			}
		}
		return fAnnotationModel;
	}
}
