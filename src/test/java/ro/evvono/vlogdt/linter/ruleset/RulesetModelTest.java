package ro.evvono.vlogdt.linter.ruleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;

/**
 * The configurations of rulesets that include each other are merged into one; an annotation name
 * may be declared only once across them, and the error points at both declarations.
 */
class RulesetModelTest {

	/**
	 * Each configuration declares one LABEL annotation at the given file and line, which the error
	 * message later reports.
	 */
	private static RulesetConfiguration configurationWith(String annotationName, String file, int line) {
		AnnotationManager annotations = new AnnotationManager();
		annotations.addAnnotation(annotationName, AnnotationType.LABEL, AnnotationLocation.from(""), null, file, line);
		RulesetConfiguration configuration = new RulesetConfiguration();
		configuration.setAnnotations(annotations);
		return configuration;
	}

	@Test
	void rejectsAnAnnotationNameDeclaredInTwoRulesets() {
		RulesetModel model = new RulesetModel();
		model.mergeConfiguration(configurationWith("Owner", "base.xml", 12), "base.xml");

		XMLException error = assertThrows(XMLException.class,
				() -> model.mergeConfiguration(configurationWith("Owner", "extra.xml", 30), "extra.xml"));

		// The cause message points at the first declaration. Its line number, 30, and the
		// exception's file name, extra.xml, point at the second.
		SAXParseException cause = (SAXParseException) error.getCause();
		assertTrue(cause.getMessage().contains("In base.xml at line 12"), cause.getMessage());
		assertEquals(30, cause.getLineNumber());
		assertEquals("extra.xml", error.getFileName());
	}
}
