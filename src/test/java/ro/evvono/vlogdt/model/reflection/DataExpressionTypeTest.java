package ro.evvono.vlogdt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

/**
 * An expression type linked to a hid access keeps its stored index when it is not traversed upwards,
 * as the companion method keeps the stored hid access.
 */
class DataExpressionTypeTest
{
	@Test
	void hidAccessKeepsItsIndexWhenNotTraversedUpwards()
	{
		DataExpressionType type = new DataExpressionType(new DataType("int"));
		RfHidAccess access = new RfHidAccess(0, (List<IHidObject>) null, null);
		type.setExpression(access, 2);
		assertSame(access, type.getComputedExpressionHidObject(false, false));
		assertEquals(2, type.getComputedExpressionIndex(false, false));
	}
}
