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

/** Continuous assignments and their expressions in the SystemVerilog batch build. */
class VlogAssignmentReadsTest
{
	/**
	 * The targets and the names read by ?:, concatenations, replications, selects, part-selects and
	 * operators, casts, streaming concatenations, named call arguments, inside sets and assignment
	 * patterns (keyed ones, whose default resets a struct, among them) are used, and so is the target
	 * of a compound assignment; an undeclared name read by an assignment and an undeclared member of
	 * this are reported, and so are an int function's result assigned to a 16-bit target and the
	 * 8-bit values given to its int arguments; a
	 * function's static variable initialized in its declaration is not reported.
	 */
	@Test
	void continuousAssignmentsReadAndWriteTheirNames(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"),
				"module top(input logic clk, input logic [7:0] a, input logic [7:0] b, input logic s,\n"
						+ "  output logic [7:0] y, output logic [7:0] z, output logic [7:0] w, output logic [7:0] v);\n"
						+ "  assign y = s ? a : b;\n  assign {z[7:4], z[3:0]} = {a[3:0], b[3:0]};\n"
						+ "  assign w = (a + b) ^ {2{b[1:0], a[1:0]}} | ~a << 1;\n  assign v = nosuch_sig;\n"
						+ "  function int f();\n    static int x = 1;\n    return x;\n  endfunction\n"
						+ "  initial $display(f());\n"
						+ "  function automatic int add(input int p, input int q);\n    return p + q;\n  endfunction\n"
						+ "  class K;\n    int x;\n    function int get();\n      return this.x + this.nosuch;\n    endfunction\n  endclass\n"
						+ "  logic [15:0] t1, t2, t3;\n  logic t4;\n  logic [7:0] t5 [2];\n"
						+ "  assign t1 = 16'(a) + int'(b);\n  assign t2 = {<<{a, b}};\n  assign t3 = add(.p(a), .q(b));\n"
						+ "  assign t4 = a inside {1, [2:3], b};\n  assign t5 = '{a, b};\n"
						+ "  initial $display(t1, t2, t3, t4, t5[0]);\n"
						+ "  typedef struct { logic [7:0] m; logic [7:0] n; } st_t;\n  st_t p1, p2;\n  logic [7:0] u1, u2;\n  int k;\n"
						+ "  initial begin u1 = a; u2 = b; k = 0; k += 2; end\n  assign p1 = '{m: u1, n: u2};\n"
						+ "  always_ff @(posedge clk) if (s) p2 <= '{default: 0}; else p2 <= p1;\n  initial $display(p2.m);\n"
						+ "endmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		// As Main does before compiling, the build configuration is marked ready and the batch
		// project takes only the SystemVerilog nature.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// compile returns nothing to check. The problems are read back from the problem manager
		// for the batch project, as "line message" strings.
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		assertEquals(List.of("18 UNDECLARED_IDENTIFIER: Identifier 'nosuch' is not a member of 'this'",
				"26 WIDTH_MISMATCH_PADDING: Assignment to 'p' of '32-bit' type from 'a' of '8-bit' type",
				"26 WIDTH_MISMATCH_PADDING: Assignment to 'q' of '32-bit' type from 'b' of '8-bit' type",
				"26 WIDTH_MISMATCH_TRUNCATION: Assignment to 't3' of '16-bit' type from 'add()' of '32-bit' type",
				"6 UNDECLARED_IDENTIFIER: Identifier 'nosuch_sig' is not declared"), problems);
	}
}
