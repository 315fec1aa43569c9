package ro.evvono.vhdldt.model.reflection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vhdldt.main.VhdlBatchCompiler;

/**
 * The compile order of a batch-built VHDL project, with component bindings counted as (implicit)
 * dependencies: every file comes after the files it depends on, explicitly (a use clause or a
 * name that refers to what it declares) or through a binding.
 */
class FileReferenceGraphTest
{
	@Test
	void compileOrderPutsEachFileAfterItsExplicitAndImplicitDependencies(@TempDir Path dir) throws Exception
	{
		// a uses package p and instantiates a locally declared component bound to entity e1
		Path a = Files.writeString(dir.resolve("a.vhd"), "use work.p.all;\n"
				+ "entity a is\nend entity;\n"
				+ "architecture rtl of a is\n"
				+ "  component e1 is\n    port (x : in integer);\n  end component;\n"
				+ "begin\n  u : e1 port map (x => c);\nend architecture;\n");
		// t uses package comps and instantiates its component, bound to entity leaf of the same file
		Path t = Files.writeString(dir.resolve("t.vhd"), "use work.comps.all;\n"
				+ "entity t is\nend entity;\n"
				+ "architecture rtl of t is\n"
				+ "begin\n  u : leaf port map (x => 1);\nend architecture;\n");
		Path p = Files.writeString(dir.resolve("p.vhd"), "package p is\n  constant c : integer := 1;\nend package;\n");
		Path q = Files.writeString(dir.resolve("q.vhd"), "package q is\n  constant d : integer := 2;\nend package;\n");
		Path e1 = Files.writeString(dir.resolve("e1.vhd"), "use work.q.all;\n"
				+ "entity e1 is\n  port (x : in integer);\nend entity;\n"
				+ "architecture rtl of e1 is\n  signal s : integer := d;\nbegin\nend architecture;\n");
		Path b = Files.writeString(dir.resolve("b.vhd"), "package comps is\n"
				+ "  component leaf is\n    port (x : in integer);\n  end component;\nend package;\n"
				+ "entity leaf is\n  port (x : in integer);\nend entity;\n"
				+ "architecture rtl of leaf is\nbegin\nend architecture;\n");
		// s reads constant z of package r, and r reads constant d of package q, by selected names with no use clause
		Path s = Files.writeString(dir.resolve("s.vhd"), "entity s is\nend entity;\n"
				+ "architecture rtl of s is\n  signal v : integer := work.r.z;\nbegin\nend architecture;\n");
		Path r = Files.writeString(dir.resolve("r.vhd"), "package r is\n  constant z : integer := work.q.d;\nend package;\n");
		Path build = Files.writeString(dir.resolve("default.build"),
				s + "\n" + a + "\n" + t + "\n" + p + "\n" + q + "\n" + e1 + "\n" + b + "\n" + r + "\n");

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

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		List<String> order = project.getQFileCompileInfos(null, true, true).stream().map(i -> i.getPath().path)
				.collect(Collectors.toList());
		assertTrue(order.indexOf(p.toString()) < order.indexOf(a.toString()), order::toString);
		assertTrue(order.indexOf(e1.toString()) < order.indexOf(a.toString()), order::toString);
		assertTrue(order.indexOf(q.toString()) < order.indexOf(e1.toString()), order::toString);
		assertTrue(order.indexOf(b.toString()) < order.indexOf(t.toString()), order::toString);
		assertTrue(order.indexOf(r.toString()) < order.indexOf(s.toString()), order::toString);
		assertTrue(order.indexOf(q.toString()) < order.indexOf(r.toString()), order::toString);
	}
}
