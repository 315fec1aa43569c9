/*
 * Implements $scanf-style scanning: the first stored argument is the source, the second the
 * format, and every later one is a target variable. invokeOn reads them in argMap key order and
 * hands the format, target widths and evaluator path to factory2.scan. Each scanned item is then
 * written back into the matching target via applyValue. The source goes in as a size number or as
 * its display string, depending on useValueSize. The result is the count of scanned items, or the
 * scanner's return code when nothing was scanned.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogIntegerNumberFactory;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Vlog implementation of $scanf system function.
 */
public class XVlogDollarScanf  extends XVlogMethodValueHolder {

	/** If <code>true</code> the first argument is passed as a number, otherwise as a string. */
	private boolean useValueSize;

	public XVlogDollarScanf(XVlogValueHolderFactory factory, 
			XNamedElement fieldDecl,
			IELParamValue value,
			XInstValueHolder instance,
			boolean staticInit,
			boolean useValueSize) {
		super(factory, fieldDecl, value, instance, staticInit);
		this.useValueSize = useValueSize;
	}

	@Override
	public void updateValue(String fieldName, IRfNamedElement fieldDecl, IELParamValue value, boolean staticInit) {
		putValueDirectly(fieldName, value);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator op, IHidEvaluator lhsObject,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argMap) {
		// Positions come from argMap's key iteration order, so the map must keep insertion order
		// for index 0 to be the source and index 1 the format.
		List<String> keys = new ArrayList<String>(argMap.keySet());
		IELParamValue readVal = getValueDirectly(keys.get(0)); // 0 - the source that is scanned.
		if (ELUtils.isEmptyParamValue(readVal) || DVTNumber.isNullOrUndefined(readVal.getNumber())) {
			return IELParamValue.EMPTY;
		} else if ( keys.size() < 2 ) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		DVTNumber fromFile = ELUtils.toNumber( getValueDirectly(keys.get(1)) ); // 1 - the format.
		// The format is accepted only when DVTNumber.isSignedVector holds, after which it is cast
		// to VlogBitVector and turned into text.
		if (!DVTNumber.isSignedVector(fromFile) ) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		String framework = ((VlogBitVector) fromFile).toStringValue(true);

		String path = XUtils.getEvaluatorPath(lhsObject);
		List<Object> values = new ArrayList<Object>();
		// One slot per target: with five keys there are three targets, at args indices 0 to 2.
		IELParamValue[] args = new IELParamValue[keys.size() - 2];
		List<Integer> types = new ArrayList<Integer>();
		// A null target keeps its slot in args and gets the scanner's default width 32 in types, so
		// the two lists stay aligned.
		for(int idx =2; idx < keys.size(); idx++) {
			IELParamValue value = getValueDirectly(keys.get(idx));
			args[idx - 2] = value;
			types.add(value != null ? value.getNumber().width() : 32);
		}
		int ret = -1;
		// With useValueSize the source's integer value is the size and no text is passed;
		// otherwise the size is -1 and the source's display string is scanned.
		if (useValueSize) {
			int size = readVal.getNumber().intValue2();
			ret = factory2.scan(size, null, framework, types, path, values);
		} else {
			ret = factory2.scan(-1, ELUtils.toDisplayString(readVal) , framework, types, path, values);
		}
		// A return of -1 or an empty values list skips write-back and returns ret itself.
		if (ret!=-1 && !values.isEmpty()) {
			// Only the first min(args.length, values.size()) targets are written: three targets
			// and two scanned items update the first two and leave the third untouched.
			for(int idx=0; idx<args.length && idx<=values.size()-1; idx++) {
				IELParamValue value = args[idx];
				if (value == null) {
					continue;
				}
				// The context is taken from the target's current number before it is overwritten,
				// so the scanned value is converted through the target's own context.
				BitVectorContext context = BitVectorContext.forNumber(value.getNumber(), null);
				IELParamValue newValue = value;
				Object fromFactory = values.get(idx);
				// String results are parsed into a param value and DVTNumber results are wrapped
				// directly; any other type leaves newValue as the target's current value.
				if (fromFactory instanceof String) {
					newValue = ELUtils.parseParamValue((String) fromFactory);
				} else if (fromFactory instanceof DVTNumber) {
					newValue = ELParamValues.ParamValueNumber.ofNumber((DVTNumber)fromFactory);
				}
				if (context!=null) {
					newValue = context.convertValue(newValue);
				}
				value.applyValue(newValue, getFactory().getGuardian(false));
			}
			// The count is values.size(), which can exceed the number of targets actually written.
			return ELParamValues.ParamValueNumber.ofNumber(VlogIntegerNumberFactory.create(BigInteger.valueOf(values.size())));
		} else {
			return ELParamValues.ParamValueNumber.ofNumber(VlogIntegerNumberFactory.create(BigInteger.valueOf(ret)));
		}
	}
}
