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

/** Function lifetimes and unnamed gates in the SystemVerilog batch build. */
class VlogFunctionsAndGatesTest
{
	/**
	 * A function declared automatic, and a function of a module declared automatic, initialize
	 * their variables without a lifetime of their own; an unnamed gate reads and drives its
	 * terminals as a named one does. Nothing is reported.
	 */
	@Test
	void automaticFunctionsAndUnnamedGates(@TempDir Path dir) throws Exception
	{
		// u leaves sub's output open with .y(), and the or gate has no instance name; neither is
		// expected to be reported. Each "int n = ..." has no lifetime of its own: f's takes the
		// function's automatic, and g's takes sub's.
		Path file = Files.writeString(dir.resolve("top.sv"), "module top(input logic [7:0] a, input logic b, input logic c, output int y, output logic z);\n"
				+ "  function automatic int f(logic [7:0] x);\n    int n = 1;\n    return n + x;\n  endfunction\n"
				+ "  wire t;\n  or (t, b, c);\n  assign z = ~t;\n  assign y = f(a);\n  sub u(.a(a), .y());\nendmodule\n"
				+ "module automatic sub(input logic [7:0] a, output int y);\n  function int g(logic [7:0] x);\n"
				+ "    int n = 2;\n    return n + x;\n  endfunction\n  assign y = g(a);\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// The expected list is empty, so any problem at all from the build fails the test.
		assertEquals(List.of(), problems);
	}
}
