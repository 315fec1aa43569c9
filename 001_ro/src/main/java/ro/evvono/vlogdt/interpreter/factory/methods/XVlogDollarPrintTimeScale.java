/*
 * Implements $printtimescale. It resolves the element named by the hierarchical_identifier
 * argument, or the evaluator's own element when no value was stored for it. It reads that
 * element's effective timescale and prints "Time scale of (path) is unit / precision" through the
 * guardian's dollar_display. The printed path comes from getHierarchicalPath, falling back to the
 * stored value's description or the evaluator path. An element that is not an RfNamedElement or
 * has no timescale produces an "Illegal argument" error, and every path returns VOID.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Interpreter value holder for the $printtimescale system task.
 */
public class XVlogDollarPrintTimeScale extends XVlogMethodValueHolder {


	public XVlogDollarPrintTimeScale(XVlogValueHolderFactory factory, XNamedElement parent, IELParamValue paramValue, XInstValueHolder ownerInst, boolean isStatic) {
		super(factory, parent, paramValue, ownerInst, isStatic);
	}
	
	/**
	 * Arguments are kept by name so that invokeOn can read hierarchical_identifier back with
	 * getValueDirectly.
	 */
	@Override
	public void updateValue(String name, IRfNamedElement field, IELParamValue fieldValue, boolean isStatic) {
		putValueDirectly(name, fieldValue);
	}
	

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {

		IELParamValue hidIdentifier = getValueDirectly("hierarchical_identifier");
		
		IRfNamedElement refElement = null;
		// When no hierarchical_identifier value was stored, the evaluator's own element is the one
		// whose timescale is reported.
		if (hidIdentifier != null) {
			refElement = hidIdentifier.getNamedElement();
		} else {
			refElement = evaluator.getNamedElement();
		}
		
		String hidIdentifierNameString = getHierarchicalPath(evaluator, args);
		
		// An empty path, as returned when the argument is not an IHid, is replaced by the stored
		// value's description or the evaluator's path.
		if (hidIdentifierNameString.isEmpty()) {
			if (hidIdentifier != null) {
				hidIdentifierNameString = hidIdentifier.describe(false);
			} else {
				hidIdentifierNameString = XUtils.getEvaluatorPath(evaluator);
			}
		}
		
		if (!(refElement instanceof RfNamedElement)) {
			getFactory().getGuardian(false).logError("Illegal argument: " + hidIdentifierNameString);
			return IELParamValue.VOID;			
		}
		
		HidImplicit[] referencedElTimeScale = ((RfNamedElement)refElement).getEffectiveTimescale();

		if (referencedElTimeScale == null) {
			getFactory().getGuardian(false).logError("Illegal argument: " + hidIdentifierNameString);
			return IELParamValue.VOID;			
		}

		// Element 0 of the effective timescale is printed as the time unit and element 1 as the
		// precision.
		HidImplicit reportTimeUnit = referencedElTimeScale[0];
		HidImplicit reportTimePrecision = referencedElTimeScale[1];
		
		String text = DVTStringUtil.concat("Time scale of (", hidIdentifierNameString ,
									") is ", reportTimeUnit.getName(), " / " , reportTimePrecision.getName(), "\n");
		
		getFactory().getGuardian(false).dollar_display(text, false);
      	
		return IELParamValue.VOID;
	}


	/**
	 * Builds the dotted name of the argument from the hid's own name, prefixed by its hierarchical
	 * name when that is non-empty. It is prefixed again by the evaluator's element path when the
	 * ancestor hid's element is an RfInstance. Example: name x with hierarchical name a.b gives
	 * a.b.x, and with evaluator path top.u1 it becomes top.u1.a.b.x. A non-IHid argument yields an
	 * empty string.
	 */
	private String getHierarchicalPath(IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> args) {
		
		IHidObject argHidObj = XUtils.getArgHidObject(args, "hierarchical_identifier");
		
		String hidIdentifierNameString = "";
		
		if (argHidObj instanceof IHid) {
			hidIdentifierNameString = DVTStringUtil.concat(hidIdentifierNameString, XUtils.getHidName((RfHid)argHidObj));
			ElementPath elPath = ((IHid)argHidObj).getHierarchicalName();
			
			if (!elPath.isEmpty()) {
				hidIdentifierNameString = DVTStringUtil.concat(elPath.toString("."), ".", hidIdentifierNameString);
			}

			// Identifiers rooted in an instance are prefixed with the evaluator's path
			if (((RfHid)argHidObj).getAncestorHid().getElement() instanceof RfInstance) {
				hidIdentifierNameString = DVTStringUtil.concat(((XValueHolder)evaluator).getElementPath().toString("."), ".", hidIdentifierNameString);
			}
		}
		
		return hidIdentifierNameString;
	}
	
	/**
	 * Returns true unconditionally, marking the call as one with side effects (its printed
	 * output).
	 */
	public boolean hasSideEffects() {
		return true;
	}
	
}
