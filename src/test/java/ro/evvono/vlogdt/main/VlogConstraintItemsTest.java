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

/** The items of constraint blocks in the SystemVerilog batch build. */
class VlogConstraintItemsTest
{
	/** An assignment item (= for ==, +=) is reported as an operator with side effects; <= is a comparison. */
	@Test
	void assignmentItemsAreReported(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "class pkt;\n  rand int len, n;\n"
				+ "  constraint c { len = 5; n <= 3; if (n > 0) len += 1; }\nendclass\n"
				+ "module top;\n  initial begin\n    automatic pkt p = new();\n    void'(p.randomize());\n  end\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// Sorted as text, '+' comes before '=', so the += problem is listed first.
		assertEquals(List.of("3 ILLEGAL_CONSTRAINT_EXPRESSION: Operator '+=' with side effects not allowed in constraint block item",
				"3 ILLEGAL_CONSTRAINT_EXPRESSION: Operator '=' with side effects not allowed in constraint block item"), problems);
	}
}
