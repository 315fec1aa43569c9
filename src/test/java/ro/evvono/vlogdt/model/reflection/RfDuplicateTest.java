package ro.evvono.vlogdt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * A duplicate built with a name and no members yet answers for its members, can be copied and can be
 * cleaned.
 */
class RfDuplicateTest
{
	@Test
	void duplicateWithoutMembersYet()
	{
		RfDuplicate dup = new RfDuplicate("x", false);
		assertNull(dup.getMembers());
		RfDuplicate copy = new RfDuplicate(dup);
		assertFalse(copy.hasLocalMembers());
		copy.deepClean();
	}
}
