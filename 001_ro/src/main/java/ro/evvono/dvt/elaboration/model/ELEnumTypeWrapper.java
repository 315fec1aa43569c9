/*
 * Holds the item names of an enum type and each item's numeric value, and answers the first, last,
 * name, num, next and prev attributes from them. getOrCreate first looks in the manager's cache.
 * On a miss it builds a wrapper and fills it from the parameter values that hold the first item
 * name, falling back to the values of the enum's enclosing library, and then caches it. Values are
 * kept in one map keyed both by item name and by each number's base-2 display string, so the same
 * map answers both name-to-value and value-to-name lookups.
 */
package ro.evvono.dvt.elaboration.model;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class ELEnumTypeWrapper {

	private final IRfEnumElement enumElement;

	private final String[] names;

	private final ELParamValues values;

	private ELEnumTypeWrapper(@NotNull IRfEnumElement enumElement) {

		// The container flag is true for every language except VHDL.
		this.values = ELParamValues.createEmpty(enumElement.getLanguageKind() != LanguageKind.VHDL);

		this.enumElement = enumElement;
		Collection<? extends IRfNamedElement> enumValues = enumElement.getEnumValues(true);
		this.names = new String[enumValues != null ? enumValues.size() : 0];
		if (enumValues != null) {
			int i = 0;
			// Names keep the order that getEnumValues(true) returns, which sets first, last and
			// the stepping order.
			for (IRfNamedElement enumValue : enumValues) {
				this.names[i++] = enumValue.getName();
			}
		}
	}

	public static ELEnumTypeWrapper of(@NotNull IRfEnumElement enumElement) {
		return new ELEnumTypeWrapper(enumElement);
	}

	public static ELEnumTypeWrapper getOrCreate(@NotNull IRfEnumElement enumElement,
			@NotNull ELParamValuesHidEvaluator evaluator) {

		ELManager manager = evaluator.getManager();
		// Without a manager there is nowhere to cache, so nothing is built and null is returned.
		if (manager == null) {
			return null;
		}

		ELEnumTypeWrapper ret = manager.getEnumType(enumElement);
		if (ret != null) {
			return ret;
		}

		ret = new ELEnumTypeWrapper(enumElement);

		String[] names = ret.getNames();
		if (names.length > 0) {
			// Only the first item name is used to find the container; assignValues then reads
			// every other item from that same map.
			ELParamValues paramValues = evaluator.findValueContainer(names[0]);
			paramValues = paramValues != null ? paramValues : manager.getParamValues(enumElement.getEnclosingLibrary());

			ret.assignValues(paramValues != null ? paramValues.getValueMap() : null);
		}

		manager.addEnumType(enumElement, ret);

		return ret;
	}

	public void assignValues(Map<String, IELParamValue> values) {

		if (values == null) {
			return;
		}

		for (String name : names) {
			IELParamValue value = values.get(name);
			// Items without a value get no entry here, so step skips them when searching for a
			// position.
			if (ELUtils.isEmptyParamValue(value)) {
				continue;
			}
			putValue(name, ELParamValues.ParamValueNumber.create(value.getNumber(), this.enumElement.getEnumItem(name), this));
		}
	}

	public IELParamValue evaluateAttribute(IELParamValue value, String attribute,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {
		if ("first".equals(attribute)) {
			return getFirst();
		} else if ("last".equals(attribute)) {
			return getLast();
		} else if ("name".equals(attribute)) {
			return getNameOf(value);
		} else if ("num".equals(attribute)) {
			return getCount();
		}

		boolean next = "next".equals(attribute);
		boolean prev = "prev".equals(attribute);

		if (next || prev) {
			// next and prev take their count from the first argument and default to 1 when there
			// is no argument or its number is undefined.
			int n = 1;

			IELParamValue paramValue = null;
			if (params != null && !params.isEmpty()) {
				paramValue = XUtils.getScopeValue(params.values().iterator().next().argValueScope);
			}

			if (paramValue != null && !DVTNumber.isNullOrUndefined(paramValue.getNumber())) {
				n = paramValue.getIntValue();
			}

			return next ? step(value, n) : stepBack(value, n);
		}

		// Any other attribute gives null.
		return null;
	}

	public void putValue(String name, IELParamValue value) {

		// The name entry is stored even for an empty value; only a defined number also gets the
		// reverse entry, keyed the same way getNameOf builds its lookup key.
		this.values.put2(name, value);

		if (ELUtils.isEmptyParamValue(value)) {
			return;
		} else if (!DVTNumber.isNullOrUndefined(value.getNumber())) {
			// also map the value back to the item name
			this.values.put2(value.toDisplayString(null, 2, false, false),
					ELUtils.parseParamValue(name));
		}
	}

	public IELParamValue getFirst() {
		if (names.length == 0) {
			return IELParamValue.EMPTY;
		}
		return getValue(names[0]);
	}

	public IELParamValue getLast() {
		if (names.length == 0) {
			return IELParamValue.EMPTY;
		}
		return getValue(names[names.length - 1]);
	}

	public IELParamValue getNameOf(IELParamValue value) {
		// Empty, undefined and unmapped values all give the parsed empty string instead of null.
		if (ELUtils.isEmptyParamValue(value)) {
			return ELUtils.parseParamValue("");
		}

		if (DVTNumber.isNullOrUndefined(value.getNumber())) {
			return ELUtils.parseParamValue("");
		}

		value = getValue(value.toDisplayString(null, 2, false, false));

		if (value != null) {
			return value;
		}

		return ELUtils.parseParamValue("");
	}

	public IELParamValue getCount() {
		// The count is a vector with bounds 31 and 0 holding the number of names; for example,
		// three items give 3.
		return ELParamValues.ParamValueNumber
				.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(names.length)));
	}

	public IELParamValue step(IELParamValue value, int step) {
		if (names.length == 0) {
			return IELParamValue.EMPTY;
		}

		int position = -1;
		DVTNumber number = value.getNumber();

		// find enum position
		for (int n = 0; n < names.length; n++) {
			IELParamValue paramValue = getValue(names[n]);
			if (paramValue != null && number.equals(paramValue.getNumber())) {
				position = n;
				break;
			}
		}

		if (position == -1) {
			return value;
		}

		int newPos = position + step;

		// Adding the length until non-negative and then taking the modulus wraps in both
		// directions. With 3 items, position 2 stepped by 1 gives 0, and position 0 stepped by -7
		// goes -7, -4, -1, 2.
		while (newPos < 0) {
			newPos += names.length;
		}
		newPos = newPos % names.length;

		return getValue(names[newPos]);
	}

	public IELParamValue stepBack(IELParamValue value, int step) {
		return step(value, -step);
	}

	public IELParamValue getValue(String name) {
		return this.values.get(name);
	}

	public Collection<IELParamValue> getValues() {
		return this.values.getValueMap().values();
	}

	public String[] getNames() {
		return names;
	}

	public IRfEnumElement getEnumElement() {
		return enumElement;
	}

	@Override
	public String toString() {
		return "" + enumElement.getQualifiedName(enumElement, null, 69) + '@' + "enum";
	}

	public String getQualifiedName() {
		return enumElement.getQualifiedName(enumElement, null, 71);
	}
}
