package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/** Syntax problems of the SystemVerilog batch build (one build per class: the batch compiler runs once per process). */
class VlogBatchSyntaxProblemsTest
{
	/** The include path is searched, and each problem of a file is reported at its own line, not only the first. */
	@Test
	void reportsEverySyntaxProblemOfAFile(@TempDir Path dir) throws Exception
	{
		// w.svh sits in its own directory, apart from top.sv, so it can be found only through the
		// +incdir+ entry.
		Path inc = Files.createDirectories(dir.resolve("inc"));
		Files.writeString(inc.resolve("w.svh"), "`define W 4\n");
		Path top = Files.writeString(dir.resolve("top.sv"),
				"`include \"w.svh\"\n`include \"nope.svh\"\nmodule top;\n  logic [`W-1:0] a;\n  `UNDEF_M(a)\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"), "+incdir+" + inc + "\n" + top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// No message names w.svh, which shows its include resolved.
		assertTrue(problems.stream().noneMatch(p -> p.getMessage().contains("w.svh")), problems::toString);
		// outside a macro expansion a problem carries no macro trace
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().contains("No such file or directory: nope.svh")
				&& !p.getMessage().contains("macro trace") && p.getPath().equals(top.toString()) && p.getLine() == 2),
				problems::toString);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().contains("Undefined macro name: `UNDEF_M")
				&& p.getPath().equals(top.toString()) && p.getLine() == 5), problems::toString);
	}
}
