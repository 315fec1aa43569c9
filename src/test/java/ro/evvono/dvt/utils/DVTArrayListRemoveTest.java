/*
 * Adds two elements to the list and checks that remove(0) returns the first one, leaving the
 * second at index 0 and the size at 1.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class DVTArrayListRemoveTest
{
	/**
	 * An empty marker is enough, because the assertions compare elements by identity through
	 * assertSame.
	 */
	private static final class Element implements IDVTListElement
	{
	}

	/** remove(index) in inline mode returns the element it removed, not the last one. */
	@Test
	void removeReturnsTheRemovedElement()
	{
		Element first = new Element();
		Element second = new Element();
		DVTArrayList<Element> list = new DVTArrayList<>();
		list.add(first);
		list.add(second);

		assertSame(first, list.get(0));
		assertSame(first, list.remove(0));
		assertEquals(1, list.size());
		assertSame(second, list.get(0));
	}
}
