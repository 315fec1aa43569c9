/*
 * Parses sized literals with ELUtils.parseVlogBitVector and checks the X and Z masks bit by bit.
 * The leading digit's mask must cover every bit above the written low digits, while the bits of
 * those low digits stay clear of it.
 */
package ro.evvono.dvt.elaboration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * A leading X or Z digit of a sized literal is extended over the high bits: 8'bx1 is xxxxxxx1 and
 * 12'hz0 is z for bits 11..4 and 0 for bits 3..0: the written low digits keep their place.
 */
class ELUtilsXZPaddingTest
{
	@Test
	void leadingXFillsHighBits()
	{
		// Two binary digits are written, so only bit 0 holds a written digit and the x must fill
		// the other seven of the eight bits.
		VlogBitVector v = ELUtils.parseVlogBitVector("8'bx1", 0, null);
		assertNotNull(v);
		assertFalse(v.hasMask(MaskType.X, 0));
		for (int i = 1; i < 8; i++) {
			assertTrue(v.hasMask(MaskType.X, i), "bit " + i);
		}
	}

	@Test
	void leadingZFillsHighBits()
	{
		// A hex digit is four bits wide, so the 0 takes bits 0 to 3 and the z must fill bits 4 to
		// 11 of the twelve.
		VlogBitVector v = ELUtils.parseVlogBitVector("12'hz0", 0, null);
		assertNotNull(v);
		for (int i = 0; i < 4; i++) {
			assertFalse(v.hasMask(MaskType.Z, i), "bit " + i);
		}
		for (int i = 4; i < 12; i++) {
			assertTrue(v.hasMask(MaskType.Z, i), "bit " + i);
		}
	}
}
