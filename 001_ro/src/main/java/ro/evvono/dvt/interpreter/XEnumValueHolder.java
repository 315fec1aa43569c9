/*
 * Keeps an enum's labels in declaration order and stores each label's value under the label. It
 * also stores a reverse entry from the value's decimal string back to a literal parsed from the
 * label. Label lookups go through getValueDirectly, and findByValue reads the reverse entry. The
 * next and previous steps find the current position by comparing big-integer values, then wrap
 * around the label list.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XEnumValueHolder extends XValueHolder {

	/**
	 * Order of first addition; re-adding a label updates its value without appending it again.
	 */
	private List<String> labels = new ArrayList<String>();

	public XEnumValueHolder(XValueHolderFactory factory, XNamedElement namedElement, XInstValueHolder instValueHolder) {
		super(factory, namedElement, null, instValueHolder, true, false);
	}

	public void addValue(String label, IELParamValue value) {
		if (getValueDirectly(label) == null)
			labels.add(label);
		updateValue(label, null, value, true);
		if (!ELUtils.isNullValue(value) && !DVTNumber.isNullOrUndefined(value.getNumber())) {
			BigInteger bigIntegerValue = value.getBigValue();
			// Value 3 is stored under key "3", which is what findByValue later reads.
			String key = String.valueOf(bigIntegerValue);
			IELParamValue litVal = ELUtils.parseParamValue(label);
			updateValue(key, null, litVal, true);
		}
	}

	public IELParamValue getFirstValue() {
		if (labels.isEmpty())
			return IELParamValue.UNDEFINED;
		return getValueDirectly(labels.get(0));
	}

	public IELParamValue resolveNamedElement() {
		if (labels.isEmpty())
			return IELParamValue.UNDEFINED;
		return getValueDirectly(labels.get(labels.size() - 1));
	}

	@Override
	public int getBitWidth() {
		_factory.printError("Fail to evaluate enum type size");   //$NON-NLS-1$
		// The error is reported and -1 returned, so callers must check for it before using the
		// width.
		return -1;
	}

	public IELParamValue findByValue(IELParamValue value) {
		if (ELUtils.isNullValue(value))
			return ELUtils.parseParamValue(""); //$NON-NLS-1$
		DVTNumber number = value.getNumber();
		if (DVTNumber.isNullOrUndefined(number))
			return ELUtils.parseParamValue(""); //$NON-NLS-1$
		BigInteger bigIntegerValue = value.getBigValue();
		String key = String.valueOf(bigIntegerValue);
		IELParamValue litVal = getValueDirectly(key);
		if (litVal != null)
			return litVal;
		return ELUtils.parseParamValue(""); //$NON-NLS-1$
	}

	public IELParamValue getNextValue(IELParamValue currenValue, int amount) {
		if (amount < 0 || labels.isEmpty())
			return IELParamValue.UNDEFINED;
		BigInteger bigInt = currenValue.getBigValue();
		int currentIndex = -1;
		for (int i = 0; i < labels.size(); i++) {
			BigInteger equivalenceValue = getValueDirectly(labels.get(i)).getBigValue();
			// The first label with an equal value wins; with no match, the current value is
			// returned unchanged.
			if (bigInt.equals(equivalenceValue)) {
				currentIndex = i;
				break;
			}
		}
		if (currentIndex == -1)
			return currenValue;
		// With 3 labels, index 2 and amount 2, the new index is 4 % 3 = 1.
		int newIndex = (currentIndex + amount) % labels.size();
		return getValueDirectly(labels.get(newIndex));
	}

	public IELParamValue findScopeHolder() {
		// The label count is wrapped as a number with bounds 31 to 0.
		IELParamValue num = ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(false, 31, 0, BigInteger.valueOf(labels.size())));
		return num;
	}

	public IELParamValue getPreviousValue(IELParamValue currenValue, int amount) {
		if (amount < 0 || labels.isEmpty())
			return IELParamValue.UNDEFINED;
		BigInteger bigInt = currenValue.getBigValue();
		int currentIndex = -1;
		for (int i = 0; i < labels.size(); i++) {
			BigInteger equivalenceValue = getValueDirectly(labels.get(i)).getBigValue();
			if (bigInt.equals(equivalenceValue)) {
				currentIndex = i;
				break;
			}
		}
		if (currentIndex == -1)
			return currenValue;

		int newIndex = currentIndex - amount;
		// With 3 labels, index 0 and amount 4, -4 becomes -1, then 2.
		while (newIndex < 0)
			newIndex += labels.size();
		newIndex %= labels.size();
		return getValueDirectly(labels.get(newIndex));
	}

}
