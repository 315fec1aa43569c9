package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
import ro.evvono.edt.model.reflection.RfManager;

/**
 * The parser's forms: an unclosed define-as, package types, extends of package types, verilog tasks and functions,
 * macro patterns with optional parts, alternatives and repeats, final methods, unreadable code, a byte-order mark.
 */
class EParserFormsTest
{
	@Test
	void readsTheParserForms(@TempDir Path dir) throws Exception
	{
		// a1.e leaves the '{' of the define-as open up to the closing '>.
		Path a1 = Files.writeString(dir.resolve("a1.e"), "<'\ndefine <m'action> \"mac <x'exp>\" as {\n'>\n");
		Path a2 = Files.writeString(dir.resolve("a2.e"), "<'\nstruct o { f : no_such_t; };\n'>\n");
		Path bom = Files.writeString(dir.resolve("bom.e"), "\uFEFF<'\nstruct bo { f : no_such_u; };\n'>\n");
		// pkg.e is not listed in the build; it is read only through "import pkg" in top.e.
		Files.writeString(dir.resolve("pkg.e"), "<'\npackage p1;\npackage type t_t : [A, B];\nstruct a_s { };\ntype c_t : [C0];\n'>\n");
		Path bad = Files.writeString(dir.resolve("bad.e"), "<'\nstruct sbad { a : uint; m() is { a = ; }; };\n'>\n");
		Path top = Files.writeString(dir.resolve("top.e"), "<'\nimport pkg; import bom;\n"
				+ "extend p1::a_s { y : uint; };\nextend p1::c_t : [C1];\n"
				+ "unit top_u { verilog task 'top.do_it'(x : 8 : input); verilog function 'top.calc'(a : 32) : 32; b : bo; };\n"
				+ "define <my_enum'statement> \"my_enum <n'name>[ with <x'name>]\" as { type <n'name> : [AA, BB]; };\n"
				+ "define <pair'statement> \"(pair|couple) <a'name>,...\" as { struct <a'name> { }; };\n"
				+ "my_enum t1_t; my_enum t2_t with z; couple q_s;\n"
				+ "struct fs { final m() is { }; x1 : t1_t; x2 : t2_t; x3 : q_s; };\n"
				+ "struct s { m(a : uint) is { }; };\nextend s { m() is also { }; };\n'>\n");
		List<String> problems = build(dir, a1, a2, bom, bad, top);

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		assertNotNull(project.getPackage("p1").getType("t_t"));
		assertNotNull(((RfStruct) project.getPackage("p1").getType("a_s")).getField("y"));
		assertNotNull(((RfStruct) project.getType(null, false, 0, "fs", Integer.MAX_VALUE)).getMethod("m"));
		// Messages are kept whole here, so they hold the " at line N in path" suffix and the
		// continuation line.
		assertEquals(List.of(a1 + ":2 SYNTAX: *** Error: '{' is not closed before '> at line 2 in " + a1,
				bad + ":2 SYNTAX: *** Error: action 'a' is not supported at line 2 in " + bad,
				a2 + ":2 UNDEFINED_TYPE: No type called 'no_such_t'",
				bom + ":2 UNDEFINED_TYPE: No type called 'no_such_u'",
				top + ":11 ARGUMENT_COUNT: Argument number differs from previous declaration\n    at line 10 in " + top), problems);
	}

	/** Builds the files behind the licence check as the batch builder does: the problems, as path:line message. */
	static List<String> build(Path dir, Path... files) throws Exception
	{
		StringBuilder list = new StringBuilder();
		for (Path file : files)
		{
			// One file path per line of the build file.
			list.append(file).append('\n');
		}
		Path build = Files.writeString(dir.resolve("default.build"), list);
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		// Full paths and whole messages, in DVTProblemComparator's order.
		return DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(p -> p.getPath() + ":" + p.getLine() + " " + p.getMessage()).toList();
	}
}
