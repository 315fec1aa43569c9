/*
 * Carries a VHDL enumeration value as an unsigned bit vector holding its ordinal, tied to a named
 * element. Arithmetic and formatting run through the bit-vector base class. When the named element
 * is not an enumeration type, every text form shows that element's name instead of the number.
 * Ordinals map back to enumeration literals through getEnumValue.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;

import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * This class is used just to display an enum value properly. Internally DVT
 * considers any enum values as numbers to make the evaluation easier.
 *
 */
public class VhdlEnum extends VlogBitVector {
	/**
	 * Either the enumeration type, whose literals are looked up by ordinal, or another named
	 * element whose name is shown as the value.
	 */
	private final IRfNamedElement namedElement;

	public VhdlEnum(IRfNamedElement namedElement, int width, boolean realValued) {
		this(namedElement, width, null, BigInteger.ZERO, realValued);

	}

	/**
	 * Builds an unsigned vector with indices width-1 down to 0, so a width of 3 spans bits 2..0.
	 */
	public VhdlEnum(IRfNamedElement namedElement, int width, int[] bounds, BigInteger value, boolean realValued) {
		super(false, width - 1, 0, bounds, realValued, value);
		this.namedElement = namedElement;
	}

	@Override
	public VlogBitVector getElementVector() {
		// The element vector keeps this enum's named element but starts from a zero value.
		VlogBitVector bitvector = super.getElementVector();
		return new VhdlEnum(namedElement, bitvector.width(), bitvector.getBounds(), BigInteger.ZERO,
				this.isRealValued());
	}

	@Override
	public boolean equalsValue(VlogBitVector other) {
		boolean res = super.equalsValue(other);

		if (!(other instanceof VhdlEnum)) {
			return res;
		}

		IRfNamedElement ne = ((VhdlEnum) other).getNamedElement();
		// Between two enums both the numeric result and the named elements must match, so equal
		// ordinals of different types compare unequal.
		return res && this.namedElement.equals(ne);
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}

	@Override
	public DVTNumber asSigned(boolean isSigned) {
		return new VhdlEnum(namedElement, this.width(), bounds, BigInteger.ZERO, isSigned || fourState);
	}

	@Override
	public VlogBitVector cloneVector() {
		return new VhdlEnum(namedElement, this.width(), bounds, getValue(), fourState);
	}

	/**
	 * Returns null unless the named element is an enumeration type; otherwise returns the literal
	 * at that ordinal.
	 */
	public IRfNamedElement getEnumValue(int val) {
		if (!(namedElement instanceof IRfEnumElement)) {
			return null;
		}

		IRfEnumElement type = (IRfEnumElement) namedElement;
		return type.getEnumValueForOrdinal(val);
	}

	@Override
	public String toString() {
		if (!(namedElement instanceof IRfEnumElement)) {
			return namedElement.getName();
		}
		return super.toString();
	}

	@Override
	public String formatInContext(BitVectorContext bvContext, int base, boolean lowerCaseLetters, boolean prefixed) {
		if (!(namedElement instanceof IRfEnumElement)) {
			return namedElement.getName();
		}
		return super.formatInContext(bvContext, base, lowerCaseLetters, prefixed);
	}

	@Override
	public String formatBase(int base, boolean lowerCaseLetters, boolean prefixed) {
		if (!(namedElement instanceof IRfEnumElement)) {
			return namedElement.getName();
		}
		return super.formatBase(base, lowerCaseLetters, prefixed);
	}

	@Override
	public String formatSized(int base, boolean lowerCaseLetters, int compactLimit, boolean asValue,
			boolean keepPrimaryDimProperly) {
		if (!(namedElement instanceof IRfEnumElement)) {
			return namedElement.getName();
		}
		return super.formatSized(base, lowerCaseLetters, compactLimit, asValue, keepPrimaryDimProperly);
	}

	/**
	 * Copies keep the current value, unlike getElementVector and asSigned, which start from zero.
	 */
	@Override
	public VlogBitVector copy() {
		return this.cloneVector();
	}
}
