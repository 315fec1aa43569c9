/*
 * Builds a three-bit vector carrying a strong0 mask on bit 0 and a strong1 mask on bit 1, wraps it
 * with ParamValueNumber.ofNumber, and runs removeStrongMasks on it. The result must lack both
 * masks while the input still has them, so the method may not alter the vector it reads.
 */
package ro.evvono.dvt.elaboration.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.EnumMap;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * removeStrongMasks gives a value without the strong0/strong1 masks and leaves the value it was
 * given as it was.
 */
class IELParamValueStrongMasksTest
{
	@Test
	void strongMasksLeaveResultNotInput()
	{
		EnumMap<MaskType, BitSet> masks = new EnumMap<>(MaskType.class);
		BitSet low = new BitSet();
		low.set(0);
		BitSet high = new BitSet();
		high.set(1);
		masks.put(MaskType.strong0, low);
		masks.put(MaskType.strong1, high);
		VlogBitVector input = VlogBitVector.withMasks(VlogBitVector.createWithValue(false, 3, 0, BigInteger.valueOf(2)), masks);

		// getNumber on the returned value is cast back to VlogBitVector to read its masks.
		VlogBitVector result = (VlogBitVector) IELParamValue.removeStrongMasks(ParamValueNumber.ofNumber(input)).getNumber();

		assertFalse(result.hasMask(MaskType.strong0, 0));
		assertFalse(result.hasMask(MaskType.strong1, 1));
		// These two checks fail if the masks are cleared on the input itself instead of on a new
		// vector.
		assertTrue(input.hasMask(MaskType.strong0, 0));
		assertTrue(input.hasMask(MaskType.strong1, 1));
	}
}
