package ro.evvono.vlogdt.parser;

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

/** Statement syntax slips that were read in silence, in the SystemVerilog batch build. */
class VlogStatementSyntaxSlipsTest
{
	/**
	 * A missing ';' before else, an operand missing after + and after =, and a begin without its
	 * end before else are reported at the faulty token.
	 */
	@Test
	void slipsAreReportedAtTheFaultyToken(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "module top(input logic clk, input logic c, input logic [7:0] a,\n"
				+ "    output logic [7:0] q, output logic [7:0] s, output logic [7:0] y);\n"
				+ "  always_ff @(posedge clk)\n    if (c) q <= '0\n    else q <= a;\n  assign s = a + ;\n"
				+ "  always_comb begin\n    y = = a;\n  end\n  always_ff @(posedge clk) begin\n    if (c) begin\n      q <= a;\n"
				+ "    else\n      q <= 8'd0;\n  end\nendmodule\n");
		// The build file gives "-top top" and then the source's path, each on its own line.
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Only SYSTEM_VERILOG reports are kept, so other checks' reports cannot change the list.
		// Each entry is "line message", ordered by DVTProblemComparator, so the expected list
		// follows that order.
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().startsWith("SYSTEM_VERILOG")).map(p -> p.getLine() + " " + p.getMessage())
				.collect(Collectors.toList());
		assertEquals(List.of("5 SYSTEM_VERILOG_2012: Unexpected 'else', expecting ';'",
				"6 SYSTEM_VERILOG_2012: Unexpected ';', expecting an expression",
				"8 SYSTEM_VERILOG_2012: Unexpected '=', expecting an expression",
				"13 SYSTEM_VERILOG_2012: Unexpected 'else', expecting a statement",
				"16 SYSTEM_VERILOG_2012: Unexpected 'endmodule', expecting 'end'"), problems);
	}
}
