/*
 * Implements $dumpvars: it reads the levels argument, resolves every other argument into a Hid
 * paired with its scope value, then registers dump scopes through factory2. Without levels, every
 * module instance is dumped at unlimited depth. With levels, only the caller's enclosing instance
 * is dumped, limited to that depth and to the collected variables.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * $dumpvars SV function.
 */
public class XVlogDollarDumpVars extends XVlogMethodValueHolder {

	public XVlogDollarDumpVars(XVlogValueHolderFactory  xVlogValueHolderFactory , XNamedElement rfNamedElement, IELParamValue returnedValueParam,
			XInstValueHolder parentScope, boolean isUvmScope) {
		super(xVlogValueHolderFactory , rfNamedElement, returnedValueParam, parentScope, isUvmScope);
	}

	@Override
	public void updateValue(String containingFileName, IRfNamedElement details, IELParamValue newValue,
			boolean forceUpdate) {
		putValueDirectly(containingFileName, newValue);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> argValueScopesMap) {

		try {

			IELParamValue levels = getValueDirectly("levels");

			// Removing levels from the caller's map leaves only the variable arguments for the
			// loop below.
			argValueScopesMap.remove("levels");

			new ArrayList<>(argValueScopesMap.keySet());

			Map variables = new LinkedHashMap<>();

			for (HidEvalCenter.MethodCallStatement.ArgumentInfo argv : argValueScopesMap.values()) {

				Hid hidObject = XUtils.asHid(argv.argHidObject);
				// The first argument that does not resolve stops the call and returns UNDEFINED.
				if (hidObject == null) {
					getFactory().printError("Specified instance '" + operator + "' does not exist");
					return IELParamValue.UNDEFINED;
				}
				variables.put(hidObject, XUtils.getScopeValue(argv.argValueScope));
			}

			// In this branch the variables collected above are not passed; null is given instead.
			if (ELUtils.isUndefined(levels)) {

				// Copying the instance holders into a LinkedHashSet drops duplicates while keeping
				// their order; holders whose element is not an RfModule are skipped.
				LinkedHashSet<XInstValueHolder> allChildren = new LinkedHashSet<XInstValueHolder>(getFactory()
						.getInstanceHolders().values());
				for (XInstValueHolder child : allChildren) {
					if (!(child.getNamedElement() instanceof RfModule)) {
						continue;
					}
					factory2.addDumpScopes(child, Integer.MAX_VALUE, null);
				}
				return ELParamValues.ParamValueNumber.VOID;
			}
			// If the evaluator is not an XValueHolder, nothing is registered and VOID is returned.
			if (evaluator instanceof XValueHolder) {
				// walk up to the enclosing instance
				IHidEvaluator thisScope = evaluator;
				// Follows getOuterValue until an XInstValueHolder is reached; running out of outer
				// values returns VOID with nothing dumped.
				while (!(thisScope instanceof XInstValueHolder) && thisScope != null) {
					thisScope = ((XValueHolder) thisScope).getOuterValue();
				}
				if (thisScope == null) {
					return ELParamValues.ParamValueNumber.VOID;
				}
				int levelsNumber = levels.getNumber().intValue2();
				// A level count of 0 means unlimited depth, so levels 0 becomes Integer.MAX_VALUE
				// while levels 2 stays 2.
				if (levelsNumber == 0) {
					levelsNumber = Integer.MAX_VALUE;
				}
				factory2.addDumpScopes(thisScope, levelsNumber, variables);
			}
		} catch (Exception e) {
			// Any exception is logged through the guardian with its message, and the call still
			// returns VOID.
			getFactory().getGuardian(false).logError("$dumpvars failed: " + e.getMessage());
		}
		return ELParamValues.ParamValueNumber.VOID;
	}
}
