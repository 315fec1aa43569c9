package ro.evvono.vlogdt.linter.generate.doc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/** -gen_ruleset_doc -ruleset FILE: the document of the ruleset lists its category and each of its rules. */
class LinterDocGeneratorTest {

	@Test
	void writesTheDocumentOfASmallRuleset(@TempDir Path dir) throws Exception {
		Path ruleset = Files.writeString(dir.resolve("ruleset.xml"), "<ruleset version=\"2\" name=\"Small\">\n"
				+ "  <category name=\"RTL\">\n    <rule id=\"R.1104\"/>\n    <rule id=\"R.1105\" severity=\"WARNING\"/>\n"
				+ "  </category>\n</ruleset>\n");
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.getCustom(), ruleset.toFile(), null, null, null, 2, null, null), true);
		// The document file is named by the custom kind's getHMTL, inside the temporary directory.
		Path doc = dir.resolve(RulesetKind.getCustom().getHMTL());

		LinterDocGenerator.generateRulesetDoc(project, "", doc.toString());

		String html = Files.readString(doc);
		assertTrue(html.contains("<h1>Small</h1>") && html.contains("<h2 id=\"item1\">RTL</h2>"), html);
		// The ruleset lists only ids. The title "Implicit declaration" comes from the check
		// registered for R.1104, so R.1105 is matched by its id alone.
		assertTrue(html.contains("R.1104: Implicit declaration") && html.contains("R.1105"), html);
		// This comes from the severity attribute given to R.1105 in the ruleset.
		assertTrue(html.contains("Severity: WARNING"), html);
	}
}
