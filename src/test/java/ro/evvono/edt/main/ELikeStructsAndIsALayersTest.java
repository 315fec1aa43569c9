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
 * The e build's checks of a user struct like a predefined one (SemanticWalker.checked), the predefined members of
 * sequence items and sequences (__etools__sn_main.e), and the locals after an if or a case
 * whose conditions are named is a (RfWalker.if_action, case_branch). One build of a file per family; each test reads the problems of its file.
 */
class ELikeStructsAndIsALayersTest
{
	private static final String LIKE = "struct pkt like any_sequence_item { len : uint; f() is { lenn = 1; }; };\n"
			+ "unit drv_u { cur : pkt; g() is { cur.lenn = 2; cur.len = \"abc\"; var d := cur.get_driver(); }; };\n"
			+ "extend sys { d : drv_u is instance; };\n";

	/**
	 * The locals n and n2 follow an if/else-if and a case whose conditions name their subtype (lp,
	 * sp, lq). They must resolve in the method's block with no problem.
	 */
	private static final String IS_A = "type k_t : [S, L];\nstruct packet { kind : k_t; when L packet { x : uint; }; when S packet { y : uint; }; };\n"
			+ "unit u { p : packet; m() is { if p is a L packet (lp) { print lp.x; } else if p is a S packet (sp) { print sp.y; };\n"
			+ "    var n : uint = 3; n = 4; };\n"
			+ "  m2() is { case { p is a L packet (lq) : { print lq.x; }; default : {}; }; var n2 : uint = 3; n2 = 4; }; };\n";

	/**
	 * Every member used or extended here (get_depth, pre_do, mid_do, post_do, is_relevant, body,
	 * driver) is predefined, so seq.e expects no problem.
	 */
	private static final String SEQUENCE = "struct bus_item like any_sequence_item { addr : uint; };\n"
			+ "sequence bus_seq using item = bus_item, created_driver = bus_driver_u;\n"
			+ "unit chk_u { f(i : bus_item) is { var d : int = i.get_depth(); print d; }; };\n"
			+ "extend bus_seq {\n"
			+ "  pre_do(is_item : bool) @sys.any is also { message(LOW, \"pre_do\"); };\n"
			+ "  mid_do(s : any_sequence_item) is also { message(LOW, \"mid_do\"); };\n"
			+ "  post_do(s : any_sequence_item) is also { message(LOW, \"post_do\"); };\n"
			+ "  is_relevant() : bool is only { result = TRUE; };\n"
			+ "  body() @driver.clock is only { do bus_item keeping { .addr == 5 }; };\n"
			+ "};\n"
			+ "extend sys { c : chk_u is instance; };\n";

	/**
	 * Filled once by build() and shared by all tests, which only read it.
	 */
	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		StringBuilder files = new StringBuilder();
		for (String[] file : new String[][] { { "like.e", LIKE }, { "isa.e", IS_A }, { "seq.e", SEQUENCE } })
		{
			// The <' '> wrapper adds a first line, so module line numbers are one more than in the
			// constants. writeString returns the path, which is listed one per line in the build
			// file.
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
		// Only the file name and the text before the first newline or " at line " are kept, so the
		// strings do not depend on the temp directory.
		problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
				.stream().map(pr -> Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split("\n| at line ")[0]).toList();
	}

	private static List<String> problemsOf(String file)
	{
		// The ':' stops one file name from matching another that starts with it.
		return problems.stream().filter(pr -> pr.startsWith(file + ":")).toList();
	}

	@Test
	void aStructLikeASequenceItemIsChecked()
	{
		assertEquals(List.of("like.e:2 UNDEFINED_VARIABLE: No field or local variable called 'lenn'",
				"like.e:3 UNDEFINED_IDENTIFIER: Identifier 'lenn' is not a member of 'pkt'",
				"like.e:3 UNEXPECTED_TYPE: '\"abc\"' is of type 'string', while expecting type 'uint'"), problemsOf("like.e"));
	}

	@Test
	void sequenceItemsAndSequencesHaveThePredefinedDepthAndHooks()
	{
		assertEquals(List.of(), problemsOf("seq.e"));
	}

	@Test
	void aVarAfterNamedIsAConditionsIsInTheMethodsBlock()
	{
		assertEquals(List.of(), problemsOf("isa.e"));
	}
}
