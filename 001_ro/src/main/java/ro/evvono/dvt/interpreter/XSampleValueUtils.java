/*
 * Stateless static helpers used when evaluating sampled values. They pick the right-hand value of
 * an association operator from an operand list, test whether an element is or sits directly under
 * a property sequence or assert/expect element, and find the event control of the nearest
 * enclosing always block. sampleValue hands off to sampleDefaultValue when simulation time is zero
 * or negative. Both evaluation helpers switch a flag on the guardian and restore the returned
 * previous value in a finally block, so failing or nested evaluations leave the guardian as they
 * found it.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Comprise utility functions for $sampled methods evaluation.
 *
 * @note No state allowed in this interface.
 */
public interface XSampleValueUtils {

	/**
	 * @param container
	 * @param idx
	 * @return right-hand value of the association operator at <b>idx</b> position of the <b>container</b>, or
	 * <b>null</b>
	 */
	static IHidObject getAssociationValue(List<? extends IHidObject> container, int idx) {
		// A null or empty container gives null, and an index at or past the end gives null instead
		// of throwing.
		if (container != null && !container.isEmpty()) {
			if (container.size() <= idx) {
				return null;
			}
			IHidObject pending = container.get(idx);
			if (pending instanceof IHidOperator) {
				IHidOperator operator = (IHidOperator) pending;
				if (operator.isAssociation()) {
					IHidObject firstRHValue = operator.getFirstRHValue();
					// An implicit right-hand value counts as absent, so callers get null both for
					// non-association entries and for implicit associations.
					return HidUtils.isHidImplicit(firstRHValue) ? null : firstRHValue;
				}
			}
		}
		return null;
	}

	static boolean isInPropertyOrAssertScope(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return false;
		}
		IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
		// Only the element itself and its direct enclosing scope are checked; an element two
		// scopes below a property sequence returns false.
		if (//check self
				!(namedElement instanceof IRfPropertySequence)
						&& !(namedElement instanceof IRfAssertExpectElement)
						&& //check enclosing
						!(enclosingScope instanceof IRfPropertySequence)
						&& !(enclosingScope instanceof IRfAssertExpectElement)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Search for <b>always @</b> element in the context.
	 *
	 * @param context
	 * @return the event control operator of the enclosing <b>always</b> block or <b>null</b>
	 */
	static IHidObject findVlogEventControl(IRfNamedElement context) {
		if (context == null) {
			return null;
		}
		IRfSingleLangProject rfProject = context.getRfProject();
		// The anonymous visitor can only capture effectively final locals, so this holder carries
		// the found operator back out of the visit.
		AtomicReference result = new AtomicReference();

		IRfNamedElement next = context;
		// Walks outward through enclosing scopes; the first always block found ends the search,
		// and the result is null if that block has no event control.
		while (next != null) {
			if (next instanceof IRfActionBlockElement && ((IRfActionBlockElement) next).isAlways()) {
				((IRfActionBlockElement) next).visitHidObject(rfProject, new HidOperatorVisitor(null, true) {

					@Override
					public boolean visit(HidOperator operator) {
						// Returning false stops the visit, so only the first event control met in
						// visit order is kept.
						if (operator.isVlogEventControl()) {
							result.set(operator);
							//no more visit
							return false;
						}
						return true;
					}
				});
				break;

			}
			// The cast requires every enclosing scope on the way up to also be an IRfNamedElement.
			next = (IRfNamedElement) next.getEnclosingScope();
		}

		return (IHidObject) result.get();
	}

	static IELParamValue sampleDefaultValue(IHidObject hidValue, IHidEvaluator context, IHidEvaluationGuardian g) {
		// The returned flag is handed back in the finally block, so the guardian's prior sampling
		// state returns even if evaluation throws.
		boolean skip = g.setDefaultValueSampling(true);
		try {
			// No bit vector context is given, so no width is imposed on the default value.
			ELParamValueScope pvs = ELUtils.evaluateHidObject(hidValue, context, (BitVectorContext) null, g);
			// An empty result is logged and reported as UNDEFINED rather than null.
			if (ELUtils.isEmptyScope(pvs)) {
				g.logError("Fail to determine default sampled value of '" + hidValue + "' in context '" + context + "'");
				return IELParamValue.UNDEFINED;
			}
			return XUtils.getScopeValue(pvs);
		} finally {
			g.setDefaultValueSampling(skip);
		}
	}

	static IELParamValue sampleValue(IHidObject hidValue, IHidEvaluator context, IHidEvaluationGuardian g) {
		// A simulation time of zero or less counts as time 0.
		if (g.getFactory().getSimTimeOrZero().signum() <= 0) {
			//Time 0 Sample returns default values
			return sampleDefaultValue(hidValue, context, g);
		}

		// Evaluation runs with the assert flag on; the previous flag is restored in finally.
		boolean skip = g.setEvalAssert(true);
		try {
			ELParamValueScope pvs = ELUtils
					.evaluateHidObject(hidValue, context, BitVectorContext.forNumber(BitVectorContext.unsizedNumber, null), g);
			if (ELUtils.isEmptyScope(pvs)) {
				g.logError("Fail to determine sampled value of '" + hidValue + "' in context '" + context + "'");
				return IELParamValue.UNDEFINED;
			}
			return XUtils.getScopeValue(pvs);
		} finally {
			g.setEvalAssert(skip);
		}
	}

}
