/*
 * Selects bit 2 of an 8-bit vector [7:0] and checks that the result has bounds [0:0]. It then
 * selects bit 0 of that result and expects the value 1.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.interpreter.XComputedSelect;

/**
 * A single bit selected from a one-dimensional vector is a 1-bit vector [0:0] that can be selected
 * again.
 */
class VlogBitVectorElementSelectTest {

	/**
	 * Wraps the index as a Verilog number inside a computed select and applies it under Verilog
	 * rules. The cast throws if v is not a VlogBitVector.
	 */
	private static DVTNumber select(DVTNumber v, int index) {
		return ((VlogBitVector) v).selectPart(new XComputedSelect(null, ParamValueNumber.ofNumber(VlogBitVector.ofInt(index))),
				false, LanguageKind.VLOG);
	}

	@Test
	void bitOfEightBitVectorKeepsOneBitBounds() {
		// 0xA5 is 1010_0101 in binary, so bit 2 is 1, the value the second select must return.
		VlogBitVector v = VlogBitVector.createWithValue(false, 7, 0, BigInteger.valueOf(0xA5));

		DVTNumber bit = select(v, 2);

		assertArrayEquals(new int[] { 0, 0 }, ((VlogBitVector) bit).getBounds());
		assertEquals(BigInteger.ONE, ((VlogBitVector) select(bit, 0)).getValue());
	}
}
