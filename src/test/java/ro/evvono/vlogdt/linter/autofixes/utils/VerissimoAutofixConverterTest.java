/*
 * Checks two conversions the language server makes of auto-correct state. An unfixable-failure
 * error becomes a client error carrying the reason and the surrounding source lines. A user-input
 * autofix's parameters become the client's input params. Both tests use the same single-check
 * project from check(dir); the first serialises the result with Gson and searches the JSON text.
 */
package ro.evvono.vlogdt.linter.autofixes.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.GsonBuilder;

import ro.evvono.dvt.ls.extendedDataTypes.VACInputParams;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofixTest;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_2;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * The language server's auto-correct error: a failure the auto-correct could not fix is turned
 * into the error the client shows, with the reason and the lines around the failure.
 */
class VerissimoAutofixConverterTest {

	@Test
	void unfixableFailureBecomesClientError(@TempDir Path dir) throws Exception {
		Path sv = Files.writeString(dir.resolve("top.sv"), "module top;\n  logic a;\n  assign a = 1'b0;\nendmodule\n");
		OVMComplianceCheck check = check(dir);
		OVMComplianceCheckHit hit = new OVMComplianceCheckHit(new ParserPath(sv.toString()), "a is driven", "", null, 2,
				check, null);
		// An autofix that makes no edits, needed only as the owner the converter is given.
		VerissimoAutofix autofix = new VerissimoAutofix(check, List.of(hit)) {
			@Override
			protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
			}
		};
		VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
		// This reason is expected inside the client message, followed by a period.
		error.setMessage("it is defined in macro 'M'");

		// Gson escapes the apostrophe by default, so escaping is disabled to make "'M'" and
		// "'top.sv'" appear literally; the 7 is passed as it stands.
		String json = new GsonBuilder().disableHtmlEscaping().create().toJson(VerissimoAutofixConverter.INSTANCE.convertAutoCorrectError(error, autofix, 7));

		assertTrue(json.contains("can't be fixed automatically because it is defined in macro 'M'."), json);
		// The file is named by its base name, top.sv, not by its full path in the temporary
		// directory.
		assertTrue(json.contains("Failure at line 2 in file 'top.sv' can't be fixed"), json);
		assertTrue(json.contains("assign a = 1'b0;"), json);
	}

	@Test
	void parameterLeftUnsetByAnInvalidValueOffersItsDefault(@TempDir Path dir) {
		OVMComplianceCheck check = check(dir);
		// The same unclosed character class as in UserInputAutofixTest, so the value cannot be
		// used for the REGEX parameter.
		check.getAutofixValues().put("namePattern", "[a-z");

		UserInputAutofix autofix = new UserInputAutofixTest.NamingAutofix(check, List.of());

		List<VACInputParams> inputs = VerissimoAutofixConverter.INSTANCE.convertUserInput(autofix);

		// The only parameter offers the annotation's default "[a-z]+" rather than the invalid
		// value.
		assertEquals("[a-z]+", inputs.get(0).getValue());
	}

	private static OVMComplianceCheck check(Path dir) {
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_RTL, new File(dir.toFile(), "ruleset.xml"), null, null, null, 2, null, null), false);
		return new Check_3_1_2(project, new OVMComplianceCategory("Classes", "", null));
	}
}
