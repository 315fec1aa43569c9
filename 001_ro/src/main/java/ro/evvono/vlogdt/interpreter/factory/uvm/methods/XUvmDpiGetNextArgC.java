/*
 * Walks the factory's option strings through the shared argIndex cursor as XDpiGetNextArgC does,
 * but a nonzero first argument rewinds the cursor to 0 before the read, letting a caller restart
 * the walk from the first option.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XUvmDpiGetNextArgC extends XVlogMethodValueHolder {

	public XUvmDpiGetNextArgC(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
			XInstValueHolder instanceHolder, boolean autoLearnParamType) {
		super(factory, namedElement, value, instanceHolder, autoLearnParamType);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

		// The first key in the map's iteration order is taken as the restart flag.
		final List<String> paramNames = new ArrayList<>(params.keySet());

		if (!paramNames.isEmpty()) {
			IELParamValue currentInIntParsed = getValueDirectly(paramNames.get(0));
			// This check and the undefined check below return an empty string without moving the
			// cursor.
			if (ELUtils.isEmptyParamValue(currentInIntParsed)) {
				return ELUtils.parseParamValue("");
			}
			if (DVTNumber.isNullOrUndefined(currentInIntParsed.getNumber())) {
				return ELUtils.parseParamValue("");
			}

			// Any nonzero flag, such as 1, resets the cursor; 0 continues from where the last call
			// stopped.
			if (currentInIntParsed.getNumber().intValue2() != 0) {
				getFactory().argIndex = 0;
			}
		}

		// An empty list fails this check too, since argIndex is at least 0 and so not below a size
		// of 0.
		if (getFactory().options == null || getFactory().argIndex >= getFactory().options.size()) {
			return ELUtils.parseParamValue("");
		}

		// After a reset with options ["a", "b"], this returns "a" and leaves argIndex at 1.
		getFactory().argIndex++;
		return ELUtils.parseParamValue(getFactory().options.get(getFactory().argIndex - 1));
	}

}
