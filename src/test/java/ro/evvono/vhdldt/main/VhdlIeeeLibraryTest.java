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
 * The IEEE library in the VHDL batch build: the predefined IEEE file the build makes from the IEEE
 * package sources is read before the design files, so that library ieee, its packages and their
 * types and subprograms resolve, and a usual counter design (with the predefined operators of
 * std.standard, physical literals, aggregates and conditional, delayed and selected assignments)
 * builds with no problem. One build per test class: the batch project keeps its first build.
 */
class VhdlIeeeLibraryTest
{
	@Test
	void resolvesStdLogicAndNumericStd(@TempDir Path dir) throws Exception
	{
		// c = 255 compares an unsigned with an integer literal, 255 being all ones in 8 bits. d is
		// written by a conditional assignment with no else. to_uu passes both its arguments to
		// to_unsigned, so a two-argument call must also resolve inside a local function.
		Path counter = Files.writeString(dir.resolve("counter.vhd"), "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use ieee.numeric_std.all;\n"
				+ "entity cnt is\n"
				+ "  port (clk, rst : in std_logic; en : in std_logic; q : out unsigned(7 downto 0); z, w : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of cnt is\n"
				+ "  function to_uu(a : integer; b : natural) return unsigned is\n"
				+ "  begin\n"
				+ "    return to_unsigned(a, b);\n"
				+ "  end function;\n"
				+ "  signal c, d : unsigned(7 downto 0);\n"
				+ "begin\n"
				+ "  process (clk) begin\n"
				+ "    if rising_edge(clk) then\n"
				+ "      if rst = '1' then c <= (others => '0');\n"
				+ "      elsif en = '1' then c <= c + to_unsigned(1, 8);\n"
				+ "      end if;\n"
				+ "    end if;\n"
				+ "  end process;\n"
				+ "  d <= d + to_uu(1, 8) when rising_edge(clk);\n"
				+ "  q <= c;\n"
				+ "  z <= '1' when c = 255 else '0' after 1 ns;\n"
				+ "  with en select w <= d(0) when '1', rst when others;\n"
				+ "end architecture;\n");
		// Only the design file is listed, because the IEEE packages come from the predefined file
		// the build makes.
		Path build = Files.writeString(dir.resolve("default.build"), counter + "\n");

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

		// no problem at all, in the design file or in the predefined files (std_logic and unsigned
		// are types, rising_edge, to_unsigned and "+" subprograms, of the IEEE packages, calls with
		// two arguments included; rst = '1' is the predefined "=" of std_ulogic beside the "=" of
		// numeric_std; ns is a unit of time; the targets of the aggregate, conditional, delayed and
		// selected assignments are written; the packages themselves resolve std.standard, std.textio
		// and the instantiated fixed and float packages)
		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// The matcher takes every problem of the project, so a report from the predefined IEEE
		// file also fails the test.
		assertTrue(problems.isEmpty(), problems::toString);
	}
}
