/*
 * A typedef that keeps its name and the resolved underlying type. It prints as the underlying type
 * unless that type is an unnamed struct.
 */
package ro.evvono.dvt.cdt.model.index.types;

import ro.evvono.dvt.model.cindex.ICType;
import ro.evvono.dvt.model.cindex.ICTypedefType;

public class CDTTypedefType extends CDTAbstractType implements ICTypedefType {

    private final String name;
    private final ICType underlyingType;

    public CDTTypedefType(boolean isConst, String name, ICType underlyingType) {
        super(isConst);
        this.name = name;
        this.underlyingType = underlyingType;
    }

    @Override
    public ICType getUnderlyingType() {
        return underlyingType;
    }

    @Override
    public String print() {
        // An unnamed struct would print as "unnamed struct", so the typedef's own name is used
        // instead.
        if (underlyingType instanceof CDTStructType &&
                ((CDTStructType)underlyingType).getName().isEmpty()) {
            // Special case for "typedef struct {...} S;" (where S = anonymous struct)
            return constPrefix() + name;
        }
        return constPrefix() + underlyingType.print();
    }

    @Override
    public String toString() {
        // Shows both sides for debugging, so size_t over unsigned long gives "size_t -> unsigned
        // long".
        return constPrefix() + name + " -> " + underlyingType.toString();
    }

}
