package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/** The targets of bind directives in the SystemVerilog batch build. */
class VlogBindTargetsTest
{
	/** A bind to a name that is not declared is reported; binds to a module, an instance, a scope's instance and an instance array's element are not. */
	@Test
	void undeclaredTargetIsReported(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "module dut #(parameter int DEPTH = 4) (input logic clk);\n"
				+ "  always @(posedge clk) $display(DEPTH);\nendmodule\n"
				+ "module chk #(parameter int DEPTH = 2) (input logic clk);\n  int n;\n  always_ff @(posedge clk) n <= n + DEPTH;\nendmodule\n"
				+ "module top;\n  logic clk = 0;\n  dut u_dut(.clk(clk));\n  bind dut chk #(.DEPTH(DEPTH)) u_a(.*);\n"
				+ "  bind u_dut chk u_b(.clk(clk));\n  bind dut: u_dut chk u_c(.clk(clk));\n"
				+ "  bind no_such_dut chk u_chk(.clk(clk));\n  dut u_arr[2](.clk(clk));\n  bind u_arr[1] chk u_d(.clk(clk));\nendmodule\n");
		// -top names the top module, and the source path follows on its own line.
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// There is a single problem, so binds by module name, by instance, by scoped instance
		// (dut: u_dut) and by array element (u_arr[1]) all resolve.
		assertEquals(List.of("14 UNDECLARED_BIND_TARGET: Bind target 'no_such_dut' is not declared"), problems);
	}
}
