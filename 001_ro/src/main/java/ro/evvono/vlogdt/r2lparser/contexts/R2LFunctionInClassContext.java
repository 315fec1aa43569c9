package ro.evvono.vlogdt.r2lparser.contexts;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.VlogR2LCompletionProposal;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LSuperAccessStrategy;

/**
 * Context identified for completion inside a function body.<br>
 *
 */
public class R2LFunctionInClassContext extends R2LContext {

	/** the function in which code completion was triggered */
	private RfFunction function;

	/**
	 * Constructor.<br>
	 * 
	 */
	public R2LFunctionInClassContext(R2LBaseContext base, RfFunction function) {
		// Copies the base context's state, so the proposals are computed over the same containers
		// and level.
		super(base.manager, base.container, base.selfContainer, base.parentContainer, base.level);
		this.function = function;
	}

	/**
	 * Resolves proposals for the current container and adds super-access scoring inside a super.
	 * expression. It then prepends the field-editor, namespace and, when replaceWord is set,
	 * struct-pattern entries.
	 */
	@Override
	public IRfNamedElement[] getProposals(int documentOffset, String match, boolean includeProject, boolean includeUnpreferred,
			boolean replaceWord, boolean extractInitialPrefix, boolean deepSearch, boolean exhaustiveCompletion) {
		// 1. build proposals from resolved container
		final R2LProposalManager manager = (R2LProposalManager) this.manager;
		// The cast relies on resolveElements returning VlogR2LCompletionProposal items for this
		// manager.
		@SuppressWarnings("unchecked")
		List<VlogR2LCompletionProposal> proposals =
				(List<VlogR2LCompletionProposal>) manager.resolveElements(selfContainer, parentContainer, documentOffset, match,
						includeProject, includeUnpreferred, replaceWord, extractInitialPrefix, deepSearch);

		// get value needed to assign appropriate strategies to completion proposal
		boolean isSuperAccess = selfContainer != null && selfContainer.type instanceof RfSuperImplicitVariable;
		// These are computed once before the loop and shared by every proposal's strategy.
		boolean isConstructor = function.isConstructor();
		// This may be null when nothing is overridden, and it is passed on as it is.
		RfFunction functionToCallIntoSuper = RfBatchUtils.findOverriddenFunction(function, false);

		for (VlogR2LCompletionProposal p : proposals) {
			// 1... if not in super access => do nothing

			if (isSuperAccess) { // 2... if in super access => prefer properties and functions from class hierarchy
				p.addStrategy(new VlogR2LSuperAccessStrategy(functionToCallIntoSuper, isConstructor));
			}
		}
		// 1. prepare the proposal objects
		IRfNamedElement[] result = manager.prependFieldEditorElement(
				manager.sortAndConvert(proposals, match));

		// Namespace elements are added after sorting, so they keep their place at the front rather
		// than being ranked.
		result = manager.prependNamespaceElements(result, selfContainer, match);


		// 4. inject struct-pattern
		if (replaceWord) {
			result = manager.prependStructPattern(result, parentContainer, selfContainer, match);
		}

		return result;

	}

}
