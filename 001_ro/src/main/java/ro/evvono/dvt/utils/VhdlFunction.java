/*
 * Wraps a VHDL subprogram so it can travel through expression evaluation as a DVTNumber. It has no
 * numeric value: the numeric accessors and width throw UnsupportedOperationException, signed
 * conversion yields UNDEFINED, and resolving against anything but another subprogram throws. Every
 * formatting call prints the subprogram's toString. Equality and hashing follow the wrapped
 * subprogram.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfMethodElement;

public class VhdlFunction extends DVTNumber {

	/**
	 * Shared instance wrapping no subprogram; any two wrappers with null subprograms compare
	 * equal.
	 */
	public static final VhdlFunction EMPTY = new VhdlFunction(null);

	private IRfMethodElement subprogram;

	public VhdlFunction(IRfMethodElement subprogram) {
		this.subprogram = subprogram;
	}

	@Override
	public DVTNumber asSigned(boolean isSigned) {
		return UNDEFINED;
	}

	@Override
	public double doubleValue2() {
		throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
	}

	@Override
	public BigInteger bigIntegerValue() {
		throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
	}

	@Override
	public int width() {
		throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
	}

	@Override
	public DVTNumber resolveWith(DVTNumber other, boolean preferSigned) {
		if (!(other instanceof VhdlFunction)) {
			throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
		}

		return other;
	}

	@Override
	public String formatBase(int base, boolean lowerCaseLetters, boolean prefixed) {
		return subprogram.toString();
	}

	@Override
	public String formatSized(int base, boolean lowerCaseLetters, int compactLimit, boolean asValue,
			boolean keepPrimaryDimProperly) {
		return subprogram.toString();
	}

	@Override
	public String formatInContext(BitVectorContext bvContext, int base, boolean lowerCaseLetters, boolean prefixed) {
		return subprogram.toString();
	}

	@Override
	public DVTNumber copy() {
		return new VhdlFunction(subprogram);
	}

	public IRfMethodElement getSubprogram() {
		return this.subprogram;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the base class hash with the subprogram's, so wrappers of the same subprogram hash
		// alike.
		int result = super.hashCode();
		result = prime * result + Objects.hash(subprogram);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison keeps subclasses from comparing equal to a plain wrapper.
		if (getClass() != obj.getClass()) {
			return false;
		}
		VhdlFunction other = (VhdlFunction) obj;
		return Objects.equals(subprogram, other.subprogram);
	}
}
