/*
 * Shows problem hovers restricted to the VHDL problem category and supplies their quick fixes. For
 * a marker annotation, a fresh VhdlEditorQuickFixProcessor asks for proposals using the editor's
 * annotation model. A null result or a BadLocationException leads to an empty list, so callers
 * never receive null. No language-specific proposals are offered.
 */
package ro.evvono.vhdldt.ui.editor.hover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverAbstract;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.vhdldt.ui.editor.quickfix.VhdlEditorQuickFixProcessor;

public class VhdlProblemHover extends DVTProblemHoverAbstract {

	/**
	 * Creates a Problem Hover which will display only Vhdl annotations.
	 * 
	 * @param editor
	 *            The editor the hover belongs to
	 */
	public VhdlProblemHover(DVTEditor editor) {
		// The category passed to the base class limits which annotations this hover shows.
		super(editor, VhdlProblemCategories.vhdlCategory);
	}

	@Override
	public List<ICompletionProposal> getQuickFixProposals(ITextViewer textViewer, int offset, MarkerAnnotation annotation) {

		try {
			// A new processor is created on each call, tied to the hover's editor.
			VhdlEditorQuickFixProcessor quickFixProcessor = new VhdlEditorQuickFixProcessor(fTextEditor);

			IAnnotationModel annotationModel = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);
			List<ICompletionProposal> proposals = quickFixProcessor.getProposalsFromMarker(annotationModel, annotation, textViewer,
					offset, new ArrayList<>(), false);
			// A null result is not passed on; control falls through to the empty list below.
			if (proposals != null) {
				return proposals;
			}
		} catch (BadLocationException e) {
			// Only BadLocationException is caught and logged; any other exception reaches the
			// caller.
			DVTLogger.INSTANCE.logError(e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer textViewer, int offset) {
		// VHDL hovers add no language-specific proposals, so this is always empty.
		return Collections.emptyList();
	}

}
