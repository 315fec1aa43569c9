/*
 * Takes the key set while the map holds one entry, then adds a second entry. It checks that the
 * earlier key set sees both keys and that removing one key through it leaves the other mapping.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class OptimizedHashMapKeySetTest
{
	/** Removing a key through a key set taken while the map held one entry removes only that key. */
	@Test
	void keySetRemoveAfterGrowthKeepsTheOtherMappings()
	{
		OptimizedHashMap<String, Integer> map = new OptimizedHashMap<>();
		map.put("a", 1);
		Set<String> keys = map.keySet();
		map.put("b", 2);

		// The key set was taken before b was added, so a size of 2 shows that it follows the map's
		// current contents.
		assertEquals(2, keys.size());
		assertTrue(keys.remove("a"));
		assertEquals(1, map.size());
		assertEquals(Integer.valueOf(2), map.get("b"));
	}
}
