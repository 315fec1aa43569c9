package ro.evvono.msdldt.ui.editor.hover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverAbstract;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;
import ro.evvono.msdldt.ui.editor.quickfix.MSDLEditorQuickFixProcessor;

/**
 * MSDL version of the problem hover.
 *
 * <p>
 * This class is responsible for getting the proposals for the selected
 * problem/marker.
 */
public class MSDLProblemHover extends DVTProblemHoverAbstract {

	/**
	 * <p>
	 * Constructor - delegates the editor and problem categories to the
	 * base class.
	 */
	public MSDLProblemHover(DVTEditor textEditor) {
		// Limits this hover to problems in the MSDL categories.
		super(textEditor, MSDLProblemCategories.msdlCategory);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ICompletionProposal> getQuickFixProposals(ITextViewer textViewer,
			int hoverLine, MarkerAnnotation markerAnnotation) {

		try {
			MSDLEditorQuickFixProcessor processor = new MSDLEditorQuickFixProcessor(fTextEditor);
			IAnnotationModel model = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);
			// The hover line is passed through as the offset argument unchanged.
			int offset = hoverLine;

			// Stays empty; no predefined proposals are added before the processor runs.
			ArrayList predefinedProposals = new ArrayList();

			List<ICompletionProposal> proposalsOnProblem = processor
					.getProposalsFromMarker(model, markerAnnotation, textViewer,
							offset, predefinedProposals, false);

			if (proposalsOnProblem != null)
				return proposalsOnProblem;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// An empty list is returned when the processor gives null or throws BadLocationException,
		// so callers never see null.
		return Collections.emptyList();
	}
	
	/**
	 * Get other quick fix proposals depending on the content type of this text
	 * viewer.
	 */
	public List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer hoverTextViewer,
			int markerLine) {
		// MSDL has no proposals that depend on content type.
		return Collections.emptyList();
	}

}
