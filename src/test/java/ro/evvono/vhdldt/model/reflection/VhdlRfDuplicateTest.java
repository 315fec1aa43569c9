package ro.evvono.vhdldt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * A VHDL duplicate built with a name and no members yet answers for its members and can be cleaned.
 */
class VhdlRfDuplicateTest
{
	@Test
	void duplicateWithoutMembersYet()
	{
		RfDuplicate dup = new RfDuplicate("x");
		assertNull(dup.getMembers());
		dup.deepClean();
	}
}
