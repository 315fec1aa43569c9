/*
 * Evaluates a $deposit call by turning it into an ordinary assignment and running it at once.
 * invokeOn takes the hid objects of the variable and value arguments and builds a binary =
 * operator from them, marked as both a blocking assignment and a procedural deposit. It then
 * evaluates that operator through ELUtils with the caller's evaluator and no bit-vector context.
 * The call itself yields VOID.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Arrays;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XVlogDollarDeposit extends XVlogMethodValueHolder {
	public XVlogDollarDeposit(XVlogValueHolderFactory factory, XNamedElement obj, IELParamValue thisValue,
                              XInstValueHolder thisValueHolder, boolean isInterface) {
		super(factory, obj, thisValue, thisValueHolder, isInterface);
	}

	@Override 
	public boolean resolveThisValue() {
		return true;
	}

	@Override
	public IELParamValue invokeOn(IHidOperator occ, IHidEvaluator eval,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
        // args must contain entries keyed variable and value. The operator is built from their
        // unevaluated hid objects rather than from computed values.
        HidEvalCenter.MethodCallStatement.ArgumentInfo varInfo = args.get("variable");
        HidEvalCenter.MethodCallStatement.ArgumentInfo valueInfo = args.get("value");
        // builds a blocking procedural-deposit assignment "variable = value"
        IHidObject deposit = (IHidObject) STransformer.BUILDERS.buildOperator(
                varInfo.argHidObject,
                Arrays.asList(valueInfo.argHidObject),
                498,
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                "=",
                HidOperatorOccurrence.DUMMY_OCCURRENCE,
                HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER | HidQualifierCache.IS_PROCEDURAL_DEPOSIT_QUALIFIER
        );

        // The deposit takes effect here, during invokeOn, under the guardian from
        // getGuardian(true); the value returned to the caller carries nothing.
        ELUtils.evaluateHidObject(deposit,eval,(BitVectorContext)null, getFactory().getGuardian(true));

        return IELParamValue.VOID;
    }
}
