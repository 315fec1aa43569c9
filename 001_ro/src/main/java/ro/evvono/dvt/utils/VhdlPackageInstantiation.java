/*
 * Wraps a VHDL package element as a DVTNumber for expression evaluation. Numeric value and width
 * are unavailable and throw UnsupportedOperationException, and signed conversion gives UNDEFINED.
 * Resolving succeeds only against another package instantiation and returns that operand. All
 * formatting prints the package element's toString. Copies share the same element, and equality
 * and hashing depend on it together with the base hash.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfPackageElement;

public class VhdlPackageInstantiation extends DVTNumber {
	/**
	 * Not final, but assigned only in the constructor; copy passes the same element to the new
	 * wrapper.
	 */
	private IRfPackageElement packageElement;

	public VhdlPackageInstantiation(IRfPackageElement packageElement) {
		this.packageElement = packageElement;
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
		// Mixing a package instantiation with any other kind of number is rejected rather than
		// coerced.
		if (!(other instanceof VhdlPackageInstantiation)) {
			throw new UnsupportedOperationException("Invalid operation for VHDL interface subprogram!");
		}

		return other;
	}

	@Override
	public String formatBase(int base, boolean lowerCaseLetters, boolean prefixed) {
		return packageElement.toString();
	}

	@Override
	public String formatSized(int base, boolean lowerCaseLetters, int compactLimit, boolean asValue,
			boolean keepPrimaryDimProperly) {
		return packageElement.toString();
	}

	@Override
	public String formatInContext(BitVectorContext bvContext, int base, boolean lowerCaseLetters, boolean prefixed) {
		return packageElement.toString();
	}

	@Override
	public DVTNumber copy() {
		return new VhdlPackageInstantiation(packageElement);
	}

	public IRfPackageElement getPackageElement() {
		return packageElement;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(packageElement);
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
		// Requires the exact same class, then compares the wrapped package elements, which may
		// both be null.
		if (getClass() != obj.getClass()) {
			return false;
		}
		VhdlPackageInstantiation other = (VhdlPackageInstantiation) obj;
		return Objects.equals(packageElement, other.packageElement);
	}
}
