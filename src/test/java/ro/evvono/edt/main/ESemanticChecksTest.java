package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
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

/**
 * The checks the e build runs on the trees once the model is built (SemanticWalker): names and
 * calls in methods, constraints and binds, extends, instances, covers and the types declarations
 * name. One build (the batch project is built once a JVM) of a file per family; each test reads
 * the problems of its file (line and first message line).
 */
class ESemanticChecksTest
{
	private static final String ACTIONS = "unit s {\n    a : uint;\n    m(x : uint) is {\n        z = x;\n        m(1, 2);\n        a = m() + a;\n"
			+ "        for each (v) in {1; 2} { a += v + index; };\n        var w := a;\n        out(w, sys.time);\n    };\n};\n";

	private static final String CONSTRAINTS = "type k_t : [A, B];\nunit u {\n    a : uint; k : k_t; p : in simple_port of bit is instance;\n"
			+ "    keep y == 3;\n    keep a == select {50: 1; 50: 2;};\n    keep soft a == select {50: 1; 50: 2;};\n    keep bind(p, no_such_port);\n"
			+ "    keep bind(p, external);\n    keep k == A => a < 3;\n};\n";

	private static final String EXTENDS = "import no_such_file;\ntype color : [RED, GREEN];\ntype a_t : nt_1;\n"
			+ "struct pk { c : color; k : uint; h() @sys.any is {}; t() is {}; when RED pk { x : uint; }; };\n"
			+ "extend pk { h() is also {}; t() @sys.any is also {}; };\nextend RED'k pk {};\nextend PURPLE pk {};\nextend PURPLE'c pk {};\n"
			+ "extend GREEN'c pk {};\n"
			+ "unit v {\n    p : pk is instance; event ev; on no_ev {};\n    n : uint; cover ev is { item n; item n; cross n, zz; };\n};\n"
			+ "interface ifc { im() : uint; };\nstruct impl implementing ifc { m(a : nt_2) is {}; };\n";

	private static List<String> problems;

	/**
	 * The temporary directory lives for the whole class, since the build runs once before all
	 * tests.
	 */
	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		StringBuilder files = new StringBuilder();
		// All families go into one build because the batch project is built only once per JVM;
		// each test then filters by file.
		for (String[] file : new String[][] { { "actions.e", ACTIONS }, { "constraints.e", CONSTRAINTS }, { "extends.e", EXTENDS } })
		{
			files.append(Files.writeString(dir.resolve(file[0]), "<'\n" + file[1] + "'>\n")).append('\n');
		}
		Path build = Files.writeString(dir.resolve("default.build"), files);
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(pr -> Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split("\n| at line ")[0]).toList();
	}

	private static List<String> problemsOf(String file)
	{
		// The ':' keeps a file name from matching another name it is a prefix of.
		return problems.stream().filter(pr -> pr.startsWith(file + ":")).toList();
	}

	@Test
	void reportsUnknownNamesAndArgumentCountsInActions()
	{
		assertEquals(List.of("actions.e:5 UNDEFINED_VARIABLE: No field or local variable called 'z'",
				"actions.e:6 METHOD_CALL_ARGUMENTS: Expecting '1' argument when calling 'm', found '2'",
				"actions.e:7 METHOD_CALL_ARGUMENTS: Expecting '1' argument when calling 'm', found '0'"), problemsOf("actions.e"));
	}

	@Test
	void reportsUnknownNamesSelectsAndBindArgumentsInConstraints()
	{
		assertEquals(List.of("constraints.e:5 UNDEFINED_VARIABLE: No field or local variable called 'y'",
				"constraints.e:6 INVALID_SELECT_CONSTRAINT: Select constraint must be defined as 'soft'",
				"constraints.e:8 UNRESOLVED_BIND_ARG: Argument 2 of 'bind()' cannot be resolved"), problemsOf("constraints.e"));
	}

	@Test
	void reportsImportsExtendsInstancesCoversAndTypes()
	{
		assertEquals(List.of("extends.e:2 IMPORTED_FILE_NOT_FOUND: *** Error: Cannot find imported file 'no_such_file'",
				"extends.e:4 UNDEFINED_TYPE: No type called 'nt_1'",
				"extends.e:6 EXTEND_TCM: TCM 'pk.h()' cannot be extended as non-TCM, it was previously defined",
				"extends.e:6 EXTEND_NON_TCM: Non-TCM 'pk.t()' cannot be extended as TCM, it was previously defined",
				"extends.e:7 WRONG_FIELD_TYPE: Field 'k' cannot be a when qualifier, it is neither an enum nor a boolean",
				"extends.e:8 NOT_A_SUBTYPE: 'PURPLE' is not a subtype of 'pk'",
				"extends.e:9 MISSING_ENUM_NAME: 'PURPLE' is not a value of enum type 'color'",
				"extends.e:12 IS_INSTANCE: Cannot declare an instance of 'pk' (only instance of an unit type is allowed)",
				"extends.e:12 UNDEFINED_EVENT: Event 'v.no_ev' was not defined previously",
				"extends.e:13 DUPLICATE_COVER_ITEM: Cover item 'n' was previously defined",
				"extends.e:13 UNDEFINED_COVER_ITEM: Cover item 'zz' is not defined",
				"extends.e:16 NOT_IMPLEMENTED_METHOD: Struct 'impl' does not implement 'im' method declared in 'ifc' implemented interface",
				"extends.e:16 UNDEFINED_TYPE: No type called 'nt_2'"), problemsOf("extends.e"));
	}
}
