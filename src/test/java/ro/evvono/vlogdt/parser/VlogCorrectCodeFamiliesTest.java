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
 * Correct everyday code of the SystemVerilog batch build that gave false reports, one file per
 * family built together under one top (one build a run); each file keeps one true report, so the
 * check stays alive.
 */
class VlogCorrectCodeFamiliesTest
{
	/**
	 * This list is filled once by build(), and each test reads only its own file's entries through
	 * of().
	 */
	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		// Each entry is a file name and its text. Each family's module is instantiated by tb in
		// top.sv, the last file.
		String[][] files = {
				{ "directions.sv", "module f_directions(input logic clk, input logic [1:0] raw, output logic [1:0] q, output logic [1:0] q2);\n"
						+ "  typedef enum logic [1:0] {IDLE, RUN, STOP} cmd_e;\n  cmd_e cmd_d, c2;\n  logic [1:0] j;\n"
						+ "  assign j = raw + 1;\n  always_comb begin\n    if (!$cast(cmd_d, raw)) cmd_d = IDLE;\n"
						+ "    if (!$cast(c2, j)) c2 = IDLE;\n  end\n"
						+ "  always_ff @(posedge clk) begin q <= cmd_d; q2 <= c2; end\n  initial void'($cast(raw, c2));\n"
						+ "endmodule\n" },
				{ "declarations.sv", "package dpi_p;\n  import \"DPI-C\" function int c_add(int a, int b);\n"
						+ "  export \"DPI-C\" function sv_twice;\n  function int sv_twice(int x);\n    return 2 * x;\n"
						+ "  endfunction\nendpackage\npackage exp_p;\n  import dpi_p::*;\n  export dpi_p::*;\nendpackage\n"
						+ "class base #(type T = int);\n  typedef enum {A, B} mode_e;\nendclass\n"
						+ "module f_declarations(input logic clk, input logic [15:0] a, input logic [31:0] d, output logic [31:0] q, output int o);\n"
						+ "  typedef base#(int)::mode_e m_t;\n  bit [31:0] mem[bit [15:0]];\n  bit [31:0] sm[bit [7:0]];\n"
						+ "  int m2[int unsigned];\n  int unsigned k;\n  base#(int)::mode_e m;\n  m_t m3;\n"
						+ "  always_ff @(posedge clk) begin\n    if (!mem.exists(a)) mem[a] <= d;\n"
						+ "    if (!sm.exists(a)) sm[a[7:0]] <= d;\n    q <= mem[a] ^ sm[a[7:0]];\n  end\n  always_comb begin\n"
						+ "    m = base#(int)::A;\n    m3 = m;\n    m2[m3] = dpi_p::sv_twice(m3);\n"
						+ "    o = m2.first(k) ? k : 0;\n  end\nendmodule\n" },
				{ "exports.sv", "package exb_p;\n  typedef logic [7:0] byte_t;\n  parameter int W = 8;\nendpackage\n"
						+ "package exo_p;\n  parameter int K = 3;\n  parameter int N = 1;\nendpackage\n"
						+ "package ext_p;\n  import exb_p::*;\n  import exo_p::*;\n  export exb_p::*;\n  export exo_p::N;\n"
						+ "  typedef byte_t row_t [W + K + N];\nendpackage\npackage exa_p;\n  import ext_p::*;\n  export *::*;\n"
						+ "  typedef row_t arow_t;\n  typedef byte_t ab_t [W + N];\nendpackage\n"
						+ "module f_exports(input logic clk, input logic [7:0] d, output logic [7:0] q);\n  import exa_p::*;\n"
						+ "  row_t r;\n  byte_t b;\n  logic [W-1:0] v;\n"
						+ "  always_ff @(posedge clk) begin r[N] <= d; b <= r[N]; v <= b; q <= v + K; end\nendmodule\n" },
				{ "ansiports.sv", "package ap;\n  typedef logic [7:0] byte_t;\nendpackage\ninterface ansi_if;\n  logic valid;\n"
						+ "  logic [7:0] data;\nendinterface\n"
						+ "module f_ansiports import ap::*; (input logic clk, byte_t x, ansi_if s, output logic [7:0] q);\n"
						+ "  always_ff @(posedge clk) if (s.valid) q <= s.data ^ x;\n  assign x = 8'h1;\nendmodule\n" },
				{ "typeparams.sv", "interface tp_if(input logic clk);\n  logic [7:0] data;\nendinterface\n"
						+ "class cfg_db #(type T = int);\n  static T store[string];\n"
						+ "  static function void set(string n, T v);\n    store[n] = v;\n  endfunction\nendclass\n"
						+ "class holder #(type T = int);\n  T item;\nendclass\n"
						+ "module pipe #(parameter type T = logic [7:0]) (input logic clk, input T d, output T q);\n"
						+ "  always_ff @(posedge clk) q <= d;\nendmodule\n"
						+ "module f_typeparams(input logic clk, input logic [15:0] d, output logic [15:0] q, output logic [15:0] q2);\n"
						+ "  tp_if bif(clk);\n  holder#(virtual tp_if) h;\n"
						+ "  pipe #(.T(logic [15:0])) u1(.clk(clk), .d(d), .q(q));\n"
						+ "  pipe #(logic [11:0]) u2(.clk(clk), .d(d), .q(q2));\n  initial begin\n"
						+ "    cfg_db#(virtual tp_if)::set(\"vif\", bif);\n    h = new;\n    h.item = bif;\n    h.item = 3;\n"
						+ "  end\nendmodule\n" },
				{ "typeports.sv", "package tpp;\n  typedef struct packed { logic [3:0] tag; logic [7:0] val; } pkt_t;\n"
						+ "  typedef struct packed { logic [3:0] tag; logic [7:0] vall; } other_t;\nendpackage\n"
						+ "interface tport_if #(parameter type T = tpp::pkt_t) (input logic clk);\n  T data;\n  logic valid;\nendinterface\n"
						+ "module tport_rd(tport_if s, tport_if o, input logic clk, output logic [3:0] tag, output logic [7:0] v, output logic [7:0] w);\n"
						+ "  always_ff @(posedge clk) if (s.valid) tag <= s.data.tag;\n  always_ff @(posedge clk) if (o.valid) v <= o.data.vall;\n"
						+ "  assign w = s.data.vall;\nendmodule\n"
						+ "module f_typeports(input logic clk, output logic [3:0] tag, output logic [7:0] v, output logic [7:0] w);\n"
						+ "  tport_if i1(clk);\n  tport_if #(.T(tpp::other_t)) i2(clk);\n"
						+ "  tport_rd u(.s(i1), .o(i2), .clk(clk), .tag(tag), .v(v), .w(w));\nendmodule\n" },
				{ "bind.sv", "module fifo #(parameter DEPTH = 8) (input logic clk, input logic push, output logic full);\n"
						+ "  logic [$clog2(DEPTH):0] cnt;\n  always_ff @(posedge clk) if (push) cnt <= cnt + 1;\n"
						+ "  assign full = cnt == DEPTH;\nendmodule\n"
						+ "module fifo_sva #(parameter DEPTH = 8, parameter W = 1) (input logic clk, input logic push, input logic full);\n"
						+ "  a1: assert property (@(posedge clk) full |-> !push || DEPTH < W);\nendmodule\n"
						+ "module f_bind(input logic clk, input logic push, output logic full);\n"
						+ "  fifo #(.DEPTH(16)) u_fifo(.clk(clk), .push(push), .full(full));\n"
						+ "  bind fifo fifo_sva #(.DEPTH(DEPTH), .W(NOPE)) u_sva(.*);\nendmodule\n" },
				{ "events.sv", "module f_events(input logic clk, input logic en, input logic rst_n, input logic [1:0] ck, input logic [1:0] d,\n"
						+ "    output logic [1:0] q, output logic [1:0] q2);\n"
						+ "  always_ff @(posedge clk iff en or negedge rst_n)\n    if (!rst_n) q <= '0;\n    else q <= d;\n"
						+ "  for (genvar i = 0; i < 2; i++) begin : g\n    always_ff @(posedge ck[i] iff enx) q2[i] <= d[i];\n"
						+ "  end\nendmodule\n" },
				{ "constants.sv", "module f_constants(input logic [63:0] a, output logic [63:0] o);\n  logic [7:0] mem [4];\n"
						+ "  localparam int W = $bits(int);\n  localparam int W2 = $bits(logic [7:0]);\n"
						+ "  localparam int W3 = $bits(int unsigned);\n  localparam int W4 = $bits(mem[0]);\n"
						+ "  logic [W-1:0] x;\n  logic [W2-1:0] y;\n  logic [W3-1:0] z;\n  logic [W4-1:0] w;\n  assign x = a;\n"
						+ "  assign y = a;\n  assign z = a;\n  assign w = a;\n  assign mem[0] = w;\n"
						+ "  assign o = {x, y, z, w, mem[0]};\nendmodule\n" },
				{ "top.sv", "module tb(input logic clk, input logic en, input logic rst_n, input logic [63:0] a, output logic [63:0] o);\n"
						+ "  logic [1:0] q1, q2, q3, q4;\n  logic [15:0] t1, t2;\n  logic [31:0] dq;\n  int io;\n"
						+ "  logic full;\n  logic [3:0] pt;\n  logic [7:0] pv, pw, aq, xq;\n  ansi_if ai();\n"
						+ "  assign ai.valid = en;\n  assign ai.data = a[7:0];\n"
						+ "  f_ansiports u_ap(.clk(clk), .x(a[7:0]), .s(ai), .q(aq));\n"
						+ "  f_exports u_ex(.clk(clk), .d(a[7:0]), .q(xq));\n"
						+ "  f_directions u_dir(.clk(clk), .raw(a[1:0]), .q(q1), .q2(q2));\n"
						+ "  f_declarations u_decl(.clk(clk), .a(a[15:0]), .d(a[31:0]), .q(dq), .o(io));\n"
						+ "  f_typeparams u_tp(.clk(clk), .d(a[15:0]), .q(t1), .q2(t2));\n"
						+ "  f_typeports u_tpp(.clk(clk), .tag(pt), .v(pv), .w(pw));\n"
						+ "  f_bind u_bind(.clk(clk), .push(en), .full(full));\n"
						+ "  f_events u_ev(.clk(clk), .en(en), .rst_n(rst_n), .ck(a[1:0]), .d(a[3:2]), .q(q3), .q2(q4));\n"
						+ "  f_constants u_c(.a(a), .o(o));\nendmodule\n" } };
		StringBuilder build = new StringBuilder("-top tb\n");
		for (String[] file : files) {
			// Files.writeString returns the written path, so each source is listed by its path on
			// its own line after the -top line.
			build.append(Files.writeString(dir.resolve(file[0]), file[1])).append('\n');
		}
		Path buildFile = Files.writeString(dir.resolve("default.build"), build.toString());
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(buildFile.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		// Reports whose message starts with STATIC_INITIALIZATION, UNELABORATED or BUILD_CONFIG
		// are dropped, and (?s) lets the pattern span the newlines of multi-line messages. Each
		// kept report becomes "file:line" and the first line of its message, with the directory
		// cut at the last '/', e.g. "bind.sv:11 UNDECLARED_IDENTIFIER: ...".
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> !p.getMessage().matches("(?s)(STATIC_INITIALIZATION|UNELABORATED|BUILD_CONFIG).*"))
				.map(p -> p.getPath().replaceAll(".*/", "") + ":" + p.getLine() + " " + p.getMessage().replaceAll("\n.*", ""))
				.collect(Collectors.toList());
	}

	/**
	 * The ':' after the name keeps a file from matching another whose name starts with it. The
	 * results are sorted as text.
	 */
	private static List<String> of(String file)
	{
		return problems.stream().filter(p -> p.startsWith(file + ":")).sorted().collect(Collectors.toList());
	}

	/** $cast's source is read only (an input port actual, a net read); its destination is still written. */
	@Test
	void argumentDirections()
	{
		assertEquals(List.of("directions.sv:11 PORT_CONNECTION: Cannot drive input port 'raw'"), of("directions.sv"));
	}

	/**
	 * export "DPI-C" and export p::* are no let; an associative array's index type keeps its sign
	 * and packed dimensions; c#(int)::T gives its values to the class scope.
	 */
	@Test
	void declarationsReadByTheParser()
	{
		assertEquals(List.of("declarations.sv:25 WIDTH_MISMATCH_TRUNCATION: Assignment to 'index' of '8-bit' type from 'a' of '16-bit' type"),
				of("declarations.sv"));
	}

	/** Names come through a package's export p::*, p::name and *::*; one imported only (K) does not. */
	@Test
	void exportedPackageNames()
	{
		assertEquals(List.of("exports.sv:27 UNDECLARED_IDENTIFIER: Identifier 'K' is not declared"), of("exports.sv"));
	}

	/**
	 * A port of a user type after direction ports is an interface port when its type is an
	 * interface, and keeps the inherited direction when it is a data type.
	 */
	@Test
	void ansiPortsAfterDirections()
	{
		assertEquals(List.of("ansiports.sv:10 PORT_CONNECTION: Cannot drive input port 'x'"), of("ansiports.sv"));
	}

	/** virtual i and logic [15:0] as a class's or an instance's type parameter actual apply. */
	@Test
	void typeParameterActuals()
	{
		assertEquals(List.of("typeparams.sv:20 WIDTH_MISMATCH_PADDING: Assignment to 'q2' of '16-bit' type from 'q' of '12-bit' type",
				"typeparams.sv:20 WIDTH_MISMATCH_TRUNCATION: Assignment to 'd' of '12-bit' type from 'd' of '16-bit' type",
				"typeparams.sv:25 ILLEGAL_ASSIGNMENT: Illegal assignment to type 'tp_if' from type 'integer'"), of("typeparams.sv"));
	}

	/**
	 * A member of an interface's type parameter's type read through an interface port is that of
	 * the connected instance's actual type: tag of the default, vall of other_t; the default has no
	 * vall.
	 */
	@Test
	void typeParameterThroughInterfacePort()
	{
		assertEquals(List.of("typeports.sv:12 UNDECLARED_IDENTIFIER: Identifier 'vall' is not a member of 'data'"), of("typeports.sv"));
	}

	/** A bind's parameter values are names of its target. */
	@Test
	void bindParameters()
	{
		assertEquals(List.of("bind.sv:11 UNDECLARED_IDENTIFIER: Identifier 'NOPE' is not declared"), of("bind.sv"));
	}

	/** An event list with iff ... or and a name's select is read. */
	@Test
	void eventControls()
	{
		assertEquals(List.of("events.sv:7 UNDECLARED_IDENTIFIER: Identifier 'enx' is not declared"), of("events.sv"));
	}

	/** $bits of a built-in type and of an unpacked array's element size them. */
	@Test
	void systemFunctionsInConstants()
	{
		assertEquals(List.of("constants.sv:11 WIDTH_MISMATCH_TRUNCATION: Assignment to 'x' of '32-bit' type from 'a' of '64-bit' type",
				"constants.sv:12 WIDTH_MISMATCH_TRUNCATION: Assignment to 'y' of '8-bit' type from 'a' of '64-bit' type",
				"constants.sv:13 WIDTH_MISMATCH_TRUNCATION: Assignment to 'z' of '32-bit' type from 'a' of '64-bit' type",
				"constants.sv:14 WIDTH_MISMATCH_TRUNCATION: Assignment to 'w' of '8-bit' type from 'a' of '64-bit' type"),
				of("constants.sv"));
	}
}
