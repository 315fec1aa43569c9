package ro.evvono.vhdldt.main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Builds one VHDL design file behind the licence check as {@link VhdlBatchCompilerTest} does (one
 * build per JVM, so one per test class) and gives its problems as "line message", sorted.
 */
final class VhdlBuild
{
	/**
	 * Only static use.
	 */
	private VhdlBuild()
	{
	}

	/**
	 * The file is always named design.vhd, so dir should be a fresh folder. Sorting is by string,
	 * so "13 ..." and "14 ..." come before "9 ...".
	 */
	static List<String> problems(Path dir, String text) throws Exception
	{
		Path file = Files.writeString(dir.resolve("design.vhd"), text);
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		VhdlBatchCompiler compiler = new VhdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		RfMixedLangManager.getInstance().elaborate(RfMixedLangManager.BATCH_PROJECT, true, false);
		compiler.postCompile();
		// Problem paths are dropped; with a single design file, the line is enough.
		return DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(),
				DVTProblemComparator.INSTANCE).stream().map(p -> p.getLine() + " " + p.getMessage()).sorted()
				.collect(Collectors.toList());
	}
}
