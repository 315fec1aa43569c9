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

/** Methods of classes in the SystemVerilog batch build (one build per class: the batch compiler runs once per process). */
class VlogClassMethodsImportsTest
{
	/**
	 * Extern methods with bodies outside their class, DPI imports of a package and of a module,
	 * an interface class implemented and assigned to, and a fork-join_none in a function build
	 * clean; an extern function without a body is reported as not implemented.
	 */
	@Test
	void externMethodsDpiImportsAndInterfaceClassesResolve(@TempDir Path dir) throws Exception
	{
		Path sv = Files.writeString(dir.resolve("m.sv"), "package dpi_pkg;\n"
				+ "  import \"DPI-C\" function int c_add(input int a, input int b);\n"
				+ "  function int twice(int v); return c_add(v, v); endfunction\nendpackage\n"
				+ "interface class printable; pure virtual function string to_s(); endclass\n"
				+ "class item implements printable;\n  extern function int f(int a);\n  extern task t(int a);\n"
				+ "  extern function void g();\n  virtual function string to_s(); return \"item\"; endfunction\n"
				+ "  function void s(); fork $display(\"x\"); join_none endfunction\nendclass\n"
				+ "function int item::f(int a); return a; endfunction\ntask item::t(int a); #a; endtask\n"
				+ "module top;\n  import dpi_pkg::*;\n  import \"DPI-C\" context task c_wait(input int n);\n"
				+ "  printable p; item o;\n"
				+ "  initial begin o = new; p = o; o.s(); o.t(o.f(twice(1))); c_wait(2); $display(p.to_s()); end\n"
				+ "endmodule\n");
		// -top names the top module, and the one source file follows.
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + sv + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// g is reported at its extern declaration because no body follows it. Nothing is reported
		// for f, t, the package's DPI function reached through twice, c_wait, the assignment p = o
		// to the interface class, or the fork-join_none inside a function.
		assertEquals(List.of("9 MISSING_FUNCTION_IMPLEMENTATION: 'g' extern function is not implemented"), problems);
	}
}
