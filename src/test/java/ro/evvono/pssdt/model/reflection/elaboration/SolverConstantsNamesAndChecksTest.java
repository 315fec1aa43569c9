package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.predefined.corelib.RfPredefinedCodeLoader;
import ro.evvono.pssdt.parser.PSSCompiler;

/**
 * Models built with the core library and solved as the scenario menu solves them, under two
 * seeds: named constants size arrays and set widths and domains; names after an array index, enum
 * items without their type and membership in a collection resolve; activity conditions read the
 * index of the enclosing repeat or foreach; target templates take string fields; the type checks
 * report.
 */
class SolverConstantsNamesAndChecksTest {

	@TempDir
	java.nio.file.Path dir;

	private final List<String> problems = new ArrayList<>();

	private RfProject rfProject;

	/**
	 * N = 4 and M = 3 size arr and b; w is bit[4] with w > 7, so 8 to 15; a lies in 1 to 4.
	 */
	@Test
	void constantsAndSizes() throws Exception {
		build("package p { const int M = 3; component pss_top {\n"
				+ "  static const int N = 4;\n"
				+ "  action A { }\n"
				+ "  action entry { rand bit[8] arr[N]; rand bit[8] b[M]; A hs[N]; rand bit[N] w; rand int in [1..N] a;\n"
				+ "    constraint { w > 7; } activity { foreach (hs[j]) hs[j]; } }\n"
				+ "} }\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 2; seed++) {
			Solver solver = solve(seed);
			ActionInstance entry = solver.getScenario().actionInstances.get(0);
			assertEquals(4, entry.getFieldInstance("arr").getCollectionSize());
			assertEquals(3, entry.getFieldInstance("b").getCollectionSize());
			int w = value(entry, "w");
			int a = value(entry, "a");
			assertTrue(w >= 8 && w <= 15 && a >= 1 && a <= 4, w + " " + a);
			// entry plus the four A handles the foreach traverses make five.
			assertEquals(5, solver.getScenario().actionInstances.size());
		}
	}

	/**
	 * items[0].f is 4 and the others stay under 10; READ has weight 0, so m is WRITE; READ != em
	 * leaves only WRITE for em; last is set to WRITE with no type prefix; c takes one of the
	 * values pre_solve stores in tbl, 5 or 17.
	 */
	@Test
	void namesAndLookups() throws Exception {
		build("package p { enum mode_e { READ, WRITE } struct s_s { rand bit[8] f; } component pss_top {\n"
				+ "  action entry { rand s_s items[3]; rand mode_e m, em; mode_e last; rand bit[8] c; bit[8] tbl[2];\n"
				+ "    exec pre_solve { tbl[0] = 5; tbl[1] = 17; } exec post_solve { last = WRITE; }\n"
				+ "    constraint { foreach (items[i]) items[i].f < 10; items[0].f == 4; m dist { READ := 0, WRITE := 1 };\n"
				+ "      READ != em; c in tbl; } }\n"
				+ "} }\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 2; seed++) {
			ActionInstance entry = solve(seed).getScenario().actionInstances.get(0);
			FieldInstance items = entry.getFieldInstance("items");
			assertEquals(4, value(items.getFieldInstance(0), "f"));
			assertTrue(value(items.getFieldInstance(1), "f") < 10 && value(items.getFieldInstance(2), "f") < 10);
			for (String field : List.of("m", "em", "last")) {
				assertEquals("WRITE", entry.getFieldInstance(field).toStringVariableValue());
			}
			assertTrue(List.of(5, 17).contains(value(entry, "c")));
		}
	}

	/**
	 * Expected order: repeat over i = 0, 1, 2 gives 5, 9, 5; foreach over arr's 2 and 7 gives 0
	 * and 1; match on j gives 20, 21; select on k gives 30, 31.
	 */
	@Test
	void activitiesWithLoopIndexes() throws Exception {
		build("package p { component pss_top {\n"
				+ "  action A { rand bit[8] v; }\n"
				+ "  action entry { rand bit[8] arr[2]; constraint { arr[0] == 2; arr[1] == 7; }\n"
				+ "    activity { repeat (i : 3) { if (i == 1) do A with { v == 9; }; else do A with { v == 5; }; }\n"
				+ "      foreach (e : arr) { if (e > 5) do A with { v == 1; }; else do A with { v == 0; }; }\n"
				+ "      repeat (j : 2) { match (j) { [0]: do A with { v == 20; }; [1]: do A with { v == 21; }; } }\n"
				+ "      repeat (k : 2) { select { (k == 0): do A with { v == 30; }; (k == 1): do A with { v == 31; }; } } } }\n"
				+ "} }\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 2; seed++) {
			List<Integer> v = new ArrayList<>();
			for (ActionInstance a : solve(seed).getScenario().actionInstances) {
				// Only A instances are kept, so entry drops out and the nine values follow the
				// activity order.
				if (a.getRfAction().getName().equals("A")) {
					v.add(value(a, "v"));
				}
			}
			// The same list for both seeds, since every A's v is fixed by its inline constraint.
			assertEquals(List.of(5, 9, 5, 0, 1, 20, 21, 30, 31), v);
		}
	}

	/**
	 * name is set to abc in post_solve and items[0].f is 4, so the SV template expands to b(abc,
	 * 4);.
	 */
	@Test
	void targetTemplates() throws Exception {
		build("package p { struct s_s { rand bit[8] f; } component pss_top {\n"
				+ "  action entry { string name; rand s_s items[2]; constraint { items[0].f == 4; }\n"
				+ "    exec post_solve { name = \"abc\"; } exec body SV = \"\"\"b({{name}}, {{items[0].f}});\"\"\"; }\n"
				+ "} }\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 2; seed++) {
			Solver solver = solve(seed);
			// trim drops whitespace around the expanded code before comparing.
			assertEquals("b(abc, 4);", ((ActionInstance) solver.getScenario().rootAction).getTargetCode("SV", null).trim());
		}
	}

	/**
	 * Six problems: the duplicate value 1 in e_e, the bind on a non-pool, then c == 1, x == "abc",
	 * x == st and the bare st. The bare bool b is accepted as a constraint and adds none.
	 */
	@Test
	void checksReport() throws Exception {
		build("package p { enum mode_e { READ, WRITE } enum e_e { A = 1, B = 1 } struct st_s { rand bit[8] f; }\n"
				+ "  component pss_top { int notpool; bind notpool *;\n"
				+ "    action entry { rand mode_e c; rand bit[8] x; rand st_s st; rand bool b; constraint { c == 1; x == \"abc\"; x == st; st; b; } } }\n"
				+ "}\n");
		assertEquals(6, problems.size(), problems.toString());
		// The duplicate enum value comes first, and only the start of its message is compared.
		assertTrue(problems.get(0).startsWith("NOT_ALLOWED_ENUM_VALUE: Enum item value '1' already assigned to enum item 'A'"));
		assertEquals(List.of("NOT_A_POOL: 'notpool' is not a pool",
				"UNEXPECTED_TYPE: '1' is of type 'int', while expecting 'mode_e' type",
				"UNEXPECTED_TYPE: '\"abc\"' is of type 'string', while expecting 'bit' type",
				"UNEXPECTED_TYPE: 'st' is of type 'st_s', while expecting numeric type",
				"NOT_A_CONSTRAINT: Expression must be a constraint or a reference to a constraint block"), problems.subList(1, 6));
	}

	private static int value(InstancesContainer instance, String field) {
		return instance.getFieldInstance(field).getVariableValue().getIntValue().intValue();
	}

	/** Solves the entry action of the component pss_top of package p */
	private Solver solve(long seed) {
		RfStruct component = (RfStruct) member(rfProject.getPackage("p"), "pss_top");
		return ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, (RfStruct) member(component, "entry")), seed, true);
	}

	/**
	 * Parses and builds the core library the predefined code loader ships, then the given file; the
	 * syntax errors and the semantic problems the build keeps (those of its last pass) go to problems
	 */
	private void build(String source) throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, source);
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		// Each semantic problem is recorded with its arguments filled in, then passed on so the
		// build handles it as usual.
		rfProject = new RfProject(project, null) {
			@Override
			public boolean addSemanticError(int messageType, String pattern, LibraryPackageScope libraryPackageScope,
					int offsetStart, int offsetEnd, Map<String, Object> attributes, int line, ParserPath parserPath,
					Object... arguments) {
				problems.add(MessageFormat.format(pattern, arguments));
				return super.addSemanticError(messageType, pattern, libraryPackageScope, offsetStart, offsetEnd, attributes,
						line, parserPath, arguments);
			}
		};
		String coreLibrary = Paths.get(RfPredefinedCodeLoader.class
				.getResource(RfPredefinedCodeLoader.PREDEF_FILES_LIST[0]).toURI()).toString();
		// The core library is file 1 and the test file 2; each index goes both to parseFile and to
		// PSSFileInfo, and is raised only after the build.
		int index = 1;
		for (String path : List.of(coreLibrary, file.toString())) {
			PSSCompiler compiler = new PSSCompiler();
			compiler.parseFile(path, "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
					index, 0, 10, null, null, null, false, false, null);
			// Parse errors of the core library land in problems too, so the tests that expect none
			// also require the library to parse clean.
			compiler.getErrorsMap().values().forEach(errors -> errors.forEach(e -> problems.add(e.getMessage(false))));
			rfProject.build(new PSSFileInfo(null, new ParserPath(path), null, compiler.getFileAST(), index++, false), false);
		}
	}

	private static RfNamedElement member(RfNamedElement scope, String name) {
		for (RfNamedElement element : scope.getLocalMembers()) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}
}
