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
 * Names read by assertion action blocks and default disable iff, the index argument of an
 * associative array's traversal methods, and a bind's parameter values in the SystemVerilog batch
 * build: one file per family built together under one top; each file keeps one true report.
 */
class VlogTargetScopeReadsTest
{
	/**
	 * Filled once by the single build in build() and shared by every test of the class.
	 */
	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		String[][] files = {
				{ "assertions.sv", "module chk #(parameter int DEPTH = 8) (input logic clk, rst_n, full, push);\n"
						+ "  default clocking cb @(posedge clk); endclocking\n  default disable iff (!rst_n);\n"
						+ "  a_p: assert property (full |-> !push) else $error(\"push while full, depth %0d\", DEPTH);\n"
						+ "  a_q: assert property (push |=> full) $info(\"ok\"); else $error(\"late %0d\", no_such);\n"
						+ "endmodule\n" },
				{ "assoc.sv", "module am (input logic clk, output logic [7:0] q);\n"
						+ "  bit [7:0] mem[bit [31:0]]; bit [31:0] a;\n  bit [7:0] m64[bit [63:0]]; bit [63:0] b;\n"
						+ "  bit [7:0] ml[logic [31:0]]; logic [31:0] c;\n  bit [7:0] ml64[logic [63:0]]; logic [63:0] d;\n"
						+ "  bit [31:0] arr[2];\n  always_ff @(posedge clk) begin\n"
						+ "    if (mem.first(a)) q <= mem[a];\n    if (mem.next(a) && mem.last(a) && mem.prev(a)) q <= mem[a];\n"
						+ "    if (m64.first(b) && ml.first(c) && ml64.first(d)) q <= m64[b] ^ ml[c] ^ ml64[d];\n"
						+ "    if (mem.first(arr)) q <= 0;\n  end\nendmodule\n" },
				{ "bind.sv", "bind dut chk_w #(.W(W), .X(nope)) u_chk(.clk(clk), .sig(a));\n"
						+ "module chk_w #(parameter int W = 8, parameter int X = 1) (input logic clk, input logic [W-1:0] sig);\n"
						+ "  a_s: assert property (@(posedge clk) sig != X);\nendmodule\n"
						+ "module dut #(parameter int W = 8) (input logic clk, input logic [W-1:0] a, output logic [W-1:0] y);\n"
						+ "  always_ff @(posedge clk) y <= a;\nendmodule\n" },
				{ "top.sv", "module tb(input logic clk, rst_n, full, push, input logic [7:0] a, output logic [7:0] q, y);\n"
						+ "  chk u_chk(.clk(clk), .rst_n(rst_n), .full(full), .push(push));\n  am u_am(.clk(clk), .q(q));\n"
						+ "  dut u_dut(.clk(clk), .a(a), .y(y));\nendmodule\n" } };
		// tb instantiates chk, am and dut, so every family is elaborated under this one top.
		StringBuilder build = new StringBuilder("-top tb\n");
		for (String[] file : files) {
			// writeString returns the written path, which becomes the file's line of the build.
			build.append(Files.writeString(dir.resolve(file[0]), file[1])).append('\n');
		}
		Path buildFile = Files.writeString(dir.resolve("default.build"), build.toString());
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(buildFile.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// (?s) lets the filter match messages that span lines. Each entry is reduced to "file:line
		// message", with the directories removed and the message cut at its first newline.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> !p.getMessage().matches("(?s)(STATIC_INITIALIZATION|UNELABORATED|BUILD_CONFIG).*"))
				.map(p -> p.getPath().replaceAll(".*/", "") + ":" + p.getLine() + " " + p.getMessage().replaceAll("\n.*", ""))
				.collect(Collectors.toList());
	}

	/**
	 * The prefix ends with ':' so it matches the whole file name. The sort is by string, so "x:10"
	 * comes before "x:9".
	 */
	private static List<String> of(String file)
	{
		return problems.stream().filter(p -> p.startsWith(file + ":")).sorted().collect(Collectors.toList());
	}

	/** The names of an assertion's action blocks and of default disable iff are read; a wrong one is reported. */
	@Test
	void assertionActionsAndDefaultDisableIff()
	{
		// a_p's else uses DEPTH and a_q's pass block $info also parses; only the undeclared name
		// in a_q's else is reported.
		assertEquals(List.of("assertions.sv:5 UNDECLARED_IDENTIFIER: Identifier 'no_such' is not declared"), of("assertions.sv"));
	}

	/** The index argument of first, next, last and prev keeps the index's unsigned type at 32 and 64 bits, 2- and 4-state. */
	@Test
	void associativeIndexKeepsItsType()
	{
		assertEquals(List.of("assoc.sv:11 ILLEGAL_ASSIGNMENT: Illegal assignment of 'bit[31:0] #[0:1]' to ref argument 'index' "
				+ "of type 'bit[31:0]' (cannot assign an unpacked type to a packed type)"), of("assoc.sv"));
	}

	/** A bind's parameter values are names of its target, though the bind stands before the target's declaration. */
	@Test
	void bindParameterValuesAreTargetNames()
	{
		// W resolves and nope does not, so the bind's values are read in dut's scope.
		assertEquals(List.of("bind.sv:1 UNDECLARED_IDENTIFIER: Identifier 'nope' is not declared"), of("bind.sv"));
	}
}
