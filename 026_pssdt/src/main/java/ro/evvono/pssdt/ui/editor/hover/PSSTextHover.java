/*
 * Builds tooltips for PSS source. getHoverInfo2 collects content from the registered participants
 * and then takes one of three paths: hand over to PSSProblemHover when quick-fix links apply,
 * return plain text in the old verbatim format, or return structured tooltip content. Each path
 * also tells CopyTooltipToClipboardHelper what a copy should hold. getHoverControlCreator repeats
 * the quick-fix test on the region saved by the last getHoverInfo2 call, so it relies on that call
 * coming first.
 */
package ro.evvono.pssdt.ui.editor.hover;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.test.CopyTooltipToClipboardHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.DVTInformationControl;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipControlCreator;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverAnnotationInfo;
import ro.evvono.dvt.ui.editor.problem.hover.DVTProblemHoverUtils;
import ro.evvono.dvt.ui.editor.problem.hover.DvtProblemHoverInput;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class PSSTextHover implements IDVTHover, ITextHover, ITextHoverExtension, ITextHoverExtension2 {

	private ITextEditor fTextEditor;
	/**
	 * Participants run in the order they were added, and each writes into the same content object.
	 */
	private ArrayList<ITextHoverParticipant> fTextHoverParticipants = new ArrayList<>();

	private PSSProblemHover problemHover;

	/**
	 * This is set by each getHoverInfo2 call and read by getHoverControlCreator. It is null until
	 * the first hover.
	 */
	private IRegion currentHoverRegion;

	public PSSTextHover(ITextEditor fTextEditor) {
		super();
		this.fTextEditor = fTextEditor;
		this.problemHover = new PSSProblemHover((DVTEditor) this.fTextEditor);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// Only the getHoverInfo2 path returns content; this method always gives null.
		return null;
	}

	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {

		currentHoverRegion = hoverRegion;
		boolean isShowedQuickLinksOn = false;
		// currentPreference matters only when quick-fix links are shown, because it is restored
		// only on that path.
		DVTComment.CommentFormat currentPreference = DVTComment.CommentFormat.OLD_VERBATIM;

		// While quick-fix links apply, the formatter preference is forced to OLD_VERBATIM during
		// makeInfo, so participants produce verbatim text. The saved value is put back before the
		// problem hover runs.
		if (DVTProblemHoverUtils.shouldShowQuickFixLinks(fTextEditor, hoverRegion,
				PSSProblemCategories.pssCategory)) {
			isShowedQuickLinksOn = true;

			currentPreference = CommentUtils.getInstance().getTooltipFormatterPreference();
			CommentUtils.getInstance().setTooltipFormatterPreference(DVTComment.CommentFormat.OLD_VERBATIM);

		}

		DVTTooltipContent provideHoverInfo = makeInfo(textViewer, hoverRegion, fTextHoverParticipants);

		// The comment stays "" unless one of the verbatim paths fills it.
		String comment = "";
		// comment breaking format activated / OR Old Format
		if (isShowedQuickLinksOn || CommentUtils.getInstance().isOldVerbatim()) {
			comment = provideHoverInfo.getCombinedText();
			comment = DVTStringUtil.breakLongNonWhitespaceSequences(comment, 400, '\n');

			provideHoverInfo.setContent(DVTTooltipContent.TooltipContent.COMMENT, comment);
		}

		// if the quick links shows -- handle the old way
		if (isShowedQuickLinksOn) {
			CommentUtils.getInstance().setTooltipFormatterPreference(currentPreference);
			problemHover.setExtraTooltipInfo(comment);
			CopyTooltipToClipboardHelper.setLineAndColumn(provideHoverInfo.getLine(), provideHoverInfo.getColumn());
			CopyTooltipToClipboardHelper.setFile(provideHoverInfo.getFile());

			/* save the comment and the quick fixes, if any, for copying */
			StringBuilder builder = new StringBuilder();
			if (comment != null && !comment.isEmpty()) {
				builder.append(comment);
				builder.append("<br>");
			}

			Object hoverInfo2 = problemHover.getHoverInfo2(textViewer, hoverRegion);
			// Other result types add no proposals, but they are still returned below.
			if (hoverInfo2 instanceof DvtProblemHoverInput) {
				DvtProblemHoverInput input = (DvtProblemHoverInput) hoverInfo2;
				Map<Annotation, DVTProblemHoverAnnotationInfo> infos = input.getAnnotationInfos();
				for (Map.Entry<Annotation, DVTProblemHoverAnnotationInfo> annotationEntry : infos.entrySet()) {
					for (ICompletionProposal prop : annotationEntry.getValue().proposals) {
						builder.append(prop.getDisplayString()).append("<br>");
					}
				}
			}
			CopyTooltipToClipboardHelper.setOldTooltipContent(builder.toString());
			// The quick-fix path returns the problem hover's result rather than the participants'
			// content.
			return hoverInfo2;
		}

		// Plain verbatim returns the string even when it is empty, not null.
		if (CommentUtils.getInstance().isOldVerbatim()) {

			CopyTooltipToClipboardHelper.setLineAndColumn(provideHoverInfo.getLine(), provideHoverInfo.getColumn());
			CopyTooltipToClipboardHelper.setFile(provideHoverInfo.getFile());
			return comment;
		} else {
			CopyTooltipToClipboardHelper.setLineAndColumn(provideHoverInfo.getLine(), provideHoverInfo.getColumn());
			CopyTooltipToClipboardHelper.setFile(provideHoverInfo.getFile());

			// Structured mode gives the copy helper the signature, then the shallow text, comment
			// and debug info joined into one string, then the UPF signature. The preference and
			// each diagram follow.
			CopyTooltipToClipboardHelper.setTooltipComment(provideHoverInfo.getSignature(), //
					provideHoverInfo.getShallow() + provideHoverInfo.getComment() + provideHoverInfo.getDebugInfo(), //
					provideHoverInfo.getUpfSignature());

			CopyTooltipToClipboardHelper.setPreference(provideHoverInfo.getPreference());

			CopyTooltipToClipboardHelper.setWaveDromDiagram(provideHoverInfo.getWavedromDiagram());
			CopyTooltipToClipboardHelper.setMermaidDiagram(provideHoverInfo.getMermaidDiagram());
			CopyTooltipToClipboardHelper.setBitFieldDiagram(provideHoverInfo.getBitfieldDiagram());
		}

		// Empty content gives null, so no tooltip appears.
		return provideHoverInfo.isEmpty() ? null : provideHoverInfo;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// The region is always zero-length at the offset; participants decide what is found there.
		return new Region(offset, 0);
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {

		// The region saved by the last getHoverInfo2 call is used, so the creator matches the
		// input that call returned in the quick-fix case.
		if (DVTProblemHoverUtils.shouldShowQuickFixLinks(fTextEditor, currentHoverRegion,
				PSSProblemCategories.pssCategory)) {
			return this.problemHover.getHoverControlCreator();
		}

		return new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell parent) {

				// The verbatim check runs when each control is created, not when this creator is
				// made.
				if (CommentUtils.getInstance().isOldVerbatim()) {
					return new DVTInformationControl(parent, "Press 'F2' to focus");
				}

				return new DVTTooltipControlCreator(true).createInformationControl(parent);
			}
		};
	}

	/**
	 * The participant receives the editor before it is added. Adding it twice keeps two entries,
	 * and remove drops only the first one.
	 */
	public void addTextHoverParticipant(ITextHoverParticipant participant) {
		participant.setEditor(fTextEditor);
		fTextHoverParticipants.add(participant);
	}

	public void removeTextHoverParticipant(ITextHoverParticipant participant) {
		fTextHoverParticipants.remove(participant);
	}

	@Override
	public List<ITextHoverParticipant> getParticipants() {
		// This returns the backing list itself, so changes made through it alter which
		// participants run.
		return fTextHoverParticipants;
	}

	/**
	 * Collects what each participant knows about the hovered region into one tooltip content.
	 */
	private DVTTooltipContent makeInfo(ITextViewer textViewer, IRegion hoverRegion, List<ITextHoverParticipant> participants) {
		DVTTooltipContent content = new DVTTooltipContent();
		for (ITextHoverParticipant participant : participants) {
			participant.contributeHover(textViewer, hoverRegion, content);
		}
		return content;
	}
}
