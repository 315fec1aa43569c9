/*
 * Base for converted types that stores the const qualifier and gives subclasses the text prefix
 * for it.
 */
package ro.evvono.dvt.cdt.model.index.types;

import ro.evvono.dvt.model.cindex.ICType;

public abstract class CDTAbstractType implements ICType {

    private final boolean isConst;

    protected CDTAbstractType(boolean isConst) {
        this.isConst = isConst;
    }

    @Override
    public boolean isConst() {
        return isConst;
    }

    /**
     * Subclasses put this in front of their printed form, so const always comes first.
     */
    protected String constPrefix() {
        return isConst() ? "const " : "";
    }

}
