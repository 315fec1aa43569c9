/*
 * An array type that keeps only its element type; the array's length is not stored.
 */
package ro.evvono.dvt.cdt.model.index.types;

import ro.evvono.dvt.model.cindex.ICArrayType;
import ro.evvono.dvt.model.cindex.ICType;

public class CDTArrayType extends CDTAbstractType implements ICArrayType {

    private final ICType elementType;

    public CDTArrayType(boolean isConst, ICType elementType) {
        super(isConst);
        this.elementType = elementType;
    }

    @Override
    public ICType getElementType() {
        return elementType;
    }

    @Override
    public String print() {
        // For a const array of int this gives "const int[]", and an array of arrays of char gives
        // "char[][]".
        return constPrefix() + elementType.print() + "[]";
    }

    @Override
    public String toString() {
        return print();
    }

}
