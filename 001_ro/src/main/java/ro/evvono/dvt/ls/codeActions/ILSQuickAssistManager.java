package ro.evvono.dvt.ls.codeActions;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 *
 * Interface to be implemented by language specific quick assists
 *
 */
public interface ILSQuickAssistManager {
	/**
	 *
	 * Called by {@link QuickAssistActionsManager} to compute the quick assists and
	 * either add them to the result or remove the class for which the assist was
	 * found from the list of classes for which we need to compute the proposal and
	 * add null to the result in case the assist doesn't have a proposal
	 *
	 * @param timeout
	 *            - used to stop the computation
	 * @param result
	 *            - the result map to add the proposals to
	 * @param viewer
	 * @param document
	 */
	void computeQuickAssistProposals(BooleanSupplier timeout, Map<Class<?>, List<ICompletionProposal>> result , ITextViewer viewer, IDocument document);
}
