/*
 * Declares what a value needs in order to be evaluated like a data member: its packed bit width,
 * the evaluation of a hid, and the evaluation of named selects applied to a number.
 */
package ro.evvono.dvt.utils;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * DataMember compatible evaluators
 *
 */
public interface IDVTMemberSelectable {

	/**
	 * @return the packed width of the value, in bits
	 */
	public abstract int getBitWidth();

	public abstract DVTNumber evaluateHid(IHid hid, boolean forcePlain);

	/**
	 * The selects are applied to the given dvtNumber, with the evaluator and guardian passed along
	 * for implementations to use.
	 */
	public abstract DVTNumber evaluateSelects(IHidEvaluator evaluator,
			DVTNumber dvtNumber, List<HidNameAndSelects> selects,
			IHidEvaluationGuardian guardian);

}
