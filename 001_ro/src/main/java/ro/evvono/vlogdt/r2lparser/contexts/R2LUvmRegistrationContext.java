/*
 * Supplies field-editor completion proposals for rfClass. Proposals for the fragment, class and
 * kind come from R2LProposalManager and pass through prependFieldEditorElement. Unlike the other
 * contexts it reads none of the scope containers and none of the boolean flags.
 */
package ro.evvono.vlogdt.r2lparser.contexts;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.r2lparser.R2LNoProposalElement;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;

public class R2LUvmRegistrationContext extends R2LContext {

    private RfClass rfClass;

    public R2LUvmRegistrationContext(R2LBaseContext base, RfClass rfClass) {
        super(base.manager, base.primaryContainer, base.secondaryContainer, base.tertiaryContainer, base.kind);
        this.rfClass = rfClass;
    }

    @Override
    public IRfNamedElement[] completeElements(int beginOffset, String fileFragment, boolean forHyperlink, boolean considerAspects, boolean completeAll, boolean doRequestPackageOnly, boolean isRuleExpression, boolean considerOnlyEnclosingScope) {
        // With any other manager it returns a one-element array holding an R2LNoProposalElement,
        // so the cast below is never reached.
        if (!(manager instanceof R2LProposalManager)) {
            return new RfNamedElement[] { new R2LNoProposalElement() };
        }

        R2LProposalManager r2lManager = (R2LProposalManager) manager;

        IRfNamedElement proposalElements[] = r2lManager.prependFieldEditorElement(r2lManager.getFieldEditorProposals(fileFragment, rfClass, kind));
        return proposalElements;
    }

}
