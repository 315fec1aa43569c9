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

/** Clocked and combinational always blocks in the SystemVerilog batch build. */
class VlogAlwaysBlockProblemsTest
{
	/** A plain always with an edge event control and a single non-blocking assignment is clocked logic. */
	@Test
	void edgeEventControlMakesAlwaysSequential(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("c3.sv"), "module c3(input clk, output logic [3:0] q);\n"
				+ "  always @(posedge clk) q <= q + 1;\nendmodule\n"
				+ "module c4 #(parameter W=4)(input clk);\n  logic [W-1:0] q;\n  always @(posedge clk) q <= q + 1;\nendmodule\n"
				+ "module c5(input d, e, output logic r, s, t);\n  always @(*) r <= d;\n  always_comb s <= d;\n"
				+ "  always @(d or e) begin t <= d & e; end\n  always @(posedge d or negedge e) t <= d;\nendmodule\n");
		// Each module is named as a top so that all three are elaborated.
		Path build = Files.writeString(dir.resolve("default.build"), "-top c3\n-top c4\n-top c5\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Sorting compares strings, so "10" and "11" come before "9" in the expected list.
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// clk is read by the clocked blocks' event controls; only the combinational blocks are reported
		assertEquals(List.of("10 ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of 's' in combinational logic (use blocking assignment)",
				"11 ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of 't' in combinational logic (use blocking assignment)",
				"9 ASSIGNMENT_NON_BLOCKING: Non-blocking assignment of 'r' in combinational logic (use blocking assignment)"),
				problems);
	}
}
