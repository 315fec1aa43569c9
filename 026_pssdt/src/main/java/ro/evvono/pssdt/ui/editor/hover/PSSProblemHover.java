/*
 * Supplies the problem hover for PSS editors, tied to the PSS problem category. Quick-fix
 * proposals for a marker annotation come from PSSEditorQuickFixProcessor, read against the
 * editor's annotation model. No language-specific extra proposals are offered.
 */
package ro.evvono.pssdt.ui.editor.hover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverAbstract;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.pssdt.ui.editor.quickfix.PSSEditorQuickFixProcessor;

public class PSSProblemHover extends DVTProblemHoverAbstract {

	public PSSProblemHover(DVTEditor textEditor) {
		super(textEditor, PSSProblemCategories.pssCategory);
	}

	@Override
	public List<ICompletionProposal> getQuickFixProposals(ITextViewer textViewer, int currentOffset,
			MarkerAnnotation ma) {
		try {
			// A new processor is created on each call. Proposals are collected starting from an
			// empty list.
			PSSEditorQuickFixProcessor proc = new PSSEditorQuickFixProcessor(fTextEditor);
			IAnnotationModel annotModel = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);

			List<ICompletionProposal> propList = proc.getProposalsFromMarker(annotModel, ma, textViewer, currentOffset,
					new ArrayList<>(), false);
			// A null result and a BadLocationException both become an empty list. Other exceptions
			// are not caught here.
			if (propList != null) {
				return propList;
			}
			return Collections.emptyList();
		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
			return Collections.emptyList();
		}
	}

	@Override
	public List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer textViewer, int offset) {
		// This always gives an empty list, so PSS hovers add no extra proposals of this kind.
		return Collections.emptyList();
	}
}
