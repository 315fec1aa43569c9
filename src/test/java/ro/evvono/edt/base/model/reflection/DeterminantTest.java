/*
 * Checks Determinant equality on name arrays: a TRUE' prefix on the first name is ignored and the
 * hash codes agree, but a different name order is not equal.
 */
package ro.evvono.edt.base.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeterminantTest {

	@Test
	void equalDeterminantsHaveEqualHashCodes() {
		Determinant prefixed = new Determinant(new String[] { "TRUE'c", "a", "packet" });
		Determinant bare = new Determinant(new String[] { "c", "a", "packet" });
		int prefixedHash = prefixed.hashCode();
		int bareHash = bare.hashCode();
		assertTrue(prefixed.equals(bare));
		assertEquals(prefixedHash, bareHash);
	}

	@Test
	void lastNameIsNotReordered() {
		Determinant d1 = new Determinant(new String[] { "RED", "packet" });
		Determinant d2 = new Determinant(new String[] { "packet", "RED" });
		// The same names in another order, with a different last name, must not compare equal.
		assertFalse(d1.equals(d2));
	}
}
