/*
 * Checks XComputedSelect.subtract on index ranges whose bounds are numeric parameter values:
 * removing a range that lies wholly above the other leaves the first range, unchanged and in one
 * piece.
 */
package ro.evvono.dvt.interpreter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.VlogBitVector;

class XComputedSelectTest {

	/**
	 * Wraps an int as a numeric parameter value, the form XComputedSelect takes for its bounds.
	 */
	private static IELParamValue v(int i) {
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i));
	}

	@Test
	void subtractingADisjointHigherRangeKeepsTheWholeRange() {
		// [7:4] minus [12:10] leaves [7:4]
		XComputedSelect[] rest = new XComputedSelect(null, v(7), v(4)).subtract(new XComputedSelect(null, v(12), v(10)));
		assertEquals(1, rest.length);
		// The remainder's values hold the bounds in the order they were built, so they must read
		// back 7 then 4.
		assertArrayEquals(new int[] { 7, 4 }, new int[] { rest[0].values[0].getIntValue(), rest[0].values[1].getIntValue() });
	}
}
