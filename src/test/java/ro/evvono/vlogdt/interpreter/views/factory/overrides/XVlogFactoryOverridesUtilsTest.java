/*
 * Registers two overrides, a replaced by b and b replaced by a, so following overrides from a
 * loops back to its start.
 */
package ro.evvono.vlogdt.interpreter.views.factory.overrides;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Following type overrides stops when the overrides form a cycle.
 */
class XVlogFactoryOverridesUtilsTest {

	@Test
	void stopsAtAnOverrideCycle() {
		RfDummyElement a = new RfDummyElement("a");
		RfDummyElement b = new RfDummyElement("b");
		XXVMFactoryOverridesDataHolder data = new XXVMFactoryOverridesDataHolder(new XVlogValueHolderFactory());
		data.overrideList.add(new XXVMFactoryOverrideElement("", a, b, null, ""));
		data.overrideList.add(new XXVMFactoryOverrideElement("", b, a, null, ""));

		// The lookup from a must end despite the loop, and the expected result is a itself; the
		// fresh empty list is handed to the lookup as it stands.
		assertEquals(a, XVlogFactoryOverridesUtils.findOverride(a, "", data, data.valueHolderFactory, new ArrayList<>()));
	}
}
