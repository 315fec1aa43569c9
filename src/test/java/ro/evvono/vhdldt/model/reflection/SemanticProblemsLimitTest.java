package ro.evvono.vhdldt.model.reflection;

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
import ro.evvono.vhdldt.main.VhdlBatchCompiler;

/**
 * A file keeps at most +dvt_max_nof_semantic_problems_per_file semantic errors, the ones nearest
 * its top.
 */
class SemanticProblemsLimitTest
{
	@Test
	void keepsTheFirstErrorsOfAFileUpToTheLimit(@TempDir Path dir) throws Exception
	{
		Path top = Files.writeString(dir.resolve("top.vhd"), "entity top is\nend entity;\n"
				+ "architecture rtl of top is\n  signal s : integer;\nbegin\n  s <= first;\n  s <= second;\nend architecture;\n");
		Path build = Files.writeString(dir.resolve("default.build"), "+dvt_max_nof_semantic_problems_per_file+1\n" + top + "\n");

		// The same batch build steps as a full run, ending with postCompile before the problems
		// are read.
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

		// Only undeclared reports are compared, so other reports on s, which is driven twice, do
		// not change the result.
		List<String> undeclared = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.filter(p -> p.getMessage().startsWith("UNDECLARED_IDENTIFIER")).map(p -> p.getLine() + " " + p.getMessage()).toList();
		assertEquals(List.of("6 UNDECLARED_IDENTIFIER: Identifier 'first' is not declared"), undeclared);
	}
}
