/*
 * Completes members for code inside a function whose direct parent is a class. Proposals are first
 * collected from the secondary and tertiary containers through the proposal manager. When the
 * qualifier is the super implicit variable, each proposal gets a super-access strategy. The list
 * is then turned into an array, and field-editor, namespace and, for full completion,
 * struct-pattern elements are prepended.
 */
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
 * Completion inside a function whose direct parent is a class; handles access through the super
 * implicit variable.
 */
public class R2LFunctionInClassContext extends R2LContext {

    /** the function in which code completion was triggered */
    private RfFunction function;

    /**
     * Copies every base field, so this context answers for the same manager, containers and kind
     * that the base context was built with.
     */
    public R2LFunctionInClassContext(R2LBaseContext base, RfFunction function) {
        super(base.manager, base.primaryContainer, base.secondaryContainer, base.tertiaryContainer, base.kind);
        this.function = function;
    }

    @Override
    public IRfNamedElement[] completeElements(int beginOffset, String fileFragment, boolean forHyperlink, boolean considerAspects, boolean completeAll, boolean doRequestPackageOnly, boolean isRuleExpression, boolean considerOnlyEnclosingScope) {
        // The cast holds for contexts built by R2LContextUtils.createContext, which runs its
        // factories only when the manager is a proposal manager.
        R2LProposalManager r2lManager = (R2LProposalManager) manager;

        List<VlogR2LCompletionProposal> proposals = r2lManager.collectMemberProposals(secondaryContainer, tertiaryContainer, beginOffset, fileFragment, forHyperlink, considerAspects, completeAll, doRequestPackageOnly,
                isRuleExpression);

        // Super access means the secondary container's type is the super implicit variable; any
        // other qualifier, or no secondary container, leaves the proposals without the extra
        // strategy.
        boolean isSuperAccess = (secondaryContainer != null && secondaryContainer.type instanceof RfSuperImplicitVariable);
        boolean isConstructor = function.isConstructor();
        // Looked up once, before the loop, and shared by every strategy added below; it is
        // computed even when no proposal will use it.
        RfFunction originalFunction = RfBatchUtils.findOverriddenFunction(function, false);
        
        for (VlogR2LCompletionProposal p : proposals) {
            if (isSuperAccess)
                p.addStrategy(new VlogR2LSuperAccessStrategy(originalFunction, isConstructor));
        }

        IRfNamedElement[] elements = r2lManager.prependFieldEditorElement(r2lManager.toElementArray(proposals, fileFragment));

        elements = r2lManager.prependNamespaceElements(elements, secondaryContainer, fileFragment);

        // The struct pattern is added only when all completions are requested; otherwise the
        // namespace-prefixed array is returned as it is.
        if (completeAll) {
            elements = r2lManager.prependStructPattern(elements, tertiaryContainer, secondaryContainer, fileFragment);
        }

        return elements;
    }

}
