/*
 * Compares ns values with magnitudes 5 and 6, expecting them to differ, and two separately built 5
 * ns values, expecting them to be equal.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Two physical values of the same unit are equal only when their magnitudes are equal.
 */
class VhdlPhysicalUnitEqualsValueTest {

	@Test
	void differentMagnitudesOfOneUnitDiffer() {
		assertFalse(new VhdlPhysicalUnit("ns", 5).equalsValue(new VhdlPhysicalUnit("ns", 6)));
		assertTrue(new VhdlPhysicalUnit("ns", 5).equalsValue(new VhdlPhysicalUnit("ns", 5)));
	}
}
