/*
 * A built-in numeric, char, bool or void type, stored as a kind plus const and unsigned flags.
 */
package ro.evvono.dvt.cdt.model.index.types;

import ro.evvono.dvt.model.cindex.ICPrimitiveType;

public class CDTPrimitiveType extends CDTAbstractType implements ICPrimitiveType {

    private final PrimitiveKind kind;
    private final boolean isUnsigned;

    public CDTPrimitiveType(boolean isConst, PrimitiveKind kind, boolean isUnsigned) {
        super(isConst);
        this.kind = kind;
        this.isUnsigned = isUnsigned;
    }

    @Override
    public PrimitiveKind getKind() {
        return kind;
    }

    @Override
    public boolean isUnsigned() {
        return isUnsigned;
    }

    @Override
    public String print() {
        // The qualifiers come in a fixed order, const then unsigned, so const unsigned int prints
        // "const unsigned int".
        StringBuilder builder = new StringBuilder().append(constPrefix())
                .append(isUnsigned() ? "unsigned " : "");
        String s;
        switch (kind) {
            case eVoid:    s = "void"; break;
            case eFloat:   s = "float"; break;
            case eDouble:  s = "double"; break;

            case eShort:   s = "short"; break;
            case eInt:     s = "int"; break;
            case eLong:    s = "long"; break;
            case eChar:    s = "char"; break;
            case eBoolean: s = "bool"; break;

            // A basic type the bridge could not map prints as "?".
            case eUnknown: s = "?"; break;
            // Reached only if PrimitiveKind has a constant this switch does not list, which stops
            // the print instead of producing empty text.
            default: throw new IncompatibleClassChangeError();
        }
        builder.append(s);
        return builder.toString();
    }

    @Override
    public String toString() {
        return print();
    }

}
