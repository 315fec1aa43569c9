package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * The other statements and the types: templates and their instances, interfaces, method types, C
 * routines and methods, the HDL statements and members, cyclic imports, a module's package, and the struct subtype,
 * keyed list, sized list and template parameter types.
 */
class EStatementsAndTypesTest
{
	@Test
	void buildsTemplatesInterfacesCAndHdlStatementsAndTheirTypes(@TempDir Path dir) throws Exception
	{
		// other.e imports top.e, which imports other.e back. The cycle must load both modules and
		// add no problem.
		Files.writeString(dir.resolve("other.e"), "<'\nimport (top);\nstruct from_other { x : uint; };\n'>\n");
		Files.writeString(dir.resolve("pkg.e"), "<'\npackage p1;\nstruct packet { x : uint; };\n'>\n");
		Path top = Files.writeString(dir.resolve("top.e"), "<'\nimport (other); import pkg;\n"
				+ "interface printer {\n    print_it(x : uint) : bool;\n};\n"
				+ "template struct box of (<item'type>, <size'exp> : uint = 4) {\n    content : <item'type>;\n    bad : nosuch1;\n};\n"
				+ "template unit agent of (<t'type>) implementing printer {\n    print_it(x : uint) : bool is { return TRUE; };\n};\n"
				+ "method_type check_t(x : uint) : bool;\nroutine c_fn(x : int) : int is C routine c_impl;\n"
				+ "verilog import top.v;\nverilog time 1ns / 1ps;\n"
				+ "type color : [RED, GREEN];\n"
				+ "unit u {\n    c : color;\n    when RED u { r : uint; };\n    b : box of (uint, 8);\n    o : from_other; pk : p1::packet;\n"
				+ "    sub : RED u;\n    keyed : list (key: x) of from_other;\n    sized[4] : list of nosuch2;\n"
				+ "    m(x : int) : int is C routine c_m;\n    verilog variable 'top.x' using width = 8;\n    vhdl driver '~/top/sig';\n"
				+ "    attribute c hdl_path = \"c\";\n};\nC export u;\n"
				+ "struct printing like from_other implementing printer {\n    print_it(x : uint) : bool is { return TRUE; };\n};\n'>\n");
		// Only top.e is listed; other.e and pkg.e come in through imports.
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfTemplateStruct box = (RfTemplateStruct) project.getType(null, false, 0, "box", Integer.MAX_VALUE);
		// A template parameter is looked up by its full "<name'kind>" text.
		assertNotNull(box.getParameter("<item'type>"));
		assertNotNull(box.getField("content"));
		RfStruct agent = (RfStruct) project.getType(null, false, 0, "agent", Integer.MAX_VALUE);
		assertNotNull(agent.getMethod("print_it"));
		assertNotNull(((RfStruct) project.getType(null, false, 0, "printer", Integer.MAX_VALUE)).getMethod("print_it"));
		RfStruct unit = (RfStruct) project.getType(null, false, 0, "u", Integer.MAX_VALUE);
		assertNotNull(unit.getMethod("m"));
		// packet lives in package p1, not the main package; the field "pk : p1::packet" must
		// resolve through it.
		assertNotNull(project.getPackage("p1").getType("packet"));
		assertTrue(unit.getField("b") != null && unit.getField("keyed") != null);
		assertEquals(List.of(top + ":8 UNDEFINED_TYPE: No type called 'nosuch1'", top + ":25 UNDEFINED_TYPE: No type called 'nosuch2'"),
				DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
						.stream().map(pr -> pr.getPath() + ":" + pr.getLine() + " " + pr.getMessage()).toList());
	}
}
