package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.DeleteLineAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.ui.LintingProblemsManager;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

/*
 * Custom action for deleting a line in the Verilog Editor.
 * Before the lines are deleted, the linter annotations on them are removed.
 * 
 */
public class VlogDeleteLineAction extends DeleteLineAction {

	public VlogDeleteLineAction(ResourceBundle bundle, String prefix, ITextEditor editor, int type, boolean copyToClipboard) {
		super(bundle, prefix, editor, type, copyToClipboard);
	}

	/**
	 * Annotations must be removed before the lines go; afterwards their positions no longer match
	 * the selected lines.
	 */
	@Override
	public void run() {
		// get existing annotation models and remove the deleted annotations
		removeAnnotations();
		// run the normal delete line action
		super.run();
	}

	/*
	 * Remove all linter annotations for the lines that will be deleted
	 */
	private void removeAnnotations() {
		// When the action is disabled nothing will be deleted, so no annotation is touched.
		if (!isEnabled()) {
			return;
		}
		try {
			// get the current editor
			ITextEditor editor = getTextEditor();
			if (!(editor instanceof VlogEditor vlogEditor)) {
				return;
			}
			
			// get the current selection
			ISelection selection = vlogEditor.getSelectionProvider().getSelection();
			if (!(selection instanceof TextSelection textSelection)) {
				return;
			}
			
			// get the selected line numbers
			int startLine = textSelection.getStartLine();
			// Start and end lines are inclusive and cover every line the delete will remove.
			int endLine = textSelection.getEndLine();
			
			// get access to the annotation model
			IAnnotationModel annotationModel = vlogEditor.getProjectionModel();
			if (annotationModel == null) {
				return;
			}
			
			// get access to the document
			IDocument document = vlogEditor.getDocument();
			if (document == null) {
				return;
			}

			// iterate over all annotations and checkd which ones were deleted
			List<MarkerAnnotation> removeAnnotations = new ArrayList<>();
			// Candidates are gathered first and removed after the loop, so the model is not
			// changed while it is being iterated.
			Iterator<Annotation> iterator = annotationModel.getAnnotationIterator();
			while (iterator.hasNext()) {
				// get the annotation and its position inside the document
				Annotation annotation = iterator.next();
				Position position = annotationModel.getPosition(annotation);
				if (position == null) {
					continue;
				}
				// get the annotation's position according to the current selection
				int annotationLine = document.getLineOfOffset(position.offset);
				if ((annotationLine >= startLine) && (annotationLine <= endLine)) {
					// the annotation is on one of the selected lines; and is a marker from the linter
					if (annotation instanceof MarkerAnnotation markerAnnotation) {
						// Only linter markers are removed; other marker annotations stay.
						if (LintingProblemsManager.getInstance().isLintingMarker(markerAnnotation.getMarker())) {
							removeAnnotations.add(markerAnnotation);
						}
					}
				}
			}
			if (removeAnnotations.isEmpty()) {
				return;
			}
			// really remove the annotations
			for (MarkerAnnotation annotation : removeAnnotations) {
				annotationModel.removeAnnotation(annotation);
			}

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
