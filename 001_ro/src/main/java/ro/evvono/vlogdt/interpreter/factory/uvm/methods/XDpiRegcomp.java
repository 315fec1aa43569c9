package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import com.google.re2j.Pattern;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Compiles the "regex" argument with RE2J and returns a chandle value that the factory maps to the
 * compiled pattern.
 */
public class XDpiRegcomp extends XVlogMethodValueHolder {

	public XDpiRegcomp(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
			XInstValueHolder instanceHolder, boolean autoLearnParamType) {
		super(factory, namedElement, value, instanceHolder, autoLearnParamType);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

		IELParamValue split = getValueDirectly("regex");
		// An empty argument or an empty display string returns EMPTY_VALUE, so no handle is
		// created.
		if (ELUtils.isEmptyParamValue(split)) {
			return IELParamValue.EMPTY;
		}

		String reg = ELUtils.toDisplayString(split);
		if (reg == null || reg.isEmpty()) {
			return IELParamValue.EMPTY;
		}

		Pattern pattern;

		// The handle value is built from the member named "chandle"; when that member cannot be
		// resolved the result is EMPTY_VALUE.
		IRfNamedElement rfElem = this.getNamedElement().getMember("chandle", DVTRfUtils.MEMBERS_TYPES,
				null, true, true, false, true, false);
		if (rfElem != null) {
			XNamedElement elem = XNamedElement.fromEvaluator(rfElem, null, true,
					getFactory().getGuardian(false).isLinterStaticAnalysisMode());
			if (elem != null) {
				IELParamValue chandle = getFactory().createValueFor(elem, (IELParamValue) null, getInstanceHolder());
				// The regex text is compiled only when the factory has no pattern stored for it;
				// one already stored is reused, and a new handle is created and cached either way.
				pattern = factory2.getPatternForRegex(reg);
				if (pattern == null) {
					pattern = Pattern.compile(reg);
				}
				// The NULL flag is cleared on the handle before it is used as a key in the
				// pattern cache.
				chandle.setFlag(false);
				factory2.cachePattern(chandle, pattern);
				return chandle;
			}
		}

		return IELParamValue.EMPTY;
	}

}
