package ro.evvono.vhdldt.main;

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
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * +dvt_disable_checks in a VHDL batch build: the check it names is not reported, the others are.
 * One build per test class: the batch project keeps its first build.
 */
class VhdlDisableChecksTest
{
	@Test
	void disabledCheckIsNotReported(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("c.vhd"), "entity c is\n"
				+ "  port (s : in bit_vector(1 downto 0); y : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of c is\n"
				+ "  type st_t is (A, B);\n"
				+ "  signal st : st_t := A;\n"
				+ "begin\n"
				+ "  process (s, st) begin\n"
				+ "    case st is\n"
				+ "      when A => y <= s(0);\n"
				+ "      when B => y <= s(1);\n"
				+ "    end case;\n"
				+ "    case s is\n"
				+ "      when \"00\" | \"01\" => st <= A;\n"
				+ "      when \"10\" | \"11\" => st <= B;\n"
				+ "      when others => null;\n"
				+ "    end case;\n"
				+ "  end process;\n"
				+ "end architecture;\n");
		// The directive goes on its own line before the file path. Its check name is the same
		// token the asserts below match as a message prefix.
		Path build = Files.writeString(dir.resolve("default.build"), "+dvt_disable_checks+MISSING_OTHERS_CHOICE\n" + file + "\n");

		// BATCH_PROJECT is static and keeps its first build, so this class holds one build only.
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

		// matchAll takes every problem of the project, so both asserts see problems from any file
		// of the build.
		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// the directive is read (no BUILD_CONFIG problem) and the check it names is off
		assertTrue(problems.stream().noneMatch(p -> p.getMessage().startsWith("BUILD_CONFIG") || p.getMessage().startsWith("MISSING_OTHERS_CHOICE")),
				problems::toString);
		// a check it does not name is still reported
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("REDUNDANT_OTHERS_CHOICE") && p.getLine() == 16),
				problems::toString);
	}
}
