package ro.evvono.dvt.ui.editor;

import java.util.HashMap;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

/**
 * <p>
 * DVTPresentationReconciler applies the folding changes computed by
 * {@link DVTPresentationReconcilerCommon} to the projection annotation model.
 * </p>
 * 
 *
 */
public class DVTPresentationReconciler extends DVTPresentationReconcilerCommon {

	/**
	 * Applies a computed list of annotations
	 * through projection annotation model, for document fold.
	 *
	 * @param model
	 * @param oldAnnotations
	 * @param newAnnotations
	 */
	@Override
	protected void applyAnnotations(ProjectionAnnotationModel model, ProjectionAnnotation[] oldAnnotations, HashMap<ProjectionAnnotation, DVTFoldingPosition> newAnnotations) {
		// A null model is ignored, so folding updates before projection is enabled do nothing.
		if (model != null)
			model.replaceAnnotations(oldAnnotations, newAnnotations);
	}

}
