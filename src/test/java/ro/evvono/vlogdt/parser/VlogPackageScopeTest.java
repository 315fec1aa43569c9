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

/** Names and types of a package or class scope (p::W, c::k, p::n_t) in the SystemVerilog batch build. */
class VlogPackageScopeTest
{
	/**
	 * A package constant in an expression and in a packed dimension, a package type for a port
	 * and a variable, and a class's static member are read through their scope; only the name
	 * that the package lacks is reported.
	 */
	@Test
	void scopedNamesAndTypesResolveInTheirScope(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "package p;\n  localparam int W = 4;\n"
				+ "  typedef logic [3:0] n_t;\nendpackage\nclass c;\n  static int k = 1;\nendclass\n"
				+ "module top(input logic [3:0] a, input p::n_t b, output logic [3:0] y, output logic z, output int k);\n"
				+ "  logic [p::W-1:0] x;\n  p::n_t n;\n  assign x = a + p::W;\n  assign n = b;\n  assign y = x ^ n;\n"
				+ "  assign z = x[0];\n  assign k = c::k + p::WW;\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// The whole list is compared, so any report about p::W, p::n_t or c::k fails the test.
		assertEquals(List.of("15 UNDECLARED_IDENTIFIER: Identifier 'WW' is not a member of 'p'"), problems);
	}
}
