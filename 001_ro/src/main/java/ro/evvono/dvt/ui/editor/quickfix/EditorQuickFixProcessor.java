package ro.evvono.dvt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalsWrapper;

/**
 * Quick fix / quick assist processor of a language editor. For the caret offset it offers the
 * fixes of the problem markers under the caret (by their QUICKFIX_KIND attribute), the linting
 * proposals of the language (none unless a subclass collects linting markers) and the language's
 * quick assists.
 */
public abstract class EditorQuickFixProcessor implements IQuickAssistProcessor {

	protected ITextEditor fTextEditor;

	public EditorQuickFixProcessor(ITextEditor textEditor) {
		fTextEditor = textEditor;
	}

	/**
	 * The annotation model of the editor's input, or null when the editor or its provider has none.
	 */
	public static IAnnotationModel getAnnotationModel(ITextEditor textEditor) {
		// The provider is checked before it is asked for the model.
		if (textEditor == null || textEditor.getDocumentProvider() == null) {
			return null;
		}
		return textEditor.getDocumentProvider().getAnnotationModel(textEditor.getEditorInput());
	}

	public abstract List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position position, String elementName,
			List<ICompletionProposal> proposals, boolean startMonitorJob);

	public abstract IRfScopeElement getRfScope(ITextEditor textEditor, IDocument document, int offset);

	public abstract Comparator<? super ICompletionProposal> getProposalsSorter();

	/**
	 * The types of the problem markers that have quick fixes.
	 */
	public abstract Set<String> getQuickFixMarkerIds();

	/**
	 * The types of all the problem markers of the language.
	 */
	public abstract Set<String> getProblemMarkerIds();

	public abstract ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer);

	/**
	 * This and the linting hooks below return empty lists by default, so linting adds nothing
	 * unless a subclass overrides them.
	 */
	public List<QuickFixAnnotationWrapper> collectLintingMarkers(int offset, IDocument doc, int lineNo, IAnnotationModel annotationModel) {
		return Collections.emptyList();
	}

	public List<QuickProposalsWrapper> getLintingWaiveHitsProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
		return Collections.emptyList();
	}

	public List<QuickProposalsWrapper> getLintingAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
		return Collections.emptyList();
	}

	public List<QuickProposalsWrapper> getLintingAIAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
		return Collections.emptyList();
	}

	public List<QuickProposalsWrapper> getLintingAIExplainProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingMarkers) {
		return Collections.emptyList();
	}

	public boolean isLintingMarker(MarkerAnnotation markerAnnotation) {
		return false;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean canFix(Annotation annotation) {
		if (!(annotation instanceof MarkerAnnotation)) {
			return false;
		}
		MarkerAnnotation markerAnnotation = (MarkerAnnotation) annotation;
		// A linting marker is fixable whatever its type. Any other marker is fixable only if its
		// type is in getQuickFixMarkerIds. A marker whose type cannot be read is not fixable.
		if (isLintingMarker(markerAnnotation)) {
			return true;
		}
		try {
			return getQuickFixMarkerIds().contains(markerAnnotation.getMarker().getType());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
		// Always true, so quick assist can be invoked anywhere; the resulting proposals may still
		// be empty.
		return true;
	}

	@Override
	public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext) {
		ITextViewer viewer = invocationContext.getSourceViewer();
		List<ICompletionProposal> proposals = new ArrayList<>();
		// The fixes and linting proposals come first, then the language's quick assists. These are
		// asked for only when there is a viewer, and a null array from the language adds nothing.
		Collections.addAll(proposals, computeCompletionProposals(viewer, invocationContext.getOffset()));
		if (viewer != null) {
			ICompletionProposal[] quickAssists = getQuickAssistProposals(viewer);
			if (quickAssists != null) {
				Collections.addAll(proposals, quickAssists);
			}
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * The quick fixes of the problem markers under the offset, sorted by the language's sorter,
	 * followed by the linting proposals of the markers at the offset and on its line.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<>();
		IDocument document = viewer != null ? viewer.getDocument() : null;
		IAnnotationModel annotationModel = getAnnotationModel(fTextEditor);
		// Without a document or a model the result is an empty array, never null.
		if (document == null || annotationModel == null) {
			return new ICompletionProposal[0];
		}

		Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = iter.next();
			if (!(annotation instanceof MarkerAnnotation)) {
				continue;
			}
			Position position = annotationModel.getPosition(annotation);
			// The same closed range as the hover: a caret at either end of a marker counts.
			if (position == null || offset < position.getOffset() || offset > position.getOffset() + position.getLength()) {
				continue;
			}
			try {
				// A marker that fails is logged and skipped, so the other markers under the caret
				// still give their fixes.
				getProposalsFromMarker(annotationModel, (MarkerAnnotation) annotation, viewer, offset, proposals, true);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		// Only the marker fixes are sorted; the linting proposals are appended afterwards in their
		// own order. A null sorter keeps the model's order.
		Comparator<? super ICompletionProposal> sorter = getProposalsSorter();
		if (sorter != null) {
			proposals.sort(sorter);
		}

		try {
			// An offset outside the document throws here. Linting is then skipped, but the marker
			// fixes are still returned.
			int lineNo = document.getLineOfOffset(offset);
			List<QuickFixAnnotationWrapper> lintingMarkers = collectLintingMarkers(offset, document, lineNo, annotationModel);
			List<QuickProposalsWrapper> lintingProposals = new ArrayList<>();
			// The four kinds are gathered in this order, then sorted by the wrapper's ranking.
			// Collections.sort is stable, so proposals of equal rank stay in this order: explain,
			// autofix, AI autofix, waive.
			lintingProposals.addAll(getLintingAIExplainProposalsFromMarkers(lintingMarkers));
			lintingProposals.addAll(getLintingAutofixProposalsFromMarkers(lintingMarkers));
			lintingProposals.addAll(getLintingAIAutofixProposalsFromMarkers(lintingMarkers));
			lintingProposals.addAll(getLintingWaiveHitsProposalsFromMarkers(lintingMarkers));
			Collections.sort(lintingProposals);
			for (QuickProposalsWrapper wrapper : lintingProposals) {
				proposals.add(wrapper.getProposal());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * Adds to proposals the quick fixes of one problem marker, by its QUICKFIX_KIND,
	 * QUICKFIX_ELEMENT_NAME and QUICKFIX_HIERARCHICAL_ID attributes; a marker of a type without
	 * quick fixes, or lacking the kind or element name, adds nothing.
	 *
	 * @return proposals
	 */
	public List<ICompletionProposal> getProposalsFromMarker(IAnnotationModel annotationModel, MarkerAnnotation annotation,
			ITextViewer viewer, int offset, List<ICompletionProposal> proposals, boolean startMonitorJob)
			throws BadLocationException {
		IMarker marker = annotation.getMarker();
		try {
			// Markers of types without quick fixes add nothing, and neither does a marker whose
			// type cannot be read.
			if (marker == null || !getQuickFixMarkerIds().contains(marker.getType())) {
				return proposals;
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return proposals;
		}
		// -1 marks a missing kind. Both the kind and the element name must be set, or nothing is
		// added.
		int quickFixKind = marker.getAttribute("QUICKFIX_KIND", -1);
		String elementName = marker.getAttribute("QUICKFIX_ELEMENT_NAME", null);
		if (quickFixKind == -1 || elementName == null) {
			return proposals;
		}
		boolean isHierarchical = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
		// The viewer must be non-null and have a document; computeCompletionProposals checks this
		// before calling.
		IDocument document = viewer.getDocument();
		Position position = annotationModel != null ? annotationModel.getPosition(annotation) : null;
		// A marker that ends past the document end throws instead of yielding fixes. For example,
		// offset 90 and length 20 end at 110 in a 100-character document.
		if (position != null && position.getOffset() + position.getLength() > document.getLength()) {
			throw new BadLocationException("Marker position past the end of the document");
		}
		IRfScopeElement scope = getRfScope(fTextEditor, document, offset);
		return getProposalsByKind(quickFixKind, isHierarchical, marker, viewer, scope, offset, position, elementName,
				proposals, startMonitorJob);
	}
}
