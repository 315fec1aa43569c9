/*
 * Evaluates a $cast call inside the interpreter. updateValue stores each argument under its local
 * name, and invokeOn then reads the destination as dest_var and the source as source_exp. An
 * accepted cast applies the source to the destination and returns a one-bit 1. A rejected cast
 * leaves the destination alone and returns a one-bit 0. Class handles, a null value into a class
 * destination, and number-to-number casts each take their own path, and any other combination is
 * logged but still assigned.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarCast extends XVlogMethodValueHolder {
	public XVlogDollarCast(XVlogValueHolderFactory factory, XNamedElement obj, IELParamValue thisValue,
                           XInstValueHolder thisValueHolder, boolean isInterface) {
		super(factory, obj, thisValue, thisValueHolder, isInterface);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject context) {
		return null;
	}

	/**
	 * Ignores element and assign and keeps only the value, so invokeOn can fetch it back by name.
	 */
	@Override
	public void updateValue(String localName, IRfNamedElement element,
			IELParamValue value, boolean assign) {
		putValueDirectly(localName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator occ, IHidEvaluator eval,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {

        IELParamValue valHolder = getValueDirectly("dest_var");
        IELParamValue valExpr = getValueDirectly("source_exp");

        IHidEvaluationGuardian logger = getFactory().getGuardian(false);
        // A side counts as class-typed only when it is a value holder whose element is a class.
        boolean isValHolder = valHolder instanceof XValueHolder && XValueHolderFactory.isClass(valHolder.getNamedElement(), false);
        boolean isValExpr = valExpr instanceof XValueHolder && XValueHolderFactory.isClass(valExpr.getNamedElement(), false);
        if (isValHolder && isValExpr) {
            // The destination type is reached through the holder's XElement, while the source type
            // is the value's own named element.
            IRfNamedElement destType = ((XValueHolder) valHolder).getXElement().getNamedElement();
            IRfNamedElement sourceType = valExpr.getNamedElement();
            // A null source handle is accepted if either type can be cast to the other.
            if (valExpr.isNull()) {
                if (sourceType != null && sourceType.xCanCastTo(destType)) {
                    valHolder.applyValue(valExpr, logger);
                    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
                }
                if (destType != null && destType.xCanCastTo(sourceType)) {
                    valHolder.applyValue(valExpr, logger);
                    return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
                }
                return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
            } else {
                // check class cast
                IRfNamedElement origin = sourceType;
                // A source with no named element skips the cast check and ends in the 0 result
                // below.
                if (origin == null) {
                    // could be simple type
                } else {
                    // A non-null source handle is accepted only when its type casts to the
                    // destination type.
                    if (sourceType != null && sourceType.xCanCastTo(destType)) {
                        valHolder.applyValue(valExpr, logger);
                        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
                    }
                }
                return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
            }

        } else if (isValHolder && valExpr instanceof IELParamValue.NullXValue) {
            valHolder.applyValue(valExpr, logger);
            return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
        } else {
            boolean isVal1Number = valHolder instanceof ELParamValues.ParamValueNumber;
            boolean isVal2Number = valExpr instanceof ELParamValues.ParamValueNumber;

            if (isVal1Number && isVal2Number) {
                // convert to number == bit equal
                BitVectorContext node = BitVectorContext.forNumber(valHolder.getNumber(), valHolder.getElement());
                // With an enum destination, the source must equal one of the enum's values. For
                // values 0, 1 and 2, a source of 2 is assigned and returns 1, while a source of 5
                // returns 0 with no assignment.
                ELEnumTypeWrapper realType = valHolder.getEnumTypeWrapper();
                if (realType != null) {
                    Collection<IELParamValue> values = realType.getValues();
                    // An enum with no values accepts no source.
                    if (values == null || values.isEmpty()) {
                        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
                    }

                    // the source value must match one of the enum's values
                    boolean valid = false;
                    for (IELParamValue val : values) {
                        IELParamValue r = val.compareEq(valExpr,node);
                        // A comparison counts as a match whenever ELUtils.isFalse does not report
                        // its result as false.
                        valid = !ELUtils.isFalse(r);
                        if (valid) {
                            break;
                        }
                    }
                    if (!valid) {
                        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
                    }
                }

                valHolder.applyValue(node.convertValue(valExpr), logger);
                return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
            }
        }
        // Reached only when the two values are not both numbers in the last branch. The error is
        // logged, but the value is still applied and 1 is returned.
        logger.logError("$cast not-supported for this case");
        valHolder.applyValue(valExpr, logger);
        return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
    }
}
