/*
 * Validates a VHDL type conversion. The operand's evaluated abstract must be defined and
 * single-typed, must not be a null literal, an allocator or a string literal, and its type must be
 * closely related to the target type. Closeness is judged on base types from
 * STransformer.getBaseType in non-strict mode, so those calls read and fill the per-element
 * base-type cache. Errors go to the visitor passed in, and the boolean result tells whether the
 * conversion is accepted.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.vhdldt.model.reflection.RfAnyListType;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;

public class STypeConversionOperation extends SOperation {
    /**
     * An undefined or ambiguous operand returns false with no report. A rejected operand kind or
     * an unrelated type reports an error and returns false. A target type that cannot be computed
     * is accepted.
     */
    public boolean checkValidExpressionType(RfHidAccess operator, IHidObject left, ISDataAbstract evaluated,
            SEvaluator.VhdlSemanticOperatorVisitor e) {
        // what we enforce here is the semantic `compatibility` of the conversion type with the expression type
        if (evaluated == null || evaluated == SDataAbstracts.UNDEFINED) {
            return false;
        }

        // an operand with more than 1 possible type is not accepted
        if (SDataUtils.getDataType(evaluated).getTypes().size() > 1) {
            return false;
        }

        String reason = describeInvalidOperand(evaluated);
        if (reason != null) {
            // proceed by reporting the error
            e.reportError(operator,
                    "INVALID_TYPE_CONVERSION: The type conversion operand ''{0}'' cannot be {1}",
                    HidUtils.toNiceStringVHDL(left), reason);
            return false;
        }

        ISDataAbstract destType = SDataAbstracts.get(operator.getAssociatedType(), null, null, LanguageKind.VHDL,
                false, true, false, false, false, false);

        // if this part cannot be computed it's semantic doesn't make sense
        if (destType == null || destType == SDataAbstracts.UNDEFINED) {
            return true;
        }

        ISDataType destDataType = SDataUtils.getDataType(destType);
        ISDataType exprDataType = SDataUtils.getDataType(evaluated);

        if (!areCloselyRelated(destDataType.getType(), exprDataType.getType())) {
            String destTypeName = operator.getAssociatedType().getName();
            String exprTypeName = SDataUtils.getDataType(evaluated).getName();

            e.reportError(operator,
                    "INVALID_TYPE_CONVERSION: The conversion target type ''{0}'' and operand type ''{1}'' are not closely related",
                    destTypeName, exprTypeName);
            return false;
        }

        return true;
    }

    /**
     * Equal base types are related. A numeric scalar is related only to another numeric scalar,
     * and two list types are related when their element types are, checked recursively. Anything
     * else is not related, while a missing base on either side counts as related. Example: two
     * list types whose elements are subtypes of one type reach equal bases on the recursive call.
     */
    private boolean areCloselyRelated(IRfNamedElement dest, IRfNamedElement naturalType) {
        // naturalType is the type obtained from the interpretation of the evaluated abstract

        IRfNamedElement t1 = STransformer.INSTANCE.getBaseType(dest, false);
        IRfNamedElement t2 = STransformer.INSTANCE.getBaseType(naturalType, false);

        if (t1 == null || t2 == null) {
            return true;
        }

        if (t1.equals(t2)) {
            return true;
        }

        // arithmetic (or numeric) conversion
        if (isNumericScalar(t1)) {
            // the other must be numeric as well
            return isNumericScalar(t2);
        } else if (isListType(t1) && isListType(t2)) {
            // we need to check that the base elements are closely related
            return areCloselyRelated(((RfListType)t1).getAssociatedType(),
                    ((RfListType)t2).getAssociatedType());
        } else {
            return false;
        }
    }

    /**
     * Returns the phrase inserted into the INVALID_TYPE_CONVERSION message, or null when the
     * operand is acceptable; types outside the VHDL model are never rejected here.
     */
    private String describeInvalidOperand(ISDataAbstract evaluated) {
        ISDataType exDType = SDataUtils.getDataType(evaluated);

        // an expression cannot be literal null, an allocation
        IRfNamedElement type = exDType.getType();
        if (type == SDataAbstracts.NULL_IMPLICIT) {
            return "a literal null";
        } else if (type == SDataAbstracts.NEW_IMPLICIT) {
            return "an allocator";
        } else if (!(type instanceof RfNamedElement)) {
            return null;
        }

        RfProject rfProject = ((RfNamedElement)type).getRfProject();

        // A list type whose element is the standard ANY_CHARACTER type counts as a string literal;
        // without a project the standard type cannot be looked up, so this check is skipped.
        if (rfProject != null && type instanceof RfAnyListType &&
            ((RfAnyListType)type).getAssociatedType().equals(rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_CHARACTER))) {
            return "a string literal";
        }

        return null;
    }

    private boolean isNumericScalar(IRfNamedElement t1) {
        if (t1 instanceof RfScalarType && ((RfScalarType)t1).isNumericType()) {
            return true;
        }

        return false;
    }

    private boolean isListType(IRfNamedElement t1) {
        return t1 instanceof RfListType;
    }
}
