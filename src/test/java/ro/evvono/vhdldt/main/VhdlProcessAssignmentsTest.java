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
 * edge of the process. One build per test class.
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
				+ "end architecture;\n");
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

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// y, r and v are written; the ports a body does not read are still never used, and nothing
		// is missing from the sensitivity lists (t2 reads its signals under the clock edge)
		List<String> found = problems.stream().map(p -> p.getLine() + " " + p.getMessage()).sorted()
				.collect(Collectors.toList());
		assertEquals(List.of("2 SIGNAL_NEVER_USED: Signal 'b' is never used", "2 SIGNAL_NEVER_USED: Signal 'clk' is never used",
				"23 SIGNAL_NEVER_USED: Signal 'clk' is never used"), found);
	}
}
