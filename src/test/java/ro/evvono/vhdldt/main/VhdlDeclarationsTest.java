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
 * Records, attributes, aliases (of an object, and of a subprogram by its signature), contexts,
 * configurations, protected types and PSL verification units through the VHDL batch build as
 * {@link VhdlBatchCompilerTest} runs it: used as declared they build with no problem (good.vhd),
 * and the names they refer to are resolved by the model, which reports those that are missing
 * (bad.vhd). One build per test class.
 */
class VhdlDeclarationsTest
{
	@Test
	void declarationsAreInTheModel(@TempDir Path dir) throws Exception
	{
		// Each declaration kind is used as declared here: the alias flip through its [bit return
		// bit] signature, the protected type through c.inc, and the context through context
		// work.defs_ctx. No expected entry may come from good.vhd.
		Path good = Files.writeString(dir.resolve("good.vhd"), "package defs is\n"
				+ "  attribute keep : boolean;\n"
				+ "  function inv(x : bit) return bit;\n"
				+ "  type counter_t is protected\n"
				+ "    procedure inc;\n"
				+ "  end protected counter_t;\n"
				+ "end package;\n"
				+ "package body defs is\n"
				+ "  function inv(x : bit) return bit is\n"
				+ "  begin\n"
				+ "    return not x;\n"
				+ "  end function;\n"
				+ "  type counter_t is protected body\n"
				+ "    variable n : integer := 0;\n"
				+ "    procedure inc is\n"
				+ "    begin\n"
				+ "      n := n + 1;\n"
				+ "    end procedure;\n"
				+ "  end protected body counter_t;\n"
				+ "end package body;\n"
				+ "context defs_ctx is\n"
				+ "  use work.defs.all;\n"
				+ "end context;\n"
				+ "entity leaf is\n"
				+ "  port (x : in bit; w : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of leaf is\n"
				+ "begin\n"
				+ "  w <= not x;\n"
				+ "end architecture;\n"
				+ "context work.defs_ctx;\n"
				+ "entity top is\n"
				+ "  port (a : in bit_vector(7 downto 0); y : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  component leaf is\n"
				+ "    port (x : in bit; w : out bit);\n"
				+ "  end component;\n"
				+ "  type pair_t is record\n"
				+ "    lo, hi : bit;\n"
				+ "  end record;\n"
				+ "  signal p : pair_t;\n"
				+ "  signal s : bit_vector(7 downto 0);\n"
				+ "  alias low : bit_vector(3 downto 0) is s(3 downto 0);\n"
				+ "  alias flip is inv [bit return bit];\n"
				+ "  attribute keep of s : signal is true;\n"
				+ "  shared variable c : counter_t;\n"
				+ "begin\n"
				+ "  s <= a;\n"
				+ "  p.lo <= flip(low(0));\n"
				+ "  u0 : leaf port map (x => s(7), w => p.hi);\n"
				+ "  y <= p.lo and p.hi;\n"
				+ "  process begin c.inc; wait; end process;\n"
				+ "end architecture;\n"
				+ "configuration top_cfg of top is\n"
				+ "  for rtl\n"
				+ "    for u0 : leaf\n"
				+ "      use entity work.leaf(rtl);\n"
				+ "    end for;\n"
				+ "  end for;\n"
				+ "end configuration;\n"
				+ "vunit top_props (top(rtl)) {\n"
				+ "  assert always (a(0) -> next y);\n"
				+ "}\n");
		Path bad = Files.writeString(dir.resolve("bad.vhd"), "context bad_ctx is\n"
				+ "  use work.nopkg.all;\n"
				+ "end context;\n"
				+ "entity bad is\n"
				+ "  port (a : in bit; y : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of bad is\n"
				+ "  type pair_t is record\n"
				+ "    lo : bit;\n"
				+ "  end record;\n"
				+ "  signal p : pair_t;\n"
				+ "  alias al : bit is nothere;\n"
				+ "  attribute nokeep of p : signal is true;\n"
				+ "begin\n"
				+ "  p.lo <= a;\n"
				+ "  y <= p.zz;\n"
				+ "end architecture;\n"
				+ "configuration bad_cfg of bad is\n"
				+ "  for rtl\n"
				+ "    for u9 : leaf\n"
				+ "      use entity work.noleaf;\n"
				+ "    end for;\n"
				+ "  end for;\n"
				+ "end configuration;\n"
				+ "vunit bad_props (nodesign) {\n"
				+ "}\n");
		// The build file lists the two sources, one path per line.
		Path build = Files.writeString(dir.resolve("default.build"), good + "\n" + bad + "\n");

		// BATCH_PROJECT is static and keeps its first build, so this class runs a single build.
		// The steps are configure for VHDL, create and parse the build config, compile, elaborate,
		// then post-compile.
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
		// Each path is cut to the file name: dir's length plus 1 also drops the separator, so
		// "<dir>/bad.vhd" becomes "bad.vhd". Sorting makes the list independent of the manager's
		// order.
		List<String> found = problems.stream().map(p -> p.getPath().substring(dir.toString().length() + 1) + ":"
				+ p.getLine() + " " + p.getMessage()).sorted().collect(Collectors.toList());
		// The entries sort as strings, so "bad.vhd:2" comes after "bad.vhd:16" and before
		// "bad.vhd:20".
		assertEquals(List.of("bad.vhd:12 UNDECLARED_IDENTIFIER: Identifier 'nothere' is not declared",
				"bad.vhd:13 UNDECLARED_IDENTIFIER: Identifier 'nokeep' is not declared",
				"bad.vhd:16 UNDECLARED_IDENTIFIER: Identifier 'zz' is not a member of 'p'",
				"bad.vhd:2 UNDECLARED_PACKAGE: Package 'nopkg' is not declared",
				"bad.vhd:20 UNDECLARED_ENTITY: Entity 'noleaf' is not declared",
				"bad.vhd:25 UNDECLARED_IDENTIFIER: Identifier 'nodesign' is not declared"), found);
	}
}
