package ro.evvono.vhdldt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Clearing a data type, as deepClean does for a loop variable whose type name the evaluator set.
 */
class DataTypeTest
{
	@Test
	void clearEmptiesATypeNameSetByName()
	{
		DataType dataType = new DataType("integer");
		dataType.setTypeName("natural");
		dataType.clear();
		assertEquals("", dataType.getFirstTypeName());
	}
}
