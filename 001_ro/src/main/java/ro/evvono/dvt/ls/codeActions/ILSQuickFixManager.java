/*
 * Declares how quick-fix completion proposals of one numeric kind are produced for a marker in a
 * text viewer, using the scope, character offset, position and element name of the problem.
 */
package ro.evvono.dvt.ls.codeActions;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface ILSQuickFixManager {
	/**
	 * The cancellation supplier can be polled to stop early; a proposals list is passed in as well
	 * as returned, and nothing here says whether the result is that same list.
	 */
	List<ICompletionProposal> getProposalsByKind(BooleanSupplier cancelled, int quickFixKind, boolean hierarchicalId, IMarker marker, ITextViewer viewer, IRfScopeElement scope, int charStart,
			Position position, String elementName, List<ICompletionProposal> proposals, boolean isOvm);
}
