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

/** Class expressions and constraints in the SystemVerilog batch build (one build per class: the batch compiler runs once per process). */
class VlogClassExpressionsConstraintsTest
{
	/**
	 * new(...) reads its arguments and writes its target, randomize() with { } reads and writes
	 * like any call (in an assertion too) and its names are the object's members, else the caller's, constraints in and out of their class are the class's;
	 * the undeclared names, the constraint's syntax error, the virtual class instantiation, the
	 * class assignment (in its file) and randomize()'s int result assigned to a bit are reported.
	 */
	@Test
	void constructorsWithClausesAndConstraintsResolve(@TempDir Path dir) throws Exception
	{
		// The problem lines in e.sv are 4 (max_val and the incomplete v < ;), 16 (new of the
		// virtual shape), 18 (undecl_b and the bit result), 20 (undecl_a) and 22 (other assigned
		// to env). Adding a line above them shifts these numbers.
		Path sv = Files.writeString(dir.resolve("e.sv"), "interface bus_if; logic a; endinterface\n"
				+ "class env;\n  virtual bus_if b; rand int v; int lim;\n  constraint c1 { v < max_val; v < ; }\n"
				+ "  constraint c_ext;\n  function new(virtual bus_if b); this.b = b; endfunction\n"
				+ "  function void quiet(); c1.constraint_mode(0); endfunction\nendclass\n"
				+ "constraint env::c_ext { v > lim; }\nvirtual class shape; int w; endclass\nclass other; int q; endclass\n"
				+ "program test_prog(bus_if bus);\n  env e; shape s; other o; bit ok; int n;\n"
				+ "  initial begin\n    e = new(bus);\n    s = new;\n    n = 3;\n    ok = e.randomize() with { v < n + undecl_b; };\n"
				+ "    assert (e.randomize() with { v > 1; });\n    e.lim = undecl_a + n;\n    o = new;\n    e = o;\n"
				+ "    $display(ok, s.w);\n  end\nendprogram\nmodule top; bus_if bus(); test_prog t(bus); endmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + sv + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Each problem is prefixed with its file name, and the strings sort as text, so e.sv:4
		// comes after e.sv:22.
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> Path.of(p.getPath()).getFileName() + ":" + p.getLine() + " " + p.getMessage()).sorted()
				.collect(Collectors.toList());
		// In the with clause, v is e's member and n is the caller's. undecl_b is neither, so the
		// message names 'e' instead of saying the name is not declared. The long randomize()
		// expression is cut short with "..." in the message. lim, used in env::c_ext outside the
		// class, resolves, and the assert's randomize() with raises nothing.
		assertEquals(List.of("e.sv:16 VIRTUAL_CLASS_INSTANTIATION: Object 's' cannot be instantiated because 'shape' is a virtual class",
				"e.sv:18 UNDECLARED_IDENTIFIER: Identifier 'undecl_b' is not a member of 'e'",
				"e.sv:18 WIDTH_MISMATCH_TRUNCATION: Assignment to 'ok' of '1-bit' type from 'e.randomize() with {(v < (n + ...' of '32-bit' type",
				"e.sv:20 UNDECLARED_IDENTIFIER: Identifier 'undecl_a' is not declared",
				"e.sv:22 ILLEGAL_ASSIGNMENT: Illegal assignment to type 'env' from type 'other' (class types are not assignment compatible)",
				"e.sv:4 SYSTEM_VERILOG_2012: Unexpected ';', expecting an expression",
				"e.sv:4 UNDECLARED_IDENTIFIER: Identifier 'max_val' is not declared"), problems);
	}
}
