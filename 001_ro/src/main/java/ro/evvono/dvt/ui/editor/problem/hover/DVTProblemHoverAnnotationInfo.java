package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.List;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;

/**
 * A problem annotation under the hover, where it stands and the proposals that fix it.
 */
public class DVTProblemHoverAnnotationInfo {

	public final Annotation annotation;
	public final Position position;
	/**
	 * The fixes of the annotation followed by the quick assists at the offset, in display order;
	 * the list is held as given, not copied.
	 */
	public final List<ICompletionProposal> proposals;

	public DVTProblemHoverAnnotationInfo(Annotation annotation, Position position, List<ICompletionProposal> proposals) {
		this.annotation = annotation;
		this.position = position;
		this.proposals = proposals;
	}
}
