/*
 * Holds a base value together with the chain of selects applied to it, plus the bit vector context
 * and guardian used to evaluate them. head, tail, dropLast and concat build new proxies over
 * slices of that chain. tail and dropLast take the value that the remaining selects should apply
 * to. appendSelects and appendLastSelect render selects as bracket segments of a constraint
 * variable name. A single XComputedSelect is passed where a ListContainer is expected, so the
 * chain is either one select acting as its own one-element list or a list of selects.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Utility construction which store temporary info needed for a variable selects (i.e. $random()[1:2][3]
 */
public class XSelectProxy {
	/**
	 * Position 0 is the select that head keeps and tail drops.
	 */
	public ListContainer<XComputedSelect> selects;
	public BitVectorContext bitVectorContext;
	public IHidEvaluationGuardian guardian;
	/** Applied to the selected number once all the selects are done; none when null */
	public NumberConverter converter;

	public interface NumberConverter {
		DVTNumber convert(DVTNumber number);
	}

	private IELParamValue value;

	public XSelectProxy(IELParamValue value, ListContainer<XComputedSelect> selects, BitVectorContext bitVectorContext,
			IHidEvaluationGuardian guardian) {
		this.value = value;
		this.selects = selects;
		this.bitVectorContext = bitVectorContext;
		this.guardian = guardian;
	}

	/**
	 * With fewer than two selects this proxy itself is returned, not a copy.
	 */
	public XSelectProxy head() {
		if (selects.size() < 2) {
			return this;
		}
		return new XSelectProxy(value, selects.get(0), bitVectorContext, guardian);
	}

	/**
	 * Returns null when at most one select exists; with exactly two selects the second one is
	 * reused as a one-element list, so no new list is allocated.
	 */
	public XSelectProxy tail(IELParamValue newValue) {
		int size = selects.size();
		if (size <= 1) {
			return null;
		} else if (size == 2) {
			return new XSelectProxy(newValue, selects.get(1), bitVectorContext, guardian);
		} else {
			ArrayListContainer v = new ArrayListContainer(size - 1);
			for (int i = 1; i < size; i++) {
				v.add(selects.get(i));
			}
			return new XSelectProxy(newValue, v, bitVectorContext, guardian);
		}
	}

	/**
	 * Keeps every select but the last; the resulting proxy carries no bit vector context.
	 */
	public XSelectProxy dropLast(IELParamValue newValue) {

		int size = selects.size();
		if (size <= 1) {
			return null;
		} else if (size == 2) {
			return new XSelectProxy(newValue, selects.get(0), null, guardian);
		} else {
			ArrayListContainer v = new ArrayListContainer(size - 1);
			for (int i = 0; i < size - 1; i++) {
				v.add(selects.get(i));
			}
			return new XSelectProxy(newValue, v, null, guardian);
		}
	}

	/**
	 * The selects of this proxy come first, followed by those of other; the result keeps this
	 * value and has no bit vector context. other.selects must be non-null.
	 */
	public XSelectProxy concat(XSelectProxy other) {
		ArrayListContainer v = new ArrayListContainer(selects.size() + other.selects.size());
		for (int i = 0; i < selects.size(); i++) {
			v.add(selects.get(i));
		}
		for (int i = 0; i < other.selects.size(); i++) {
			v.add(other.selects.get(i));
		}
		return new XSelectProxy(value, v, null, guardian);
	}

	public IELParamValue getValue() {
		return value;
	}

	/*
	 * Dereferenced value if pointer
	 */
	public IELParamValue getResolvedValue() {
		// Falls back to the value itself when resolving gives null.
		IELParamValue derefParamValue = value.resolve();
		return derefParamValue == null ? value : derefParamValue;
	}

	public XSelectProxy getParentProxy() {
		// The value's own proxy is preferred; the proxy of the dereferenced value is used only
		// when the value has none.
		XSelectProxy parent = value.getSelectProxy();
		if (parent != null) {
			return parent;
		}
		IELParamValue derefParamValue = value.resolve();
		if (derefParamValue != null) {
			return derefParamValue.getSelectProxy();
		}
		return null;
	}

	public void addSelect(XComputedSelect select) {
		if (this.selects == null || this.selects.isEmpty()) {
			this.selects = select;
		}
		this.selects = OptimizedUtils.listHolderAdd(this.selects, select);
	}

	public XCModel.VariableName appendSelects(XCModel.VariableName rootName, int offset) {
		if (this.selects == null || this.selects.isEmpty()) {
			return null;
		} else {
			XCModel.VariableName name = new XCModel.VariableName(rootName);
			// offset is the number of trailing selects left out; for example, an offset of 1
			// renders every select but the last.
			for (int i = 0; i < this.selects.size() - offset; i++) {
				appendSelect(name, this.selects.get(i));
			}
			return name;
		}
	}

	public XCModel.VariableName appendSelects(XCModel.VariableName rootName) {
		//append all selects
		return appendSelects(rootName, 0);
	}

	public XCModel.VariableName appendLastSelect(XCModel.VariableName rootName) {
		if (this.selects == null || this.selects.isEmpty()) {
			return null;
		} else {
			XCModel.VariableName name = new XCModel.VariableName(rootName);
			appendSelect(name, this.selects.get(this.selects.size() - 1));
			return name;
		}
	}

	/**
	 * Append the pending select to the variable name
	 *
	 * @param name
	 * @param pendingSelect
	 */
	private void appendSelect(XCModel.VariableName name, XComputedSelect pendingSelect) {
		// A single index wider than 31 bits does not fit an int, so it is written in hexadecimal
		// from the big value.
		if (pendingSelect.values.length == 1 && pendingSelect.values[0].getBigValue().bitLength() > 31) {
			name.appendSegment(DVTStringUtil.concat("[", pendingSelect.values[0].getBigValue().toString(16), "]"));
		} else {
			IELParamValue left = pendingSelect.values[0];
			IELParamValue right = left;
			if (pendingSelect.values.length > 1) {
				right = pendingSelect.values[1];
			}
			// With one value, right equals left, so a plain select renders as [l].
			int l = left.getIntValue(), r = right.getIntValue();
			if (pendingSelect.plusIndex) {
				// For an indexed part select +:, l=4 and r=3 cover bits 4..6 and render as [6: 4].
				name.appendSegment(DVTStringUtil.concat("[", l + r - 1, ": ", l, "]"));
			} else if (pendingSelect.minusIndex) {
				// For an indexed part select -:, l=7 and r=3 cover bits 7..5 and render as [7: 5].
				name.appendSegment(DVTStringUtil.concat("[", l, ": ", l - r + 1, "]"));
			} else {
				if (l == r) {
					name.appendSegment(DVTStringUtil.concat("[", l, "]"));
				} else {
					name.appendSegment(DVTStringUtil.concat("[", l, ": ", r, "]"));
				}
			}
		}
	}

}
