/*
 * Registers one pattern pair and asks which .svp names pair with two .sv names in the G_TO_P
 * direction.
 */
package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.preproc.PreprocMappingsUtils.PreprocMappingDirection;

/**
 * A pattern with a leading constant maps only file names that start with that constant.
 */
class Svp2SvPatternTagMapTest
{
	@Test
	void leadingConstantMustStartTheFileName()
	{
		Svp2SvPatternTagMap map = new Svp2SvPatternTagMap();
		// A null return means the pair was accepted without an error.
		assertNull(map.putWithErrorReporting("foo_<x>.sv", "foo_<x>.svp"));

		// Integer.MAX_VALUE places no limit on how many pairs come back.
		assertEquals(List.of("foo_a.svp"), map.getPairFileNames("foo_a.sv", PreprocMappingDirection.G_TO_P, Integer.MAX_VALUE));
		// "my_foo_a.sv" contains "foo_" but not at its start, so nothing pairs with it.
		assertEquals(Collections.emptyList(),
				map.getPairFileNames("my_foo_a.sv", PreprocMappingDirection.G_TO_P, Integer.MAX_VALUE));
	}
}
