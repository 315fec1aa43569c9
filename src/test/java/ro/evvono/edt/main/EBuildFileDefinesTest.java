package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The defines of the build file (-define NAME, -define NAME=VAL, -sndefine NAME) are defined in the e
 * modules: #ifdef takes their branch, #ifndef leaves it out.
 */
class EBuildFileDefinesTest
{
	@Test
	void takesTheBranchOfTheBuildFileDefines(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("tb.e"), "<'\n"
				+ "#ifdef USE_B then { struct b_s { x : uint; }; };\nstruct top_s { f : b_s; };\n"
				+ "#ifdef VAL_C then { struct c_s { x : uint; }; };\nextend c_s { y : uint; };\n"
				+ "#ifdef SN_D then { struct d_s { x : uint; }; };\nextend d_s { y : uint; };\n"
				+ "#ifndef USE_B then { struct e_s { x : uint; }; };\nextend e_s { y : uint; };\n'>\n");
		// One build-file argument per line: the three define forms, then the path of tb.e. VAL_C=3
		// checks that a define with a value still counts for #ifdef.
		Path build = Files.writeString(dir.resolve("default.build"),
				"+dvt_init+xcelium.xrun\n-define USE_B\n-define VAL_C=3\n-sndefine SN_D\n" + file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		// compile takes the invocations of the parsed build config, so the config is created and
		// parsed first.
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		// Only e_s is missing, because USE_B is defined and its #ifndef branch is left out. The
		// path is omitted since only one file is built.
		assertEquals(List.of("9 UNDEFINED_TYPE: No type called 'e_s'"), DVTProblemManager.getInstance()
				.getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(p -> p.getLine() + " " + p.getMessage()).toList());
	}
}
