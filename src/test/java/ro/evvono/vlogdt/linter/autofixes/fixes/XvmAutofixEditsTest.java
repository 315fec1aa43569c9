/*
 * Runs the XVM create-versus-new autofix on a hit built by hand and compares the resulting text.
 * The hit's info is a field element and a binary "=" operator whose right-hand value is a hid
 * bound to a function named create. Their occurrences point into the source string by offset. No
 * compile runs: the project is only a lint configuration, and the SVTB test's hit and applyEdits
 * helpers build the hit and apply the edits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_15_1;
import ro.evvono.vlogdt.linter.launch.LintConfigurationContainer;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * XVM autofixes on a source file: the edits they make for a hit, as the check reports it, applied
 * to the file's text.
 */
class XvmAutofixEditsTest {

	@TempDir
	Path dir;

	@Test
	void createCallWithoutArgumentsGetsTheFieldNameAsItsName() throws Exception {
		String source = "class e;\n  function void build();\n    m_drv = create();\n  endfunction\nendclass\n";
		Path sv = Files.writeString(dir.resolve("e.sv"), source);
		OVMProject project = new OVMProject(new LintConfigurationContainer("", RfMixedLangManager.BATCH_PROJECT,
				RulesetKind.VERISSIMO_RTL, new File(dir.toFile(), "ruleset.xml"), null, null, null, 2, null, null), false);
		OVMComplianceCheck check = new Check_2_1_15_1(project, new OVMComplianceCategory("XVM", "", null));
		// the check's hit on "m_drv = create()": the assigned field, and the assignment operator
		int assign = source.indexOf('=');
		// The operator's occurrence is built from the offsets of '=', of "m_drv" and of the first
		// ';' after '='.
		RfHidOperator op = RfHidOperator.create(0, OperatorKind.BINARY_OPERATOR, "=",
				new HidOperatorOccurrence(assign, -1, 3, source.indexOf("m_drv"), -1, source.indexOf(';', assign), -1, 0, null), null);
		RfFunction create = new RfFunction("create", false, null, 0, 0, null, null);
		// The right-hand value is a hid named create, bound to the function element, at the offset
		// of "create" in the source.
		op.addRHValue(RfHid.create("create", null, create, new HidOccurrence(source.indexOf("create"), -1, 3, 0, null), null), false);
		RfField field = new RfField("m_drv", false, null, 0, 0, null);
		OVMComplianceCheckHit hit = SvtbAutofixEditsTest.hit(sv, 3, check, new VerissimoAutofixAdditionalInfo(field, op));

		Autofix_XVM_2_1_15_1 autofix = new Autofix_XVM_2_1_15_1(check, List.of(hit));
		String fixed = SvtbAutofixEditsTest.applyEdits(autofix, (file, document) -> autofix.applyHits(List.of(hit), file, document), sv, source);

		// The field name is inserted as a quoted string literal inside the empty parentheses.
		assertEquals("class e;\n  function void build();\n    m_drv = create(\"m_drv\");\n  endfunction\nendclass\n", fixed);
	}
}
