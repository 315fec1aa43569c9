/*
 * Compiles a packed struct typedef and a module that casts a concatenation to it. It turns on the
 * check's skipPackedTypes option and runs the check directly on the compiled project, expecting no
 * hits.
 */
package ro.evvono.vlogdt.linter.svtb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.vlogdt.linter.LintRunLicenceTest;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * Bit-stream casts on a compiled SystemVerilog build.
 */
class Check_SVTB_5_11_3Test {

	@Test
	void castToPackedStructOfAConcatenationIsSkippedWithSkipPackedTypes(@TempDir Path dir) throws Exception {
		OVMProject project = LintRunLicenceTest.lintProject(dir, "typedef struct packed { logic [3:0] a; logic [3:0] b; } pair_t;\n"
				+ "module m;\n  logic [3:0] x, y;\n  pair_t p;\n  initial p = pair_t'({x, y});\nendmodule\n");
		Check_SVTB_5_11_3 check = new Check_SVTB_5_11_3(project, new OVMComplianceCategory("c", "", null));
		check.setRulesetValue("skipPackedTypes", "true");
		// Parameters are validated after the ruleset value is set and before the check runs.
		check.validateParameters();

		check.runCheck();

		// On failure, the message lists the keys of the reported hits.
		assertEquals(0, check.getHits().size(), check.getHits().keySet().toString());
	}
}
