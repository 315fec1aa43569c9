/*
 * Implements an assertion call that stays silent when its "condition" argument is a defined number
 * equal to ONE_BIT, and otherwise logs an error through the factory's guardian. The failure text
 * is the "message" argument followed by the line number of the call site. The call yields EMPTY in
 * both outcomes, so it never produces a usable value.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XVlogDollarDvtAssertTrue extends XVlogMethodValueHolder {

	public XVlogDollarDvtAssertTrue(XVlogValueHolderFactory xvalueHolderFactory, XNamedElement objectElement, IELParamValue value,
			XInstValueHolder searchScope, boolean isForArrayElementProxy) {
		super(xvalueHolderFactory, objectElement, value, searchScope, isForArrayElementProxy);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator context,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argumentValues) {
		IELParamValue cond = getValueDirectly("condition");
		// An empty condition, an undefined number, or any defined value not equal to ONE_BIT all
		// fall through to the failure path below; only a matching single bit returns early.
		if (!ELUtils.isEmptyParamValue(cond)){
			DVTNumber condNumber = cond.getNumber();
		
			if (!DVTNumber.isNullOrUndefined(condNumber)){
				if (DVTNumber.valueEquals(condNumber, VlogBitVector.ONE_BIT)){
					return IELParamValue.EMPTY;
				}
			}
		}
		
		String assertionFailedMsg = ELUtils.toDisplayString(getValueDirectly("message"));
		int line = operator.getOccurrence().getLine();
		String msgExtended = DVTStringUtil.concat( assertionFailedMsg, " at line: ", line);
		getFactory().getGuardian(false).logError(msgExtended);
		
		
		return IELParamValue.EMPTY;
	}
}
