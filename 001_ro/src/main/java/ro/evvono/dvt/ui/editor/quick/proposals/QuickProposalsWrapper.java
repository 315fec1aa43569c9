package ro.evvono.dvt.ui.editor.quick.proposals;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.ui.editor.quickfix.QuickFixAnnotationPriority;

/**
 * A quick fix menu proposal with what it is ranked by: the place of its annotation (caret before
 * line), then the kind of proposal, then the offset of its marker.
 */
public class QuickProposalsWrapper implements Comparable<QuickProposalsWrapper> {

	private final ICompletionProposal fProposal;
	private final QuickProposalPriorityByType fPriorityByType;
	private final int fMarkerOffset;
	/**
	 * Starts at CURSOR, the highest rank, until set.
	 */
	private QuickFixAnnotationPriority fAnnotationPriority = QuickFixAnnotationPriority.CURSOR;

	public QuickProposalsWrapper(ICompletionProposal proposal, QuickProposalPriorityByType priorityByType, int markerOffset) {
		fProposal = proposal;
		fPriorityByType = priorityByType;
		fMarkerOffset = markerOffset;
	}

	public ICompletionProposal getProposal() {
		return fProposal;
	}

	public QuickProposalPriorityByType getPriorityByType() {
		return fPriorityByType;
	}

	public int getMarkerOffset() {
		return fMarkerOffset;
	}

	public QuickFixAnnotationPriority getQuickFixAnnotationPriority() {
		return fAnnotationPriority;
	}

	public void setQuickFixAnnotationPriority(QuickFixAnnotationPriority annotationPriority) {
		fAnnotationPriority = annotationPriority;
	}

	@Override
	public int compareTo(QuickProposalsWrapper other) {
		// Enums compare by declaration order, so CURSOR ranks before LINE and the waivers rank
		// last. Ties go to the type priority, then to the lower marker offset.
		int result = fAnnotationPriority.compareTo(other.fAnnotationPriority);
		if (result == 0) {
			result = fPriorityByType.compareTo(other.fPriorityByType);
		}
		if (result == 0) {
			// Integer.compare rather than subtraction, so far-apart offsets cannot overflow.
			result = Integer.compare(fMarkerOffset, other.fMarkerOffset);
		}
		return result;
	}
}
