/*
 * Holds a VHDL physical value as a 32-bit unsigned vector paired with its unit name. Every
 * formatting method appends a space and the unit name to the number the base class produces. Value
 * equality between two physical values also requires the same unit name.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;

public class VhdlPhysicalUnit extends VlogBitVector {
	private final String unitName;

	public VhdlPhysicalUnit(String unitName, int value) {
		// Indices 31 down to 0 give a fixed width of 32 bits, whatever the value.
		super(false, 31, 0, null, false, BigInteger.valueOf(value));
		this.unitName = unitName;
	}

	@Override
	public boolean equalsValue(VlogBitVector other) {
		boolean res = super.equalsValue(other);
		if (!(other instanceof VhdlPhysicalUnit)) {
			return res;
		}
		String ne = ((VhdlPhysicalUnit) other).unitName;
		// Between two physical units both the numeric value and the unit names must match.
		return res && this.unitName.equals(ne);
	}

	@Override
	public DVTNumber asSigned(boolean isSigned) {
		// Keeps the unit name but sets the value to zero.
		return new VhdlPhysicalUnit(unitName, 0);
	}

	@Override
	public VlogBitVector cloneVector() {
		// The copy is rebuilt from the value narrowed to int, matching the int the constructor
		// takes.
		return new VhdlPhysicalUnit(unitName, getValue().intValue());
	}

	@Override
	public String toString() {
		return doubleValue2() + " " + unitName;
	}

	@Override
	public String formatInContext(BitVectorContext bvContext, int base, boolean lowerCaseLetters, boolean prefixed) {
		return super.formatBase(base, lowerCaseLetters, prefixed) + " " + unitName;
	}

	@Override
	public String formatBase(int base, boolean lowerCaseLetters, boolean prefixed) {
		return super.formatBase(base, lowerCaseLetters, prefixed) + " " + unitName;
	}

	@Override
	public String formatSized(int base, boolean lowerCaseLetters, int compactLimit, boolean asValue,
			boolean keepPrimaryDimProperly) {
		return super.formatSized(base, lowerCaseLetters, compactLimit, asValue, keepPrimaryDimProperly) + " "
				+ unitName;
	}

	@Override
	public VlogBitVector copy() {
		return this.cloneVector();
	}
}
