/*
 * Default completion context. It hands element resolution straight to the manager's
 * resolveElements with the secondary and tertiary containers, then prepends struct patterns only
 * when the manager is an R2LProposalManager and completeAll is true. The other contexts are built
 * from an instance of this class and copy its fields.
 */
package ro.evvono.vlogdt.r2lparser.contexts;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.r2lparser.R2LManager;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.R2LScopeContainer;

public class R2LBaseContext extends R2LContext {

    public R2LBaseContext(R2LManager manager, R2LScopeContainer primaryContainer, R2LScopeContainer secondaryContainer, R2LScopeContainer tertiaryContainer, int kind) {
        super(manager, primaryContainer, secondaryContainer, tertiaryContainer, kind);
    }

    @Override
    public IRfNamedElement[] completeElements(int beginOffset, String fileFragment, boolean forHyperlink, boolean considerAspects, boolean completeAll, boolean doRequestPackageOnly, boolean isRuleExpression, boolean considerOnlyEnclosingScope) {
        // Unlike the other contexts, this call passes considerOnlyEnclosingScope on and does not
        // pass kind.
        IRfNamedElement[] elements= manager.resolveElements(secondaryContainer, tertiaryContainer, beginOffset, fileFragment, forHyperlink, considerAspects, completeAll, doRequestPackageOnly, isRuleExpression,
                        considerOnlyEnclosingScope);
        
        if (manager instanceof R2LProposalManager && completeAll) {
            R2LProposalManager r2lManager = (R2LProposalManager) manager;
            elements = r2lManager.prependStructPattern(elements, tertiaryContainer, secondaryContainer, fileFragment);
        }
        
        return elements;
    }

}
