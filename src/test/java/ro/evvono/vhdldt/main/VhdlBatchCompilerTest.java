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
 * The VHDL batch build as a mixed build runs it once the licence check has passed: the build
 * configuration is read, the files are compiled into the model, reset runs the project's full-build
 * checks, the mixed project elaborates (resolving the architectures' names) and postCompile reports.
 * One build per test class: the batch project keeps its first build.
 */
class VhdlBatchCompilerTest
{
	@Test
	void buildsAProjectResolvesAcrossFilesAndReportsProblems(@TempDir Path dir) throws Exception
	{
		// inc is declared in the package and defined in its body; top calls it through "use
		// work.util_pkg.all".
		Path pkg = Files.writeString(dir.resolve("util_pkg.vhd"), "package util_pkg is\n"
				+ "  function inc(x : integer) return integer;\n"
				+ "end package;\n"
				+ "package body util_pkg is\n"
				+ "  function inc(x : integer) return integer is\n"
				+ "  begin\n"
				+ "    return x + 1;\n"
				+ "  end function;\n"
				+ "end package body;\n");
		Path leaf = Files.writeString(dir.resolve("leaf.vhd"), "entity leaf is\n"
				+ "  generic (w : integer := 1);\n"
				+ "  port (a : in integer; b : out integer);\n"
				+ "end entity;\n"
				+ "architecture rtl of leaf is\n"
				+ "begin\n"
				+ "  b <= a;\n"
				+ "end architecture;\n");
		// The lines of top.vhd: 15 reads missing_sig; 16 assigns t to the bit signal b; 17 maps
		// (b, t) by position and the real r to w; 18 assigns 1.5 to r.
		Path top = Files.writeString(dir.resolve("top.vhd"), "use work.util_pkg.all;\n"
				+ "entity top is\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  component leaf is\n"
				+ "    generic (w : integer := 1);\n"
				+ "    port (a : in integer; b : out integer);\n"
				+ "  end component;\n"
				+ "  signal s, t : integer;\n"
				+ "  signal b : bit;\n"
				+ "  signal r : real; signal n : natural; signal v : bit_vector(1 downto 0);\n"
				+ "begin\n"
				+ "  u0 : leaf port map (a => s, b => t);\n"
				+ "  s <= inc(t);\n"
				+ "  t <= missing_sig;\n"
				+ "  b <= t;\n"
				+ "  u1 : leaf generic map (w => r) port map (b, t);\n"
				+ "  r <= 1.5;\n"
				+ "end architecture;\n");
		// The build file holds one path per line.
		Path build = Files.writeString(dir.resolve("default.build"), pkg + "\n" + leaf + "\n" + top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VHDL));
		// The build file's path is the first argument, read back below as args.cmdFile.
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		// These steps run in this order on the same BATCH_PROJECT, and the problems are read only
		// after postCompile.
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.VHDL));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		VhdlBatchCompiler compiler = new VhdlBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		RfMixedLangManager.getInstance().elaborate(RfMixedLangManager.BATCH_PROJECT, true, false);
		compiler.postCompile();

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("UNDECLARED_IDENTIFIER: Identifier 'missing_sig'")
				&& p.getPath().equals(top.toString()) && p.getLine() == 15), problems::toString);
		// an integer signal assigned to a bit signal, a bit signal as the actual of an integer port and
		// a real one as the actual of an integer generic
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("TYPE_MISMATCH: Type error resolving expression 't' to type 'standard.bit'")
				&& p.getPath().equals(top.toString()) && p.getLine() == 16), problems::toString);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("TYPE_MISMATCH: Type error resolving expression 'b' to type 'standard.integer'")
				&& p.getLine() == 17), problems::toString);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().startsWith("TYPE_MISMATCH: Type error resolving expression 'r' to type 'standard.integer'")
				&& p.getLine() == 17), problems::toString);
		// a real literal fits real, whose range in std.standard has real bounds; the named and the
		// positional port maps connect every port
		assertTrue(problems.stream().noneMatch(p -> (p.getPath().equals(top.toString()) && p.getLine() == 18) || p.getMessage().startsWith("MISSING_PORT_CONNECTION")),
				problems::toString);
		// the function call and the instance resolve to the declarations in the other files, and the
		// function's declaration to its body
		assertTrue(problems.stream().noneMatch(p -> p.getMessage().contains("'inc") || p.getMessage().contains("Component 'leaf'")),
				problems::toString);
		// integer, natural (a subtype) and bit_vector (an array type) come from the predefined
		// std.standard package every design unit uses
		assertTrue(problems.stream().noneMatch(p -> p.getMessage().startsWith("NON_EXISTING_TYPE")), problems::toString);
	}
}
