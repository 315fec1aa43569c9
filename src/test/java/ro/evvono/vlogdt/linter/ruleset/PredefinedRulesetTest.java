package ro.evvono.vlogdt.linter.ruleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;

/**
 * Without -ruleset the lint run loads the predefined ruleset of its kind (-rtl, or the basic one by
 * default): each rule id that the ruleset lists becomes the check registered under that id.
 */
class PredefinedRulesetTest {

	@ParameterizedTest
	@EnumSource(names = { "VERISSIMO_RTL", "VERISSIMO_BASIC_UVM" })
	void loadsTheChecksOfThePredefinedRuleset(RulesetKind kind) throws Exception {
		// A null ruleset file makes the project load the predefined ruleset of the given kind.
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT, kind, null,
				null, null, null, 2, null, null), true);

		List<String> ids = project.getChecks().stream().map(OVMComplianceCheck::getCheckId).collect(Collectors.toList());
		// Comparing lists requires the checks to be the ruleset's ids, in file order, with none
		// missing and none added.
		assertEquals(rulesetIds(kind), ids);
		// This guards against both lists being empty. An empty or unmatched resource would
		// otherwise pass the equality above.
		assertTrue(ids.contains(kind == RulesetKind.VERISSIMO_RTL ? "R.1104" : "SYNTACTIC_ERROR"), ids::toString);
	}

	/** The run stops on a rule configuration error (VerissimoMain.reportRuleConfigErrors): -all has none. */
	@Test
	void allRulesLoadWithoutConfigurationErrors() {
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_ALL_UVM, null, null, null, null, 2, null, null), true);

		// Each failing check is reported with its id and parameter errors, so a failure names them
		// all.
		assertEquals(List.of(), project.getChecks().stream().filter(OVMComplianceCheck::hasConfigError)
				.map(c -> c.getCheckId() + " " + c.getInvalidParameterErrors()).collect(Collectors.toList()));
	}

	private static List<String> rulesetIds(RulesetKind kind) throws Exception {
		// A missing resource gives null here, and the test then fails with a NullPointerException.
		try (InputStream in = RulesetKind.class.getResourceAsStream(kind.getXML())) {
			// Only "<rule id=" written exactly in that form is matched. A rule whose id is not its
			// first attribute would be missed.
			Matcher rule = Pattern.compile("<rule id=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return rule.results().map(r -> r.group(1)).collect(Collectors.toList());
		}
	}
}
