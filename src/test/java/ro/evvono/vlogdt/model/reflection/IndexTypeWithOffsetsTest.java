package ro.evvono.vlogdt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Two index types with the same text written at different places in the source are equal, and a hash
 * set keeps one of them.
 */
class IndexTypeWithOffsetsTest
{
	@Test
	void sameTextAtOtherOffsetsIsOneEntryOfAHashSet()
	{
		IndexTypeWithOffsets first = new IndexTypeWithOffsets("3:0", 10, 14);
		IndexTypeWithOffsets second = new IndexTypeWithOffsets("3:0", 40, 44);
		assertEquals(first, second);
		Set<IndexType> set = new HashSet<>();
		set.add(first);
		set.add(second);
		assertEquals(1, set.size());
	}
}
