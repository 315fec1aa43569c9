/*
 * Builds the completion proposals for an always block through R2LProposalManager. Prioritized
 * proposals from the secondary and tertiary containers become an array, namespace elements are
 * added, and struct patterns are added only when completeAll is set.
 */
package ro.evvono.vlogdt.r2lparser.contexts;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;

public class R2LAlwaysBlockContext extends R2LContext {

    /**
     * Copies the manager, the three containers and kind from base, and keeps no reference to base
     * itself.
     */
    public R2LAlwaysBlockContext(R2LBaseContext base) {
        super(base.manager, base.primaryContainer, base.secondaryContainer, base.tertiaryContainer, base.kind);
    }

    @Override
    public IRfNamedElement[] completeElements(int beginOffset, String fileFragment, boolean forHyperlink, boolean considerAspects, boolean completeAll, boolean doRequestPackageOnly, boolean isRuleExpression, boolean considerOnlyEnclosingScope) {
        // The base's manager must be an R2LProposalManager for this cast to succeed.
        R2LProposalManager r2lManager = (R2LProposalManager) manager;

        IRfNamedElement[] elements = r2lManager.toElementArray(r2lManager.collectPrioritizedProposals(secondaryContainer, tertiaryContainer, beginOffset, fileFragment, forHyperlink, considerAspects, completeAll, doRequestPackageOnly, isRuleExpression,
                kind), fileFragment);

        elements = r2lManager.prependNamespaceElements(elements, secondaryContainer, fileFragment);

        if (completeAll) {
            elements = r2lManager.prependStructPattern(elements, tertiaryContainer, secondaryContainer, fileFragment);
        }

        return elements;
    }

}
