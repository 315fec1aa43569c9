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

/** Syntax errors that end an item early, and declarations made twice, in the SystemVerilog batch build. */
class VlogMissingSemicolonTest
{
	/**
	 * A missing ';' after a parameter, a nonblocking assignment and a system task call is
	 * reported at the next item or statement, which is read; a parenthesis left open is reported;
	 * a missing endmodule is reported at the last line of its own file. A non-ANSI port declared
	 * with its direction or its data type twice is reported.
	 */
	@Test
	void missingSemicolonsParenthesisEndmoduleAndDuplicatePorts(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "module m1(input logic [3:0] a, output logic [3:0] y);\n"
				+ "  parameter int K = 3\n  assign y = a + K;\nendmodule\n"
				+ "module m2(input logic clk, input logic [3:0] a, output logic [3:0] y, output logic [3:0] z);\n"
				+ "  always_ff @(posedge clk) begin\n    y <= a + 1\n    z <= a;\n  end\nendmodule\n"
				+ "module m3(input logic [3:0] a, output logic [3:0] y);\n  initial begin\n    $display(\"x\")\n    $display(\"y\");\n"
				+ "  end\n"
				+ "  assign y = (a & (a | a);\nendmodule\n"
				+ "module m4(a, y);\n  input [3:0] a;\n  output y;\n  input [3:0] a;\n  reg y;\n  reg y;\n  always @* y = a[0];\nendmodule\n");
		// This module has no endmodule and is kept in its own file, listed last in the build. Its
		// error is expected at that file's last line, 2.
		Path last = Files.writeString(dir.resolve("last.sv"), "module top(input logic a, output logic y);\n  assign y = ~a;\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n" + last + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().matches("(?s)(SYSTEM_VERILOG|DUPLICATE|NON_STANDARD).*"))
				.map(p -> p.getPath().replaceAll(".*/", "") + ":" + p.getLine() + " " + p.getMessage()).collect(Collectors.toList());
		// This list is not sorted. It keeps the order DVTProblemComparator gives and is compared
		// as is. The duplicate message ends in the full path of top.sv.
		assertEquals(List.of("last.sv:2 SYSTEM_VERILOG_2012: Missing 'endmodule' for module top",
				"top.sv:3 SYSTEM_VERILOG_2012: Unexpected 'assign', expecting ';'",
				"top.sv:8 SYSTEM_VERILOG_2012: Unexpected 'z', expecting ';'",
				"top.sv:14 SYSTEM_VERILOG_2012: Unexpected '$display', expecting ';'",
				"top.sv:16 SYSTEM_VERILOG_2012: Unexpected ';', expecting ')'",
				"top.sv:21 NON_STANDARD_REDUNDANT_NON_ANSI_PORT_DIRECTION: Declaration of port 'a' has redundant input direction",
				"top.sv:23 DUPLICATE_PORT: Duplicate port 'y', already declared\n    at line 22 in " + file), problems);
	}
}
