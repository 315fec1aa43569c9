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

/** Common mistakes reported once at their place, in the SystemVerilog batch build. */
class VlogSyntaxRecoveryTest
{
	/**
	 * A ';' missing before the '}' of a constraint and of a with block, a missing endfunction
	 * before the next function, an unmatched ')' and an operator after an operator are each one
	 * error at the faulty token; the methods after them stay members of the class.
	 */
	@Test
	void mistakesAreReportedOnceAtTheirPlace(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "class pkt;\n  rand int len;\n  constraint c { len < 5 }\n"
				+ "  function int f(int a);\n    return a + 1;\n  function int g();\n    return len;\n  endfunction\nendclass\n"
				+ "module top(input logic [7:0] a, input logic [7:0] b, output logic [7:0] y, output logic [7:0] z);\n"
				+ "  always_comb y = (a + b));\n  assign z = a + * b;\n  initial begin\n    automatic pkt p = new();\n"
				+ "    void'(p.randomize() with { len < 5 });\n    $display(p.g(), p.f(1));\n  end\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Only SIGNAL_NEVER_USED is dropped, so any other new report fails the test, including one
		// that is not about syntax.
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> !p.getMessage().startsWith("SIGNAL_NEVER_USED")).map(p -> p.getLine() + " " + p.getMessage())
				.collect(Collectors.toList());
		assertEquals(List.of("3 SYSTEM_VERILOG_2012: Unexpected '}', expecting ';'",
				"6 SYSTEM_VERILOG_2012: Missing 'endfunction' for f",
				"11 SYSTEM_VERILOG_2012: Unexpected ')', expecting ';'",
				"12 SYSTEM_VERILOG_2012: Unexpected '*', expecting an expression",
				"15 SYSTEM_VERILOG_2012: Unexpected '}', expecting ';'"), problems);
	}
}
