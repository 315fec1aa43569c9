package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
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

/**
 * A ';' missing at the end of a statement, a field or a typedef, in the SystemVerilog batch build:
 * one error at the next line's first token, which is read as the next statement or item (one file
 * a case, built together under one top).
 */
class VlogStatementRecoveryTest
{
	/**
	 * Filled once by build before any test runs; each test reads only the lines of its own file.
	 */
	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		String[][] files = {
				{ "beforeif.sv", "module r_if(input logic clk, input logic rst, output logic done);\n  logic [1:0] cnt;\n"
						+ "  always_ff @(posedge clk) begin\n    if (rst) begin\n      cnt <= '0;\n      done <= 1'b0;\n"
						+ "    end else begin\n      cnt <= cnt + 1'b1\n      if (cnt == 3) done <= 1'b1;\n    end\n  end\n"
						+ "endmodule\n" },
				{ "beforestatements.sv", "module r_st(input logic clk, input logic [1:0] a, output logic [1:0] y, output int n);\n"
						+ "  function automatic int f(int v);\n    v = v + 1\n    return v;\n  endfunction\n"
						+ "  initial begin\n    n = f(1)\n    repeat (2) n = n + 1;\n    n = 0\n    @(posedge clk) n = 1;\n"
						+ "    n = 2\n    #5 n = 3;\n  end\n  always_comb begin\n    y = a\n    case (a)\n      2'd1: y = 0;\n"
						+ "      default: y = a;\n    endcase\n    y = ~y\n    for (int i = 0; i < 2; i++) y[i] = a[i];\n  end\n"
						+ "endmodule\n" },
				{ "beforename.sv", "module r_name(input logic [3:0] a, output logic [3:0] y, output logic [3:0] z);\n"
						+ "  always_comb begin\n    y = a\n    z = a + 1;\n  end\nendmodule\n" },
				{ "beforefield.sv", "class r_pkt;\n  rand bit [7:0] len\n  rand bit [7:0] data;\n"
						+ "  constraint c { data < len; }\nendclass\n" },
				{ "beforemodule.sv", "typedef enum logic [1:0] {IDLE, RUN, DONE} st_e\n"
						+ "module r_typedef(input st_e s, output logic busy);\n  assign busy = s == RUN;\nendmodule\n" },
				{ "intraevent.sv", "module r_ev;\n  logic clk = 0, b = 0, a, c, unused;\n  always #5 clk = ~clk;\n"
						+ "  initial begin\n    a = @(posedge clk) b;\n    c <= repeat (2) @(posedge clk) b;\n"
						+ "    $display(\"%b %b\", a, c);\n  end\nendmodule\n" },
				{ "tb.sv", "module tb(input logic clk, input logic rst, input logic [3:0] a, output logic d, output logic [3:0] y,\n"
						+ "    output logic [3:0] z, output logic [1:0] y2, output int n, output logic busy);\n"
						+ "  r_if u_if(.clk(clk), .rst(rst), .done(d));\n  r_st u_st(.clk(clk), .a(a[1:0]), .y(y2), .n(n));\n"
						+ "  r_name u_name(.a(a), .y(y), .z(z));\n  r_typedef u_td(.s(IDLE), .busy(busy));\n  r_ev u_ev();\nendmodule\n" } };
		// The build file holds "-top tb", then one absolute path per line, in the order of files.
		StringBuilder build = new StringBuilder("-top tb\n");
		for (String[] file : files) {
			// writeString returns the path it wrote, and that path becomes the build line.
			build.append(Files.writeString(dir.resolve(file[0]), file[1])).append('\n');
		}
		Path buildFile = Files.writeString(dir.resolve("default.build"), build.toString());
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(buildFile.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getPath().replaceAll(".*/", "") + ":" + p.getLine() + " " + p.getMessage().replaceAll("\n.*", ""))
				.collect(Collectors.toList());
	}

	private static List<String> of(String file)
	{
		// Sorted as strings, so "beforestatements.sv:10" comes before ":4", as the expected list
		// there shows.
		return problems.stream().filter(p -> p.startsWith(file + ":")).sorted().collect(Collectors.toList());
	}

	/** Before an if the error stands at the if; the nonblocking assignment and the if are both read. */
	@Test
	void missingSemicolonBeforeIf()
	{
		assertEquals(List.of("beforeif.sv:9 SYSTEM_VERILOG_2012: Unexpected 'if', expecting ';'"), of("beforeif.sv"));
	}

	/** Likewise before return, repeat, an event control, a delay, case and for. */
	@Test
	void missingSemicolonBeforeOtherStatements()
	{
		assertEquals(List.of("beforestatements.sv:10 SYSTEM_VERILOG_2012: Unexpected '@', expecting ';'",
				"beforestatements.sv:12 SYSTEM_VERILOG_2012: Unexpected '#', expecting ';'",
				"beforestatements.sv:16 SYSTEM_VERILOG_2012: Unexpected 'case', expecting ';'",
				"beforestatements.sv:21 SYSTEM_VERILOG_2012: Unexpected 'for', expecting ';'",
				"beforestatements.sv:4 SYSTEM_VERILOG_2012: Unexpected 'return', expecting ';'",
				"beforestatements.sv:8 SYSTEM_VERILOG_2012: Unexpected 'repeat', expecting ';'"), of("beforestatements.sv"));
	}

	/** An intra-assignment event control (repeat (n) @(...) too) keeps the assignment: its sides are read and written. */
	@Test
	void intraAssignmentEventControls()
	{
		// 'unused' is the only signal that nothing reads. No report names a, b, c or clk, which
		// shows both intra-assignment forms were read as assignments.
		assertEquals(List.of("intraevent.sv:2 SIGNAL_NEVER_USED: Signal 'unused' is never used"), of("intraevent.sv"));
	}

	/** Before an assignment that starts the next line, the assignment is read. */
	@Test
	void missingSemicolonBeforeName()
	{
		assertEquals(List.of("beforename.sv:4 SYSTEM_VERILOG_2012: Unexpected 'z', expecting ';'"), of("beforename.sv"));
	}

	/** Before a rand field, the field is declared. */
	@Test
	void missingSemicolonBeforeRandField()
	{
		assertEquals(List.of("beforefield.sv:3 SYSTEM_VERILOG_2012: Unexpected 'rand', expecting ';'"), of("beforefield.sv"));
	}

	/** After a typedef, the type is defined. */
	@Test
	void missingSemicolonAfterTypedef()
	{
		assertEquals(List.of("beforemodule.sv:2 SYSTEM_VERILOG_2012: Unexpected 'module', expecting ';'"), of("beforemodule.sv"));
	}
}
