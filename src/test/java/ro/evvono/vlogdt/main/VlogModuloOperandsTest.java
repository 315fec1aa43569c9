/*
 * Compiles a single module through the batch compiler and collects the UNDEFINED_OPERATOR problems
 * it reports. The module applies % to two reals, % to two ints and * to two reals, and only the
 * first of these must appear.
 */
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

/** Operand types of the modulo operator in the SystemVerilog batch build. */
class VlogModuloOperandsTest
{
	/** Modulo keeps its own operand check, so real operands are reported while multiply accepts them. */
	@Test
	void moduloOfRealsIsUndefined(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("m.sv"), "module m;\n  real a, b, c;\n  int i, j, k;\n  initial begin\n"
				+ "    c = a % b;\n    k = i % j;\n    c = a * b;\n  end\nendmodule\n");
		// The build file names the top module and then the source path, one per line.
		Path build = Files.writeString(dir.resolve("default.build"), "-top m\n" + file + "\n");

		// Marking the build configuration initialized and setting the batch project's natures to
		// VLOG are done before compile, so that the project is set up as SystemVerilog only.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Problems are turned into "line message" strings so that a single assertion compares both
		// the line and the text.
		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().startsWith("UNDEFINED_OPERATOR"))
				.map(p -> p.getLine() + " " + p.getMessage()).collect(Collectors.toList());
		assertEquals(List.of("5 UNDEFINED_OPERATOR: Operator '%' is undefined for argument types 'real', 'real'"), problems);
	}
}
