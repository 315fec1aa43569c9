/*
 * Checks that a VariableName built from the parts "a", "[0]" and "b" comes back equal after a
 * round trip through toString and parse.
 */
package ro.evvono.dvt.interpreter.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XCModelTest {

	@Test
	void parsedNameEqualsTheBuiltName() {
		// a[0].b
		XCModel.VariableName built = new XCModel.VariableName(new ArrayList<>(List.of("a", "[0]", "b")));
		assertEquals(built, XCModel.VariableName.parse(built.toString()));
	}
}
