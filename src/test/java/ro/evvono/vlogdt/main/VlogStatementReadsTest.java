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

/** The statements of always and initial blocks in the SystemVerilog batch build. */
class VlogStatementReadsTest
{
	/**
	 * Assignments to selects and interface members, method, task and system task calls, loops
	 * with their variables, wait on a name, event triggers and fork-join read and write their
	 * names, through modport and plain interface ports; only the unused port, the undeclared
	 * name and the 8-bit value pushed into an int queue (its formal is padded) are reported.
	 */
	@Test
	void statementsReadAndWriteTheirNames(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "interface bus_if(input logic clk);\n"
				+ "  logic [7:0] data;\n  logic valid;\n  modport mst(input clk, output data, output valid);\n"
				+ "  modport slv(input clk, input data, input valid);\nendinterface\n"
				+ "module prod(bus_if.mst b);\n  always_ff @(posedge b.clk) begin b.data <= b.data + 1; b.valid <= 1; end\nendmodule\n"
				+ "module cons(bus_if.slv b, output logic [7:0] o);\n  always_ff @(posedge b.clk) if (b.valid) o <= b.data;\nendmodule\n"
				+ "module top(input logic clk, input logic idle, input logic [7:0] a, input logic [7:0] b, input logic s,\n"
				+ "  output logic [7:0] y, output logic [7:0] o);\n"
				+ "  logic [7:0] r, t, u;\n  logic done;\n  int q[$];\n  event ev;\n  bus_if bi(clk);\n  prod p(bi);\n  cons c(bi, o);\n"
				+ "  task automatic show(input logic [7:0] v);\n    $display(\"%0d\", v);\n  endtask\n"
				+ "  always_ff @(posedge clk) begin\n    r[1] <= a[0];\n    q.push_back(a);\n    $display(\"%0d\", s);\n"
				+ "    y <= r ^ b + q.size();\n  end\n"
				+ "  always_comb begin\n    t = 0;\n    for (int i = 0; i < 8; i++) t[i] = a[i] & b[i];\n"
				+ "    foreach (t[j]) if (b[j]) t[j] = 1'b0;\n  end\n"
				+ "  initial begin\n    int n;\n    n = 0;\n    while (n < 4) n++;\n    done = n > 3;\n    repeat (2) @(posedge clk);\n"
				+ "    wait (done) -> ev;\n    fork\n      u = t;\n      show(u);\n    join_none\n"
				+ "    $display(nosuch_var);\n  end\n  bus_if bi2(clk);\n  prod2 p2(bi2);\n  cons2 c2(bi2);\nendmodule\n"
				+ "module prod2(bus_if b);\n  always_ff @(posedge b.clk) begin b.data <= b.data + 1; b.valid <= 1; end\nendmodule\n"
				+ "module cons2(bus_if b);\n  always_ff @(posedge b.clk) if (b.valid) $display(\"%0d\", b.data);\nendmodule\n");
		// The build file names the top, then the source by its path, one entry per line.
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		// The project's natures and the compiler's language supplier are both set to VLOG alone.
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		assertEquals(List.of("13 SIGNAL_NEVER_USED: Signal 'idle' is never used",
				"27 WIDTH_MISMATCH_PADDING: Assignment to 'item' of '32-bit' type from 'a' of '8-bit' type",
				"47 UNDECLARED_IDENTIFIER: Identifier 'nosuch_var' is not declared"), problems);
	}
}
