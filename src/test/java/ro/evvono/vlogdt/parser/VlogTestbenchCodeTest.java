package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
 * Testbench code in the SystemVerilog batch build, one file per family built together (one build
 * a run): what the parser gives the model is checked by the model.
 */
class VlogTestbenchCodeTest
{
	/**
	 * Set once in build() and shared by all tests of the class.
	 */
	private static List<String> problems;

	/**
	 * What the compile printed to System.err, kept for endOfFileWithoutEndKeywords.
	 */
	private static String errors;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		// Expected lines by file. calls.sv: 7 is super.new() without s, 13 is add(b), 14 is
		// randomize(nn), 16 is $fatal. arrays.sv: 5 is numx, 7 is itemz. classes.sv: 5 is
		// inst_val++, 8 is run's extra m, 11 is calc's extra b, 17 is cp_y, 22 is yy. open.sv and
		// eof.sv never close their scopes. open.sv comes before eof.sv, so another file follows
		// the open package.
		String[][] files = { { "delays.sv", "module tb;\n  localparam int HALF = 5;\n  logic clk = 0;\n  int d1 = 2;\n"
				+ "  always #HALF clk = ~clk;\n  initial #(d1 * HALF) $display(\"%0b\", clk);\n"
				+ "  initial #(undeclared) $finish;\nendmodule\n" },
				{ "calls.sv", "class base;\n  rand int n;\n  function new(int s); n = s; endfunction\n"
						+ "  function int add(int a, int b = 1); return a + b; endfunction\nendclass\n"
						+ "class sub extends base;\n  function new(); super.new(); endfunction\nendclass\n"
						+ "module calls;\n  initial begin\n    static base b = new(1);\n    static mailbox #(base) mb = new();\n"
						+ "    void'(b.add(b));\n    void'(b.randomize(n) && b.randomize(nn) && b.add(1) + b.add(.b(2), .a(3)) > 0);\n"
						+ "    mb.put(b);\n    $fatal(\"failed %0d\", b.n);\n  end\nendmodule\n" },
				{ "arrays.sv", "module arrays;\n  bit [31:0] mem[bit [15:0]];\n  int m2[int unsigned];\n  int q[$], r[$], id;\n"
						+ "  initial if (mem.exists(3)) $display(\"%0d %0d %0d\", mem.num(), m2.size(), m2.numx());\n"
						+ "  initial r = q.find_index with (item == id);\n"
						+ "  initial r = q.find(x) with (x > id + q.sum() with (itemz * 2));\nendmodule\n" },
				{ "classes.sv", "class agent #(type T = int);\n  T inst_val;\n  extern task run(int n);\n"
						+ "  virtual function int calc(int a); return a; endfunction\n"
						+ "  static function void bump(); inst_val++; endfunction\n  static function void add(T x); endfunction\nendclass\n"
						+ "task agent::run(int n, int m);\nendtask\n"
						+ "class agent2 extends agent;\n  virtual function int calc(int a, int b); return a + b; endfunction\nendclass\n"
						+ "module classes;\n  logic clk, op, y;\n  covergroup cg @(posedge clk);\n    cp_op: coverpoint op;\n"
						+ "    cx: cross cp_op, cp_y;\n  endgroup\n"
						+ "  initial begin\n    static agent2 h1 = new, h2;\n    h2 = new h1;\n    agent#(int)::add(yy);\n  end\nendmodule\n" },
				{ "open.sv", "package p;\n  class c;\n" }, { "eof.sv", "class a;\n  function void f();\n    int x;\n" } };
		// Only delays.sv declares module tb; the other modules are not instantiated, and
		// UNELABORATED reports are filtered out below.
		StringBuilder build = new StringBuilder("-top tb\n");
		for (String[] file : files) {
			build.append(Files.writeString(dir.resolve(file[0]), file[1])).append('\n');
		}
		Path buildFile = Files.writeString(dir.resolve("default.build"), build.toString());
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed during the compile reaches the buffer before it
		// is read.
		System.setErr(new PrintStream(caught, true));
		try {
			BuildConfigManager.markInitialized();
			RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
			new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(buildFile.toString(), false,
					false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));
		} finally {
			// Restored in finally, so a compile that throws does not leave later tests writing
			// into the buffer.
			System.setErr(err);
		}
		errors = caught.toString();
		// Unlike the other tests, SIGNAL_NEVER reports are dropped too, because most names here
		// are declared and never read.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> !p.getMessage().matches("(?s)(STATIC_INITIALIZATION|UNELABORATED|SIGNAL_NEVER|BUILD_CONFIG).*"))
				.map(p -> p.getPath().replaceAll(".*/", "") + ":" + p.getLine() + " " + p.getMessage().replaceAll("\n.*", ""))
				.collect(Collectors.toList());
	}

	/**
	 * Not sorted, so each expected list is in DVTProblemComparator's order.
	 */
	private static List<String> of(String file)
	{
		return problems.stream().filter(p -> p.startsWith(file + ":")).collect(Collectors.toList());
	}

	/** A statement's delay #name or #(expression) reads its names: they are used, and an undeclared one is reported. */
	@Test
	void delaysReadTheirNames()
	{
		assertEquals(List.of("delays.sv:7 UNDECLARED_IDENTIFIER: Identifier 'undeclared' is not declared"), of("delays.sv"));
	}

	/**
	 * Call arguments are matched to their formals: a value that does not meet its formal's type, a
	 * call without the values of its formals (super.new too) and $fatal's first argument are
	 * reported; defaults, named arguments and a mailbox's put stay clean; randomize's arguments are
	 * the object's members.
	 */
	@Test
	void callArgumentsMeetTheirFormals()
	{
		assertEquals(List.of("calls.sv:7 METHOD_CALL_ARGUMENTS: Method call 'new' is missing argument value to input 's'",
				"calls.sv:13 ILLEGAL_ASSIGNMENT: Illegal assignment of 'base' to argument 'a' of type 'int'",
				"calls.sv:14 UNDECLARED_IDENTIFIER: Identifier 'nn' is not a member of 'b'",
				"calls.sv:16 NON_STANDARD_FATAL_SYSTEM_TASK_FIRST_ARGUMENT: Expecting 0, 1 or 2 as first argument to '$fatal' system task"),
				of("calls.sv"));
	}

	/**
	 * An associative array with an index type of sign or packed dimensions has the array methods;
	 * the expression of an array method's with clause is read with its item (item or a name).
	 */
	@Test
	void arrayMethods()
	{
		assertEquals(List.of("arrays.sv:5 UNDECLARED_IDENTIFIER: Identifier 'numx' is not a member of 'm2'",
				"arrays.sv:7 UNDECLARED_IDENTIFIER: Identifier 'itemz' is not declared"), of("arrays.sv"));
	}

	/**
	 * An extern task and an override whose arguments do not meet their prototype's, a static
	 * function's access to an instance member (named with its class), an undeclared coverpoint of a
	 * cross and an undeclared argument of a parameterized class scope's call are reported; a
	 * shallow copy new h1 is read.
	 */
	@Test
	void classDeclarations()
	{
		assertEquals(List.of(
				"classes.sv:5 ILLEGAL_NON_STATIC_ACCESS: Non-static member 'inst_val' of class 'agent' cannot be accessed from static function/task",
				"classes.sv:8 EXTERN_METHOD_SIGNATURE: Number of arguments '2' for extern method 'run' does not match prototype",
				"classes.sv:11 OVERRIDE_VIRTUAL_METHOD: Number of arguments '2' of method 'agent2.calc' does not match '1' of overridden 'agent.calc'",
				"classes.sv:17 UNDECLARED_IDENTIFIER: Identifier 'cp_y' is not declared",
				"classes.sv:22 UNDECLARED_IDENTIFIER: Identifier 'yy' is not declared"), of("classes.sv"));
	}

	/**
	 * A file that ends inside a function of a class, or inside a class of a package before the next
	 * file of the build, is reported in that file and closes its scopes without an exception.
	 */
	@Test
	void endOfFileWithoutEndKeywords()
	{
		assertEquals(List.of("eof.sv:3 SYSTEM_VERILOG_2012: Missing 'endfunction' for f"), of("eof.sv"));
		assertEquals(List.of("open.sv:2 SYSTEM_VERILOG_2012: Missing 'endclass' for class c"), of("open.sv"));
		// The captured output is the failure message, so a failing run shows the exception that
		// was printed.
		assertFalse(errors.contains("NoSuchElementException"), errors);
	}
}
