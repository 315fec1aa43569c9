/*
 * Serves hid lookups for a property or sequence call from three sources, in order. First come
 * scopes stored per hid through setScope. Next is the replacement evaluator, for hids marked as
 * replaced. Last is the inherited XValueHolder lookup.
 */
package ro.evvono.dvt.interpreter;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;

public class XPropertySequenceCallValueHolder extends XValueHolder {
	
	/**
	 * Keyed by hid identity, not equals; a hid stored with a null scope still counts as present
	 * and yields null.
	 */
	private final Map<IHid, ELParamValueScope> scopesByHid = new IdentityHashMap<IHid, ELParamValueScope>();
	private IHidEvaluator replacementEvaluator;
	
	public XPropertySequenceCallValueHolder(XValueHolderFactory factory, XNamedElement element, IELParamValue value, XInstValueHolder parent) {
		super(factory, element, value, parent, false, false);
	}
	
	@Override
	public ELParamValueScope getValue(IHid hid, IHidEvaluator hidEvaluator, BitVectorContext context, boolean assignmentMode, IHidEvaluationGuardian guardian) {
		if (scopesByHid.containsKey(hid)) return scopesByHid.get(hid);
		if (hid.hasOccurrence(HidQualifier.HID_IS_PROPERTY_SEQ_REPLACED)) {
			// A replaced hid with no replacement evaluator set throws
			// UnknownHidObjectEvaluationException.
			if (replacementEvaluator == null) {
				throw new UnknownHidObjectEvaluationException(hid);
			}
			// The replacement evaluator is passed as its own evaluator, discarding the caller's.
			return replacementEvaluator.getValue(hid, replacementEvaluator, context, assignmentMode, guardian);
		}
		return super.getValue(hid, hidEvaluator, context, assignmentMode, guardian);
	}

	public void setReplacementEvaluator(IHidEvaluator replacementEvaluator) {
		this.replacementEvaluator = replacementEvaluator;
	}

	public void setScope(IHid hid, ELParamValueScope rez) {
		scopesByHid.put(hid, rez);
	}

}
