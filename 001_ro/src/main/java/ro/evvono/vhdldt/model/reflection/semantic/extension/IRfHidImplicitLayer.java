/*
 * Default type tests for implicit semantic objects. Most methods read getType() once and compare
 * it with one fixed code or, for physical units, a named constant. isNumber widens the inherited
 * number check, and isSensitivityListAll is defined through isAll. The operator layer's isRelease
 * calls isRelease here on an operator's first right-hand value.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;

public interface IRfHidImplicitLayer extends IHidImplicit {
    @Override
    default boolean isOthers() {
        if (97 == getType())
            return true;
        return false;
    }

    default boolean isDecimalNumber() {
        if (243 == getType())
            return true;
        return false;
    }

    default boolean isBitBaseStringLiteral() {
        if (184 == getType())
            return true;
        return false;
    }

    @Override
    default boolean isStringLiteral() {
        if (242 == getType())
            return true;
        return false;
    }

    @Override
    default boolean isNumber() {
        int type = getType();
        // True when the inherited check, the decimal-number test or either of codes 180 and 184
        // accepts the type. Since 184 is also the code isBitBaseStringLiteral tests, those
        // literals count as numbers.
        if ( !IHidImplicit.super.isNumber()
                && !isDecimalNumber()
                && 180 != type
                && 184 != type )
            return false;
        return true;
    }

    @Override
    default boolean isLiteralNull() {
        if (84 == getType())
            return true;
        return false;
    }

    default boolean isLiteralNew() {
        if (79 == getType())
            return true;
        return false;
    }

    default boolean isPhysicalUnit() {
        int type = getType();
        if (IHidImplicitConstants.ImplicitType.PHYSICAL_UNIT.id == type)
            return true;
        return false;
    }

    default boolean isCharacter() {
        if (181 == getType())
            return true;
        return false;
    }

    default boolean isBox() {
        if (195 == getType())
            return true;
        return false;
    }

    default boolean isAll() {
        if (9 == getType())
            return true;
        return false;
    }

    default boolean isConstant() {
        if (31 == getType())
            return true;
        return false;
    }

    default boolean isSignal() {
        if (130 == getType())
            return true;
        return false;
    }

    default boolean isVariable() {
        if (155 == getType())
            return true;
        return false;
    }

    default boolean isRelease() {
        // Code 123 is what lets an operator layer object report itself as a release through its
        // first right-hand value.
        if ( 123 == getType() )
            return true;
        return false;
    }

    @Override
    default boolean isSensitivityListAll() { return isAll(); }
}
