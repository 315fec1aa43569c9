/*
 * Round-trips an e element path through RfElementPath.fromString and toString.
 */
package ro.evvono.dvt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** e-language element paths read back from their text form. */
class RfElementPathTest {

	/** The plain reader keeps no definition file class; the path still prints, with <ANY> for the class. */
	@Test
	void ePathReadWithoutClassPrints() {
		// Five space-separated fields with <ANY> in the class position; the printed form must
		// match the input exactly.
		String text = "ro.evvono.edt.enature top.e <ANY> my_unit 120";
		assertEquals(text, RfElementPath.fromString(text).toString());
	}
}
