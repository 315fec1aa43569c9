package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.ui.editor.hover.DVTInformationControl;
import ro.evvono.dvt.ui.editor.quickfix.EditorQuickFixProcessor;

/**
 * Hover over the problems of a language: for each problem marker under the hover it gives the
 * proposals that fix it (the language's quick fixes), followed by the language's quick assists,
 * with the tooltip text of the element there.
 */
public abstract class DVTProblemHoverAbstract implements ITextHover, ITextHoverExtension, ITextHoverExtension2 {

	protected ITextEditor fTextEditor;

	private final DVTProblemCategory fProblems;

	private String fExtraTooltipInfo;

	public DVTProblemHoverAbstract(ITextEditor textEditor, DVTProblemCategory problems) {
		fTextEditor = textEditor;
		fProblems = problems;
	}

	/**
	 * The quick fixes of one problem marker.
	 */
	public abstract List<ICompletionProposal> getQuickFixProposals(ITextViewer textViewer, int offset, MarkerAnnotation annotation);

	/**
	 * The quick assists of the language at the offset.
	 */
	public abstract List<ICompletionProposal> getLangSpecificQAProposals(ITextViewer textViewer, int offset);

	/**
	 * The tooltip text of the element under the hover, shown with the problems.
	 */
	public void setExtraTooltipInfo(String extraTooltipInfo) {
		fExtraTooltipInfo = extraTooltipInfo;
	}

	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		// No annotation model, or no region, gives no hover.
		IAnnotationModel model = EditorQuickFixProcessor.getAnnotationModel(fTextEditor);
		if (model == null || hoverRegion == null) {
			return null;
		}
		int offset = hoverRegion.getOffset();
		// Keeps the problems in the order the model's iterator gives them, which is the order the
		// hover lists them in; each annotation appears once.
		Map<Annotation, DVTProblemHoverAnnotationInfo> infos = new LinkedHashMap<>();
		Iterator<Annotation> iter = model.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = iter.next();
			if (!DVTProblemHoverUtils.isProblemAt(model, annotation, offset, fProblems)) {
				continue;
			}
			Position position = model.getPosition(annotation);
			// The fixes are copied into a new list, so appending the quick assists never changes
			// the list the subclass returned. The cast holds because isProblemAt rejects anything
			// but a MarkerAnnotation.
			List<ICompletionProposal> proposals = new ArrayList<>(getQuickFixProposals(textViewer, offset, (MarkerAnnotation) annotation));
			// The quick assists depend only on the offset, so every problem under the hover
			// repeats the same assists after its own fixes.
			proposals.addAll(getLangSpecificQAProposals(textViewer, offset));
			infos.put(annotation, new DVTProblemHoverAnnotationInfo(annotation, position, proposals));
		}
		// Null, not an empty input, means there is nothing to show.
		if (infos.isEmpty()) {
			return null;
		}
		return new DvtProblemHoverInput(infos, fExtraTooltipInfo);
	}

	@Override
	@SuppressWarnings("deprecation")
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// Plain-text form of the same input: the extra tooltip text on its own line, then each
		// problem's text, with each of its proposals below it, indented by two spaces.
		Object info = getHoverInfo2(textViewer, hoverRegion);
		if (!(info instanceof DvtProblemHoverInput)) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		DvtProblemHoverInput input = (DvtProblemHoverInput) info;
		if (input.getExtraTooltipInfo() != null && !input.getExtraTooltipInfo().isEmpty()) {
			text.append(input.getExtraTooltipInfo()).append('\n');
		}
		for (DVTProblemHoverAnnotationInfo annotationInfo : input.getAnnotationInfos().values()) {
			text.append(annotationInfo.annotation.getText()).append('\n');
			for (ICompletionProposal proposal : annotationInfo.proposals) {
				text.append("  ").append(proposal.getDisplayString()).append('\n');
			}
		}
		return text.toString();
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// A zero-length region at the offset; getHoverInfo2 uses only its offset.
		return new Region(offset, 0);
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {
		// Every hover gets a new information control showing the focus hint.
		return parent -> new DVTInformationControl(parent, "Press 'F2' to focus");
	}
}
