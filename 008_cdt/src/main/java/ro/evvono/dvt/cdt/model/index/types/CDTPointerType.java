/*
 * A pointer type that wraps the type it points to and prints it with a trailing star.
 */
package ro.evvono.dvt.cdt.model.index.types;

import ro.evvono.dvt.model.cindex.ICPointerType;
import ro.evvono.dvt.model.cindex.ICType;

public class CDTPointerType extends CDTAbstractType implements ICPointerType {

    private final ICType pointedToType;

    public CDTPointerType(boolean isConst, ICType pointedToType) {
        super(isConst);
        this.pointedToType = pointedToType;
    }

    @Override
    public ICType getPointedToType() {
        return pointedToType;
    }

    @Override
    public String print() {
        // Each pointer level adds one star, so a pointer to a pointer to char prints "char**".
        return constPrefix() + pointedToType.print() + "*";
    }

    @Override
    public String toString() {
        return print();
    }

}
