/*
 * The first test merges two configurations into one model, each declaring annotation Owner from a
 * different file and line. The second merge must throw an XMLException whose SAXParseException
 * cause names the first declaration in its message but carries the second declaration's line,
 * while the error carries the second file name. The second test loads a custom ruleset with one
 * rule and an override-rule that names it. It expects a single check with the overriding severity.
 */
package ro.evvono.vlogdt.linter.ruleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.annotations.AnnotationLocation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;

/**
 * The configurations of rulesets that include each other are merged into one; an annotation name
 * may be declared only once across them, and the error points at both declarations.
 */
class RulesetModelTest {

	/**
	 * Builds a configuration whose only annotation is a LABEL recording the given file and line as
	 * its declaration place.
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

		// The cast relies on the cause being a SAXParseException; any other cause fails the test
		// with a ClassCastException.
		SAXParseException cause = (SAXParseException) error.getCause();
		assertTrue(cause.getMessage().contains("In base.xml at line 12"), cause.getMessage());
		assertEquals(30, cause.getLineNumber());
		assertEquals("extra.xml", error.getFileName());
	}

	@Test
	void overrideRuleNamedWithoutTitleChangesTheDeclaredRule(@TempDir Path dir) throws Exception {
		// The override-rule gives no title and refers to the rule by its name IMPLICIT, not by its
		// id R.1104.
		Path ruleset = Files.writeString(dir.resolve("ruleset.xml"), "<ruleset version=\"2\">\n  <category name=\"RTL\">\n"
				+ "    <rule id=\"R.1104\" name=\"IMPLICIT\"/>\n    <override-rule name=\"IMPLICIT\" severity=\"WARNING\"/>\n"
				+ "  </category>\n</ruleset>\n");

		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.CUSTOM, ruleset.toFile(), null, null, null, 2, null, null), true);

		// Exactly one check means the override changed the declared rule instead of adding a
		// second one.
		assertEquals(1, project.getChecks().size());
		assertEquals("IMPLICIT", project.getChecks().get(0).getName());
		// The severity WARNING from the override-rule is expected as the check's status.
		assertEquals(CheckStatus.WARNING, project.getChecks().get(0).getStatus());
	}
}
