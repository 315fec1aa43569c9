package ro.evvono.dvt.ui.editor.spelling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.spelling.SpellingAnnotation;

import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;

/**
 * Spelling quick fixes: the proposals of the spelling problems whose annotations cover the offset.
 */
public class WordQuickFixProcessor {

	private final ITextEditor fEditor;

	public WordQuickFixProcessor(ITextEditor editor) {
		fEditor = editor;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Without an annotation model an empty array is returned, never null.
		IAnnotationModel model = EditorQuickFixProcessor.getAnnotationModel(fEditor);
		if (model == null) {
			return new ICompletionProposal[0];
		}
		List<ICompletionProposal> proposals = new ArrayList<>();
		Iterator<Annotation> iter = model.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = iter.next();
			// Only spelling annotations give proposals; annotations of other types at the offset
			// are ignored.
			if (!(annotation instanceof SpellingAnnotation)) {
				continue;
			}
			Position position = model.getPosition(annotation);
			// Both ends are inclusive, so a caret just after the word still finds it: an
			// annotation at offset 10 of length 5 covers offsets 10 to 15.
			if (position != null && offset >= position.getOffset() && offset <= position.getOffset() + position.getLength()) {
				// Proposals of every covering problem are appended in the model's iteration order,
				// so overlapping problems can give repeated proposals.
				ICompletionProposal[] problemProposals = ((SpellingAnnotation) annotation).getSpellingProblem().getProposals();
				if (problemProposals != null) {
					Collections.addAll(proposals, problemProposals);
				}
			}
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}
}
