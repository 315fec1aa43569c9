/*
 * Builds a lint project with one check, three hits on consecutive lines of one file, and an AI
 * autofix error with one previous attempt that names no failure indexes. The error's indexes with
 * errors must then cover every hit.
 */
package ro.evvono.vlogdt.linter.autofixes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManagerCommon.AIAutofixPreviousAttempt;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_2;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * The AI auto-correct error page counts the failures of a file whose fix failed: an attempt the
 * assistant tied to no failure in particular counts every failure sent.
 */
class VerissimoAIAutofixErrorTest {

	@Test
	void attemptWithoutFailureIndexesCountsEveryFailure(@TempDir Path dir) {
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_RTL, new File(dir.toFile(), "ruleset.xml"), null, null, null, 2, null, null), false);
		OVMComplianceCheck check = new Check_3_1_2(project, new OVMComplianceCategory("Classes", "", null));
		ParserPath sv = new ParserPath(dir.resolve("top.sv").toString());
		List<OVMComplianceCheckHit> hits = List.of(new OVMComplianceCheckHit(sv, "a is driven", "", null, 2, check, null),
				new OVMComplianceCheckHit(sv, "b is driven", "", null, 3, check, null),
				new OVMComplianceCheckHit(sv, "c is driven", "", null, 4, check, null));

		VerissimoAIAutofixError error = new VerissimoAIAutofixError(hits, "Verissimo Auto-correct",
				List.of(new AIAutofixPreviousAttempt(List.of(), "no edits", "bad answer")));

		// An attempt with no indexes yields every position in order, [0, 1, 2], rather than an
		// empty list.
		assertEquals(List.of(0, 1, 2), error.getIndexesWithErrors());
	}
}
