package ro.evvono.vlogdt.main;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPackage;

/**
 * The SystemVerilog build as BuilderMain -lang vlog runs it once the licence check has passed: the
 * mixed batch compiler reads the build file, parses both files (the include found on +incdir+,
 * its macros expanded) into the model, elaborates and checks it, and reports the problems.
 */
class VlogBatchCompilerTest
{
	/**
	 * One build yields both a model and problems. The instance resolves to child, the macro-made
	 * field and the package class's members exist, and syntax and elaboration problems carry their
	 * path, line and severity.
	 */
	@Test
	void buildsModulesInstancesClassesAndReportsProblems(@TempDir Path dir) throws Exception
	{
		// Expanded, `REG(data) declares logic [7:0] data in child. So the data field exists only
		// if the header was included and both macros expanded.
		Files.writeString(dir.resolve("defs.svh"), "`define WIDTH 8\n`define REG(n) logic [`WIDTH-1:0] n;\n");
		Path pkg = Files.writeString(dir.resolve("pkg.sv"), "`include \"defs.svh\"\npackage pkg;\n  class packet;\n"
				+ "    int len;\n    function void grow(); len++; endfunction\n  endclass\nendpackage\n");
		Path top = Files.writeString(dir.resolve("top.sv"), "module child(input logic clk);\n  `REG(data)\nendmodule\n"
				+ "module top;\n  logic clk;\n  child u_child(.clk(clk));\n  missing_t bad;\n  int x = ;\nendmodule\n");
		// The +incdir+ entry names the temporary directory itself. pkg.sv includes defs.svh by
		// bare name, so it finds the header only through this entry.
		Path build = Files.writeString(dir.resolve("default.build"), "+incdir+" + dir + "\n" + pkg + "\n" + top + "\n");

		// what Main does before its licence check: the build configuration is ready, the project takes the language
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.VLOG));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.VLOG)).compile(args);

		RfLibrary work = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT).getLocalLibrary("work");
		RfModule topModule = work.getLocalMember(RfModule.class, "top", false);
		RfModule child = work.getLocalMember(RfModule.class, "child", false);
		// This must be the same RfModule object, not an equal one, so the instance points into the
		// work library's own model.
		assertSame(child, topModule.getLocalMember(RfInstance.class, "u_child", false).getInstantiatedDesign());
		assertNotNull(child.getLocalMember(RfField.class, "data", false));
		RfClass packet = work.getLocalMember(RfPackage.class, "pkg", false).getLocalMember(RfClass.class, "packet", false);
		assertNotNull(packet.getLocalMember(RfField.class, "len", false));
		assertNotNull(packet.getLocalMember(RfFunction.class, "grow", false));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().contains("Unexpected ';', expecting an expression")
				&& p.getPath().equals(top.toString()) && p.getLine() == 8 && p.getSeverity() == Severity.ERROR), problems::toString);
		// Only the quoted name is matched, so the rest of the message's wording is left free.
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().contains("'missing_t'")
				&& p.getPath().equals(top.toString()) && p.getLine() == 7 && p.getSeverity() == Severity.ERROR), problems::toString);
		// a signal nobody reads (the child's clk; top's is read by the instance it is connected to) is a warning, not an error
		assertTrue(problems.stream().anyMatch(p -> p.getMessage().contains("Signal 'clk' is never used")
				&& p.getLine() == 1 && p.getSeverity() == Severity.WARNING), problems::toString);
	}
}
