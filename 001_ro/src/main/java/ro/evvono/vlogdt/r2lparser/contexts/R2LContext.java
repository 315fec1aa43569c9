/*
 * Abstract base shared by the completion contexts. It holds the manager that computes proposals,
 * up to three scope containers and an integer kind, and each subclass chooses in completeElements
 * which manager calls to chain and in what order.
 */
package ro.evvono.vlogdt.r2lparser.contexts;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.r2lparser.R2LManager;
import ro.evvono.vlogdt.r2lparser.R2LScopeContainer;

public abstract class R2LContext {

    protected R2LManager manager;

    protected R2LScopeContainer primaryContainer;
    protected R2LScopeContainer secondaryContainer;
    protected R2LScopeContainer tertiaryContainer;

    protected int kind;

    public R2LContext(R2LManager manager, R2LScopeContainer primaryContainer, R2LScopeContainer secondaryContainer, R2LScopeContainer tertiaryContainer, int kind) {
        super();
        this.manager = manager;
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;
        this.tertiaryContainer = tertiaryContainer;
        this.kind = kind;
    }

    /**
     * Leaves all three containers null.
     */
    public R2LContext(R2LManager manager, int kind) {
        super();
        this.manager = manager;
        this.kind = kind;
    }

    /**
     * Leaves the three containers null and kind at its default of 0.
     */
    public R2LContext(R2LManager manager) {
        super();
        this.manager = manager;
    }

    public abstract IRfNamedElement[] completeElements(int beginOffset, String fileFragment, boolean forHyperlink, boolean considerAspects, boolean completeAll,
            boolean doRequestPackageOnly, boolean isRuleExpression, boolean considerOnlyEnclosingScope);
}
