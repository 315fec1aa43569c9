/*
 * Builds an enum type as a dynamic proxy and compares enum values of that type with ordinals 0 and
 * 1, expecting equality to follow the ordinal.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Two values of the same VHDL enum type are equal only when their ordinals are equal.
 */
class VhdlEnumEqualsValueTest {

	/**
	 * The proxy answers equals by identity and returns null for every other call. Any proxied
	 * method with a primitive return type would therefore throw when invoked.
	 */
	private static IRfNamedElement type() {
		return (IRfNamedElement) Proxy.newProxyInstance(IRfNamedElement.class.getClassLoader(),
				new Class<?>[] { IRfNamedElement.class }, (p, m, args) -> m.getName().equals("equals") ? p == args[0] : null);
	}

	@Test
	void differentOrdinalsOfOneTypeDiffer() {
		IRfNamedElement state = type();
		VhdlEnum idle = new VhdlEnum(state, 2, null, BigInteger.ZERO, false);
		VhdlEnum busy = new VhdlEnum(state, 2, null, BigInteger.ONE, false);

		assertFalse(idle.equalsValue(busy));
		// A separately built value with the same type and ordinal counts as equal, so the
		// comparison is by value rather than by instance.
		assertTrue(busy.equalsValue(new VhdlEnum(state, 2, null, BigInteger.ONE, false)));
	}
}
