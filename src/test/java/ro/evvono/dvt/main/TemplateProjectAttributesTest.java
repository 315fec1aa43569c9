/*
 * Checks how TemplateProjectParser reads the JSON array given after -attributes, and how it
 * resolves each attribute's value from its default and its optional replacement.
 */
package ro.evvono.dvt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The template project start's -attributes, read as TemplateProjectMain reads them: an attribute
 * without a replacement keeps its default value.
 */
class TemplateProjectAttributesTest {

	@Test
	void anAttributeWithoutReplacementKeepsItsDefaultValue() throws Exception {
		TemplateProjectParser parser = new TemplateProjectParser();
		// parseArguments returns true when the arguments are accepted. The first attribute has no
		// fReplacement field, while the second replaces its default of "8" with "16".
		assertTrue(parser.parseArguments(new String[] { "-src", "/t", "-target", "/o", "-attributes",
				"[{\"fName\":\"name\",\"fDefaultValue\":\"def\",\"fDescription\":\"module\"},"
						+ "{\"fName\":\"width\",\"fDefaultValue\":\"8\",\"fDescription\":\"bits\",\"fReplacement\":\"16\"}]" }));

		// The value without a replacement falls back to fDefaultValue, and the one with a
		// replacement takes it.
		assertEquals("def", parser.getAttributes().get("name").getValue());
		assertEquals("16", parser.getAttributes().get("width").getValue());
	}
}
