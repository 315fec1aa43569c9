package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Instances are immutable; selects may be null when nothing was collected.
 */
@SuppressWarnings("nls")
/**
 * Holds the name and the collected selects for all HidAccesses with the same name and having the same scope. 
 * 
 *
 */
public class HidNameAndSelects {

	/** Name of the repeated Hid access*/
	public final String name;
	/** The collected selects for this Hid*/
	public final ListContainer<XComputedSelect> selects;

	/**
	 * Saves the name and no selects
	 * 
	 * @param name
	 */
	public HidNameAndSelects(String name) {
		// Passing null implicits leaves selects null.
		this(name, null, null, null);
	}

	/**
	 * Constructor from already (processed) selects only
	 * 
	 * @param name
	 * @param selects
	 */
	public HidNameAndSelects(String name, ListContainer<XComputedSelect> selects) {
		this.name = name;
		this.selects = selects;
	}

	/**
	 * Constructor from selects which needs to be processed, the name should be the same from all selects
	 * 
	 * @param name
	 * @param implicits
	 * @param evaluator
	 * @param guardian
	 */
	public HidNameAndSelects(String name, ListContainer<HidAccess> implicits, IHidEvaluator evaluator,
			IHidEvaluationGuardian guardian) {
		this.name = name;
		if (implicits == null || evaluator == null) {
			this.selects = null;
		} else {
			ArrayListContainer<IHidObject> hids = new ArrayListContainer<IHidObject>(implicits.size());
			for (HidAccess hidAccess : implicits) {
				ListContainer<?> partns = hidAccess.getSelectsContainer();
				// A select container is either a list whose elements are all added, or a single
				// object added directly.
				if (partns instanceof ArrayListContainer) {
					@SuppressWarnings("unchecked")
					ArrayListContainer<IHidObject> array = (ArrayListContainer<IHidObject>) partns;
					hids.addAll(array);
				}
				if (partns instanceof IHidObject) {
					IHidObject partnsHid = (IHidObject) partns;
					hids.add(partnsHid);
				}
			}
			// With no selects gathered, null is stored instead of an empty computed result.
			this.selects = hids.isEmpty() ? null
					: XValueHolderFactory.computeSelects(hids, null, evaluator, false, guardian, null);
		}
	}

	@Override
	public String toString() {
		return "(" + name + ", " + (selects != null ? selects.toString() : "null") + ")";
	}
}
