/*
 * Writes two SystemVerilog files whose enums reuse the literal K2 and compiles them through the
 * batch compiler as two invocations parsed in parallel. It then collects the
 * DUPLICATE_ENUM_LITERAL problems as relative path and line.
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

/**
 * With +dvt_enable_parallel_parse+ each invocation is parsed into its own project and the libraries
 * are merged afterwards (RfLibrary.copyLibraryContent); the merged enum literals report the same
 * duplicates as a sequential build.
 */
class VlogParallelParseMergeTest
{
	/**
	 * K2 is declared in a.sv and twice in b.sv: both of b.sv's declarations are duplicates, also when
	 * the two invocations are parsed in parallel and merged.
	 */
	@Test
	void mergedEnumLiteralsKeepTheirDuplicates(@TempDir Path dir) throws Exception
	{
		// a.sv declares K2 first, in e1_t, and instantiates sub, the module that b.sv defines.
		Path a = Files.writeString(dir.resolve("a.sv"), String.join("\n",
				"typedef enum {K1, K2} e1_t;",
				"module top;",
				"  e1_t x;",
				"  initial x = K2;",
				"  sub s();",
				"endmodule", ""));
		// b.sv declares K2 again, in e2_t on its first line and in e3_t on its second, which are
		// the two lines expected in the report.
		Path b = Files.writeString(dir.resolve("b.sv"), String.join("\n",
				"typedef enum {K2, K3} e2_t;",
				"typedef enum {K2, K4} e3_t;",
				"module sub;",
				"  e2_t y;",
				"  initial y = K3;",
				"endmodule", ""));
		// +dvt_enable_parallel_parse+2 turns on parallel parsing, and each +dvt_init begins an
		// invocation, so each of a.sv and b.sv gets its own invocation.
		Path build = Files.writeString(dir.resolve("default.build"), "+dvt_enable_parallel_parse+2\n+dvt_init\n-top top\n"
				+ a + "\n+dvt_init\n" + b + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Paths are made relative to the temporary folder and then sorted, so the result does not
		// depend on the order in which parallel parsing reported them.
		List<String> duplicates = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().startsWith("DUPLICATE_ENUM_LITERAL"))
				.map(p -> dir.relativize(Path.of(p.getPath())) + ":" + p.getLine()).sorted().collect(Collectors.toList());
		assertEquals(List.of("b.sv:1", "b.sv:2"), duplicates);
	}
}
