/*
 * Checks that items passed to the constructor are all kept and that, after index 0 is removed, key
 * lookups of the remaining elements still resolve.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A keyed list of the as_computed runtime, keyed by the element itself ("it").
 */
class EKeyedListTest {

	@Test
	void itemsGivenToTheConstructorAreKept() {
		EKeyedList<String> list = new EKeyedList<>("it", "a", "b", "c");
		assertEquals(3, list.size().intValue());
		assertEquals("b", list.key("b"));
	}

	@Test
	void afterARemoveTheLaterKeysFindTheirElements() {
		EKeyedList<String> list = new EKeyedList<>("it");
		list.add("a");
		list.add("b");
		list.add("c");
		list.remove(new _Int(0));
		assertEquals("c", list.key("c"));
		// Removing a moves b from index 1 to 0, and its key index must follow that move.
		assertEquals(0, list.key_index("b"));
	}
}
