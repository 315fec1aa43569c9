/*
 * Supplies quick-fix proposals for problem hovers under the E language problem category. For a
 * marker annotation it delegates to an EEditorQuickFixProcessor built from the editor's plugin
 * configuration, passing the editor's annotation model. It offers no language-specific
 * quick-assist proposals.
 */
package ro.evvono.edt.base.ui.editor.hover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverAbstract;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.quickfix.EEditorQuickFixProcessor;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;

public class EProblemHover extends DVTProblemHoverAbstract {

	public EProblemHover(DVTEditor editor) {
		super(editor, EProblemCategories.eLanguageCategory);
	}

	@Override
	public List<ICompletionProposal> getQuickFixProposals(ITextViewer viewer, int lineNumber, MarkerAnnotation markerAnnotation) {
		try {
			// Without an AbstractEEditor there is no plugin config to build the processor from, so
			// a single NO_SUGGESTION_AVAILABLE entry is returned rather than an empty list.
			if (!(fTextEditor instanceof AbstractEEditor)) {
				return Collections.singletonList(EQuickFixUtil.NO_SUGGESTION_AVAILABLE);
			}

			EEditorQuickFixProcessor processor = new EEditorQuickFixProcessor(((AbstractEEditor) fTextEditor).getEPluginConfig(), fTextEditor);
			IAnnotationModel model = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);
			final List<ICompletionProposal> proposals = processor.getProposalsFromMarker(model, markerAnnotation, viewer, lineNumber,
					new ArrayList<>(), false);
			
			// A null result, or a logged BadLocationException, ends in an empty list.
			if (proposals != null)
				return proposals;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return Collections.emptyList();
	}

	@Override
	public List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer textViewer, int line) {
		return Collections.emptyList();
	}

}
