package ro.evvono.dvt.buildconfig;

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
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/** A directive set in the build file reaches the checks that read it in the batch build. */
class DirectiveJoinTest
{
	/**
	 * +dvt_usage_before_declaration_check+FILE keeps USAGE_BEFORE_DECLARATION for a use and a
	 * declaration in the same file and drops it where they are in two files of one invocation.
	 */
	@Test
	void usageBeforeDeclarationScopeFollowsTheDirective(@TempDir Path dir) throws Exception
	{
		// c1 uses y, which is declared only in c2: a use and its declaration in two files.
		Path c1 = Files.writeString(dir.resolve("c1.sv"), "module n;\n  initial y = 1;\nendmodule\n");
		Path c2 = Files.writeString(dir.resolve("c2.sv"), "logic y;\nmodule k;\n  initial z = 1;\n  logic z;\nendmodule\n");
		Path build = Files.writeString(dir.resolve("default.build"),
				"+dvt_usage_before_declaration_check+FILE\n" + c1 + "\n" + c2 + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		// Both files are compiled in one invocation, which is the case the FILE scope has to tell
		// apart.
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(new BatchCompilerArgs(build.toString(), false,
				false, false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		List<String> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().startsWith("USAGE_BEFORE_DECLARATION"))
				.map(p -> p.getPath().replaceAll(".*/", "") + ":" + p.getLine()).collect(Collectors.toList());
		// Only the same-file case remains; the cross-file use in c1 is dropped under FILE scope.
		assertEquals(List.of("c2.sv:3"), problems);
	}
}
