package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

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
 * Sequential signal and variable assignments in processes, through the VHDL batch build as
 * {@link VhdlBatchCompilerTest} runs it: plain, indexed and sliced targets under if, case and for
 * loop statements are writes of their targets, read against the sensitivity list and the clock
 * edge of the process; the conditions, names and messages of wait, assertion and report statements
 * (in a process clocked by its wait statement too) are reads. One build per test class.
 */
class VhdlProcessAssignmentsTest
{
	@Test
	void processAssignmentsWriteTheirTargets(@TempDir Path dir) throws Exception
	{
		String ports = "  port (clk : in bit; a, b : in bit_vector(7 downto 0); y : out bit_vector(7 downto 0));\n";
		Path file = Files.writeString(dir.resolve("procs.vhd"), "entity t1 is\n" + ports + "end entity;\n"
				+ "architecture rtl of t1 is\n"
				+ "begin\n"
				+ "  process (a) begin y <= a; end process;\n"
				+ "end architecture;\n"
				+ "entity t2 is\n" + ports + "end entity;\n"
				+ "architecture rtl of t2 is\n"
				+ "  signal r : bit_vector(7 downto 0);\n"
				+ "begin\n"
				+ "  process (clk) begin\n"
				+ "    if clk'event and clk = '1' then\n"
				+ "      r(1) <= a(0);\n"
				+ "      r(7 downto 2) <= b(5 downto 0);\n"
				+ "      y <= r xor b;\n"
				+ "    end if;\n"
				+ "  end process;\n"
				+ "end architecture;\n"
				+ "entity t3 is\n" + ports + "end entity;\n"
				+ "architecture rtl of t3 is\n"
				+ "begin\n"
				+ "  process (a, b)\n"
				+ "    variable v : bit_vector(7 downto 0);\n"
				+ "  begin\n"
				+ "    case a(0) is\n"
				+ "      when '1' =>\n"
				+ "        for i in 0 to 7 loop\n"
				+ "          v(i) := a(i) and b(i);\n"
				+ "        end loop;\n"
				+ "      when others =>\n"
				+ "        v := b;\n"
				+ "    end case;\n"
				+ "    y <= v;\n"
				+ "  end process;\n"
				+ "end architecture;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity t4 is\n"
				+ "  port (clk : in std_logic; a, b : in std_logic_vector(7 downto 0); y : out std_logic_vector(7 downto 0));\n"
				+ "end entity;\n"
				+ "architecture tb of t4 is\n"
				+ "  signal c, s, u : std_logic;\n"
				+ "  signal n : integer;\n"
				+ "  signal done : boolean;\n"
				+ "  signal bt : bit;\n"
				+ "  signal q : std_logic_vector(7 downto 0);\n"
				+ "begin\n"
				+ "  c <= clk;\n"
				+ "  s <= a(0);\n"
				+ "  u <= b(1);\n"
				+ "  n <= 3;\n"
				+ "  done <= a(2) = '1';\n"
				+ "  bt <= '1';\n"
				+ "  process\n"
				+ "  begin\n"
				+ "    wait until rising_edge(c);\n"
				+ "    q <= a;\n"
				+ "    y <= q;\n"
				+ "  end process;\n"
				+ "  process\n"
				+ "  begin\n"
				+ "    wait on s until s = '0' for 10 ns;\n"
				+ "    assert u = '1' report \"u low\" severity error;\n"
				+ "    report \"n = \" & integer'image(n);\n"
				+ "    wait until done;\n"
				+ "    wait until bt;\n"
				+ "    report time'image(now);\n"
				+ "    wait;\n"
				+ "  end process;\n"
				+ "end architecture;\n");
		// The build file lists the design file's path, one per line.
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");

		// These steps follow the batch build: give the project the VHDL nature, make and parse the
		// default build config from args.cmdFile, compile, then reset, elaborate and postCompile
		// before the problems are read.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		// Only the build file path is set; the other arguments are left false, null or empty.
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		VhdlBatchCompiler compiler = new VhdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		RfMixedLangManager.getInstance().elaborate(RfMixedLangManager.BATCH_PROJECT, true, false);
		compiler.postCompile();

		// All the problems of the shared batch project. found turns them into "line message"
		// strings and sorts those, so the expected list is in string order.
		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// y, r and v are written; the ports a body does not read are still never used, and nothing
		// is missing from the sensitivity lists (t2 reads its signals under the clock edge); in t4
		// the signals read in wait, assertion and report statements only are read, and a boolean
		// name is a condition, and so is a bit one (std.standard's ??); now is std.standard's
		List<String> found = problems.stream().map(p -> p.getLine() + " " + p.getMessage()).sorted()
				.collect(Collectors.toList());
		assertEquals(List.of("2 SIGNAL_NEVER_USED: Signal 'b' is never used", "2 SIGNAL_NEVER_USED: Signal 'clk' is never used",
				"23 SIGNAL_NEVER_USED: Signal 'clk' is never used"), found);
	}
}
