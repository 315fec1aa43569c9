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

/**
 * Design constructs of the SystemVerilog batch build, one design unit a family (the batch project
 * builds once a JVM): modport ports, bind and defparam, let and type parameters, iff events and
 * elaboration system tasks, arguments that write their actuals.
 */
class VlogDesignConstructsTest
{
	/**
	 * slv: a select, a packed struct member and a .a(addr[3:0]) port through a modport; adder: a
	 * bound module is elaborated, a defparam chooses a generate branch (slow_add is left) and one
	 * of a missing parameter is reported; pick and pipe: a type parameter takes its default
	 * (logic [7:0], a package typedef) or #(.T(int)), which a generate condition reads, and top's
	 * let is declared; pipe: $error, $fatal and $info at design and generate level, an iff event;
	 * writes: $readmemh, $sscanf, a ref argument, an associative array's first and $cast write
	 * their actuals.
	 */
	@Test
	void designConstructs(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "typedef struct packed { logic valid; logic [3:0] data; } req_t;\ninterface bus_if(input logic clk);\n"
				+ "  logic [11:0] addr;\n  req_t req;\n  modport slave(input clk, input addr, input req, input .a(addr[3:0]));\n"
				+ "endinterface\nmodule slv(bus_if.slave s, output logic [1:0] i, output logic v, output logic [1:0] o);\n"
				+ "  always_ff @(posedge s.clk) begin i <= s.addr[3:2]; v <= s.req.valid; o <= s.a[1:0]; end\nendmodule\n"
				+ "module slow_add(input logic clk, input logic a, output logic s); always_ff @(posedge clk) s <= a; endmodule\n"
				+ "module fast_add(input logic clk, input logic a, output logic s); always_ff @(posedge clk) s <= a; endmodule\n"
				+ "module adder #(parameter FAST = 0) (input logic clk, input logic a, output logic s);\n"
				+ "  if (FAST) begin : g_f fast_add u(.clk(clk), .a(a), .s(s)); end\n"
				+ "  else begin : g_s slow_add u(.clk(clk), .a(a), .s(s)); end\nendmodule\n"
				+ "module chk(input logic clk, input logic s);\n  always_ff @(posedge clk) if (s === 1'bx) $error(\"x\");\n"
				+ "endmodule\nbind adder chk u_chk(.clk(clk), .s(s));\npackage tp;\n  typedef logic [7:0] byte_t;\nendpackage\n"
				+ "module m32(input logic clk, input logic a, output logic y); always_ff @(posedge clk) y <= a; endmodule\n"
				+ "module m8(input logic clk, input logic a, output logic y); always_ff @(posedge clk) y <= a; endmodule\n"
				+ "module pick #(parameter type T = logic [7:0]) (input logic clk, input logic a, output logic y);\n"
				+ "  if ($bits(T) == 32) begin : g m32 u(.clk(clk), .a(a), .y(y)); end\n"
				+ "  else begin : g8 m8 u(.clk(clk), .a(a), .y(y)); end\nendmodule\n"
				+ "module pipe #(parameter type T = tp::byte_t, parameter int DEPTH = 4) (input logic clk, input logic en, input T d, output T q);\n"
				+ "  if (DEPTH < 2) $error(\"DEPTH too small: %0d\", DEPTH);\n"
				+ "  if (DEPTH > 64) begin : g_big $fatal(1, \"DEPTH too large\"); end\n  $info(\"depth %0d\", DEPTH);\n"
				+ "  always_ff @(posedge clk iff en) q <= d;\nendmodule\n"
				+ "module writes(input logic clk, input logic [3:0] a, input string s, output logic [7:0] q, output int vo, output int yo,\n"
				+ "    output int ko, output int co, output logic done);\n  class base; int x; endclass\n"
				+ "  class der extends base; int y; endclass\n  logic [7:0] mem [0:15];\n  int v, y, k;\n  int aa[int];\n"
				+ "  base c;\n  der c2;\n  task automatic inc(ref int r); r = r + 1; endtask\n"
				+ "  initial $readmemh(\"rom.hex\", mem);\n  always_ff @(posedge clk) q <= mem[a];\n  initial begin\n    der d;\n"
				+ "    d = new;\n    c = d;\n    void'($sscanf(s, \"%d\", v));\n    vo = v;\n    inc(y);\n    yo = y;\n"
				+ "    if (aa.first(k)) ko = k;\n    if ($cast(c2, c)) co = c2.y;\n    done = 1'b0;\n    @(posedge clk iff a[0]);\n"
				+ "    done = 1'b1;\n  end\nendmodule\n"
				+ "module top(input logic clk, input logic en, input logic [11:0] ad, input logic [7:0] p, input logic [7:0] r, input string s,\n"
				+ "    output logic [1:0] i, output logic v, output logic [1:0] o, output logic as, output logic y, output logic y2,\n"
				+ "    output logic [7:0] q, output logic [7:0] m, output logic [7:0] wq, output int vo, output int yo, output int ko,\n"
				+ "    output int co, output logic done);\n  let max(x, z) = (x > z) ? x : z;\n  bus_if b(clk);\n"
				+ "  assign b.addr = ad;\n  assign b.req = ad[4:0];\n  slv u_slv(.s(b), .i(i), .v(v), .o(o));\n"
				+ "  adder u_add(.clk(clk), .a(p[0]), .s(as));\n  defparam u_add.FAST = 1;\n  defparam u_add.NOPE = 1;\n"
				+ "  pick #(.T(int)) u1(.clk(clk), .a(p[1]), .y(y));\n  pick u2(.clk(clk), .a(p[2]), .y(y2));\n"
				+ "  pipe u3(.clk(clk), .en(en), .d(p), .q(q));\n"
				+ "  writes u_w(.clk(clk), .a(ad[3:0]), .s(s), .q(wq), .vo(vo), .yo(yo), .ko(ko), .co(co), .done(done));\n"
				+ "  always_ff @(posedge clk) m <= max(p, r);\nendmodule\n");
		// The build file names top as the root, then gives the absolute path of the source.
		// slow_add is reported as not elaborated because the defparam on u_add picks the fast_add
		// branch.
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		// The project natures and the compiler's language supplier both name only VLOG, so the
		// file is built as SystemVerilog alone.
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// Only the build file path is given; every other argument is false, null or an empty list.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Problems are gathered from every file of the batch project as "line message" strings.
		// They are sorted as strings so the check does not depend on the manager's order; here
		// "10" sorts before "73".
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// The list is compared whole. Any further problem fails the test, such as an unused signal
		// or a report about rom.hex, which is never written. Losing either of these two entries
		// fails it as well.
		assertEquals(List.of("10 UNELABORATED_MODULE: Module 'work.slow_add' is not elaborated",
				"73 UNRESOLVED_HIERARCHICAL_NAME: Segment 'NOPE' of hierarchical name 'NOPE' is not resolved"), problems);
	}
}
