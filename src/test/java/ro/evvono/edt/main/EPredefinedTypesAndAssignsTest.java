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
 * The e build's checks on the predefined structs and types (the structs of the predefined e files are predefined,
 * mvl is declared there) and on assignments and locals (SemanticWalker: the targets incompatibleAssign types, a
 * local's block). One build of a file per family; each test reads the problems of its file.
 */
class EPredefinedTypesAndAssignsTest
{
	private static final String PREDEFINED = "unit u {\n    logger : message_logger is instance;\n    keep soft logger.verbosity == HIGH;\n};\n"
			+ "struct itm like any_sequence_item {\n    a : uint;\n    m() is { var x := driver; };\n};\n"
			+ "unit bfm {\n    cur : u;\n    f(t : itm, s : any_sequence) is { var d := t.get_driver(); print t.parent_sequence; s.start_sequence(); cur.lenx = 1; };\n};\n";

	/**
	 * MVL_Z and MVL_1 must resolve as values of the predefined mvl.
	 */
	private static final String MVL = "struct s5 {\n    m : mvl;\n    f() is { var v : mvl = MVL_Z; m = MVL_1; };\n};\n";

	private static final String ASSIGNS = "type color : [RED, GREEN];\nstruct pkt {\n    addr : uint;\n    d : color;\n"
			+ "    f(tr : pkt) is {\n        var k : uint = \"x\";\n        var t : pkt = 5;\n        tr.addr = \"zz\";\n        d = TRUE;\n"
			+ "        var t2 : pkt = new;\n        var k2 : uint = 5;\n        var s : string = \"x\";\n        var l : list of uint = {1; 2};\n"
			+ "        d = RED;\n        tr.addr = 3;\n    };\n};\n";

	private static final String BLOCKS = "struct pk { len : uint; };\nstruct o_s { x : uint; };\nstruct top {\n    cur : pk;\n"
			+ "    m() is {\n        cur.len = 1;\n        if TRUE { var cur : o_s = new; cur.x = 2; cur.len = 3; };\n    };\n};\n";

	/**
	 * Filled once by build(); the tests only read it.
	 */
	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		StringBuilder files = new StringBuilder();
		for (String[] file : new String[][] { { "predefined.e", PREDEFINED }, { "mvl.e", MVL }, { "assigns.e", ASSIGNS }, { "blocks.e", BLOCKS } })
		{
			// The <' '> wrapper makes module line numbers one more than in the constants.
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
		// Only the file name and the text before a newline or " at line " are kept.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(pr -> Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split("\n| at line ")[0]).toList();
	}

	private static List<String> problemsOf(String file)
	{
		return problems.stream().filter(pr -> pr.startsWith(file + ":")).toList();
	}

	@Test
	void theMembersOfPredefinedStructsAreNotChecked()
	{
		assertEquals(List.of("predefined.e:12 UNDEFINED_IDENTIFIER: Identifier 'lenx' is not a member of 'u'"), problemsOf("predefined.e"));
	}

	@Test
	void mvlIsAPredefinedEnum()
	{
		assertEquals(List.of(), problemsOf("mvl.e"));
	}

	@Test
	void varInitializersMemberTargetsAndBoolValuesAreTyped()
	{
		assertEquals(List.of("assigns.e:7 UNEXPECTED_TYPE: '\"x\"' is of type 'string', while expecting type 'uint'",
				"assigns.e:8 UNEXPECTED_TYPE: '5' is of type 'uint', while expecting type 'pkt'",
				"assigns.e:9 UNEXPECTED_TYPE: '\"zz\"' is of type 'string', while expecting type 'uint'",
				"assigns.e:10 UNEXPECTED_TYPE: 'TRUE' is of type 'bool', while expecting type 'color'"), problemsOf("assigns.e"));
	}

	@Test
	void aLocalCountsInItsOwnBlock()
	{
		assertEquals(List.of("blocks.e:8 UNDEFINED_IDENTIFIER: Identifier 'len' is not a member of 'o_s'"), problemsOf("blocks.e"));
	}
}
