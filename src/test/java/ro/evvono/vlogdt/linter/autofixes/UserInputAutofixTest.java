/*
 * Declares a minimal user-input autofix with one regular-expression parameter. Constructing it is
 * enough to read the check's configured autofix values: the bad value is recorded on the check
 * with no hits and no call to applyHits. NamingAutofix is public and static so that
 * VerissimoAutofixConverterTest can reuse it.
 */
package ro.evvono.vlogdt.linter.autofixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_2;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * The auto-correct parameters that the ruleset gives a check are applied to its autofix; a value the
 * parameter's type cannot take is reported as the check's configuration error.
 */
public class UserInputAutofixTest {

	public static class NamingAutofix extends UserInputAutofix {
		/**
		 * The annotation's name must equal the key put into the check's autofix values for that
		 * value to be read; the default "[a-z]+" applies when no usable value is given.
		 */
		@AutofixParameter(name = "namePattern", type = CheckParameterType.REGEX, defaultValue = "[a-z]+", description = "names to keep", guiPrompt = "Names to keep:")
		public Pattern namePattern;

		public NamingAutofix(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
			super(check, hits);
		}

		/**
		 * Left empty because these tests only exercise construction and parameter handling.
		 */
		@Override
		protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		}
	}

	@Test
	void invalidRegularExpressionIsAConfigurationError(@TempDir Path dir) {
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_RTL, new File(dir.toFile(), "ruleset.xml"), null, null, null, 2, null, null), false);
		OVMComplianceCheck check = new Check_3_1_2(project, new OVMComplianceCategory("Classes", "", null));
		// "[a-z" has an unclosed character class, so java.util.regex cannot compile it.
		check.getAutofixValues().put("namePattern", "[a-z");

		// The instance is discarded; construction alone must leave the error on the check.
		new NamingAutofix(check, List.of());

		assertTrue(check.hasConfigError());
		// The message is compared exactly, and it must be the only invalid-parameter error.
		assertEquals(List.of("Autofix parameter 'namePattern' is an invalid regular expression!"), check.getInvalidParameterErrors());
	}
}
