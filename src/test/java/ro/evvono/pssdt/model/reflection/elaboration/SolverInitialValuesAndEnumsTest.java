package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.parser.PSSCompiler;

/**
 * Scenarios solved as the scenario menu solves them, under three seeds: fields declared with a
 * value start with it (in constraints and exec blocks, also collections and structs given as
 * {...}), enum values compare by their items in functions and exec blocks, and enums with valued
 * items take any item.
 */
class SolverInitialValuesAndEnumsTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void fieldInitialValues() throws Exception {
		// Worked values: x lies in [count, limit), so 3..19. z is y + 1, so 6. w < 4, en forces w
		// > 0 and m0 == WR forces w > 1, so w is 2 or 3. s == "abc" forces v to 1. r is count + 1,
		// so 4.
		String model = "package p { component pss_top {\n"
				+ "  enum mode_e { RD, WR }\n"
				+ "  int n_ch = 4;\n"
				+ "  action entry { int count = 3; bit[8] limit = 20; bool en = true; mode_e m0 = WR; int y = 5; string s = \"abc\";\n"
				+ "    rand bit[8] x, z, w, v; int r;\n"
				+ "    constraint { x < limit; x >= count; z == y + 1; w < comp.n_ch; en -> w > 0; m0 == WR -> w > 1;\n"
				+ "      s == \"abc\" -> v == 1; }\n"
				+ "    exec post_solve { int loc = count + 1; r = loc; } }\n"
				+ "} }\n";
		for (long seed = 1; seed <= 3; seed++) {
			ActionInstance entry = solveEntry(model, seed).getScenario().actionInstances.get(0);
			int x = value(entry, "x");
			int w = value(entry, "w");
			// If the declared values were ignored, these ranges would be wider and x or w would
			// sooner or later fall outside them.
			assertTrue(x >= 3 && x <= 19 && w >= 2 && w <= 3, x + " " + w);
			assertEquals(6, value(entry, "z"));
			assertEquals(1, value(entry, "v"));
			assertEquals(4, value(entry, "r"));
		}
	}

	@Test
	void enumComparisons() throws Exception {
		// f(READ) is 1 and f(WRITE) is 2. e is 1, 2 or 3 for READ, WRITE or IDLE. g is 1 only when
		// m and m2 are the same item. h is 0 only for WRITE.
		String model = "package p { component pss_top {\n"
				+ "  enum mode_e { READ, WRITE, IDLE }\n"
				+ "  function bit[8] f(mode_e m) { if (m == READ) { return 1; } return 2; }\n"
				+ "  action entry { rand mode_e m, m2; bit[8] c, d, e, g, h;\n"
				+ "    exec post_solve { c = f(READ); d = f(WRITE);\n"
				+ "      if (m == READ) { e = 1; } else if (m == WRITE) { e = 2; } else { e = 3; }\n"
				+ "      if (m == m2) { g = 1; } else { g = 0; } if (m != WRITE) { h = 1; } else { h = 0; } } }\n"
				+ "} }\n";
		for (long seed = 1; seed <= 3; seed++) {
			ActionInstance entry = solveEntry(model, seed).getScenario().actionInstances.get(0);
			String m = entry.getFieldInstance("m").toStringVariableValue();
			String m2 = entry.getFieldInstance("m2").toStringVariableValue();
			assertEquals(1, value(entry, "c"));
			assertEquals(2, value(entry, "d"));
			assertEquals(m.equals("READ") ? 1 : m.equals("WRITE") ? 2 : 3, value(entry, "e"), m);
			assertEquals(m.equals(m2) ? 1 : 0, value(entry, "g"), m + " " + m2);
			assertEquals(m.equals("WRITE") ? 0 : 1, value(entry, "h"), m);
		}
	}

	@Test
	void collectionInitializers() throws Exception {
		// x takes arr[1], which is 2. r takes loc[2] of the exec block's own initializer, which is
		// 6.
		String model = "package p { component pss_top {\n"
				+ "  action entry { array<int,3> arr = {1, 2, 3}; rand bit[8] x; int r;\n"
				+ "    constraint { x == arr[1]; }\n"
				+ "    exec post_solve { array<int,3> loc = {4, 5, 6}; r = loc[2]; } }\n"
				+ "} }\n";
		for (long seed = 1; seed <= 3; seed++) {
			ActionInstance entry = solveEntry(model, seed).getScenario().actionInstances.get(0);
			assertEquals(2, value(entry, "x"));
			assertEquals(6, value(entry, "r"));
		}
	}

	@Test
	void structInitializers() throws Exception {
		// x is s.a + s.b, so 3 + 4 = 7. r takes loc.b, which is 6.
		String model = "package p { component pss_top {\n"
				+ "  struct s_t { int a; int b; }\n"
				+ "  action entry { s_t s = {.a = 3, .b = 4}; rand bit[8] x; int r;\n"
				+ "    constraint { x == s.a + s.b; }\n"
				+ "    exec post_solve { s_t loc = {.a = 5, .b = 6}; r = loc.b; } }\n"
				+ "} }\n";
		for (long seed = 1; seed <= 3; seed++) {
			ActionInstance entry = solveEntry(model, seed).getScenario().actionInstances.get(0);
			assertEquals(7, value(entry, "x"));
			assertEquals(6, value(entry, "r"));
		}
	}

	@Test
	void enumExplicitValues() throws Exception {
		// RD is 2 and WR is 5. IDLE has no value and follows WR, so the test expects 6. n != RD
		// leaves WR or IDLE.
		String model = "package p { component pss_top {\n"
				+ "  enum mode_e { RD = 2, WR = 5, IDLE }\n"
				+ "  action entry { rand mode_e m, n; constraint { n != RD; } }\n"
				+ "} }\n";
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (long seed = 1; seed <= 8; seed++) {
			ActionInstance entry = solveEntry(model, seed).getScenario().actionInstances.get(0);
			String m = entry.getFieldInstance("m").toStringVariableValue();
			seen.add(m);
			assertEquals(m.equals("RD") ? 2 : m.equals("WR") ? 5 : 6, value(entry, "m"), m);
			String n = entry.getFieldInstance("n").toStringVariableValue();
			assertTrue(n.equals("WR") || n.equals("IDLE"), n);
		}
		// Eight seeds must pick more than one item, so valued items still leave every item open to
		// the solver.
		assertTrue(seen.size() > 1, seen.toString());
	}

	private static int value(InstancesContainer instance, String field) {
		return instance.getFieldInstance(field).getVariableValue().getIntValue().intValue();
	}

	/** Solves the entry action of the component pss_top of package p of the given file */
	private Solver solveEntry(String source, long seed) throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, source);
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		RfProject rfProject = new RfProject(project, null);
		PSSCompiler compiler = new PSSCompiler();
		compiler.parseFile(file.toString(), "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
				1, 0, 10, null, null, null, false, false, null);
		// Stops at syntax errors before building. Semantic problems are not checked here.
		assertTrue(compiler.getErrorsMap().isEmpty(), compiler.getErrorsMap().toString());
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, compiler.getFileAST(), 1, false), false);
		RfStruct component = member(rfProject.getPackage("p"), "pss_top");
		return ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, member(component, "entry")), seed, true);
	}

	/**
	 * Only an RfStruct matches, so a member of the same name of another kind is skipped. Returns
	 * null when none matches.
	 */
	private static RfStruct member(RfNamedElement scope, String name) {
		for (RfNamedElement element : scope.getLocalMembers()) {
			if (element.getName().equals(name) && element instanceof RfStruct) {
				return (RfStruct) element;
			}
		}
		return null;
	}
}
