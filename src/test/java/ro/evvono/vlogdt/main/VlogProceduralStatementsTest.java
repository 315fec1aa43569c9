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

/** Procedural statements that were skipped as text, in the SystemVerilog batch build. */
class VlogProceduralStatementsTest
{
	/**
	 * The array methods named by keywords, randcase (weights and statements) and force and
	 * release read and write their names; only the misspelt method and the undeclared name are
	 * reported.
	 */
	@Test
	void statementsReadAndWriteTheirNames(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("top.sv"), "module top(input logic v, input int w, output int a,\n"
				+ "    output int b, output int s);\n  int q[$], u[$];\n  logic sig;\n  initial begin\n    q.push_back(1);\n"
				+ "    u = q.unique();\n    s = q.xor() + q.and() + q.or() + q.uniqe();\n    randcase\n      w: a = 1;\n"
				+ "      1: b = nosuch;\n    endcase\n    force sig = v;\n    #1 release sig;\n    $display(u.size(), sig);\n"
				+ "  end\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "-top top\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		assertEquals(List.of("11 UNDECLARED_IDENTIFIER: Identifier 'nosuch' is not declared",
				"8 UNDECLARED_IDENTIFIER: Identifier 'uniqe' is not a member of 'q'"), problems);
	}
}
