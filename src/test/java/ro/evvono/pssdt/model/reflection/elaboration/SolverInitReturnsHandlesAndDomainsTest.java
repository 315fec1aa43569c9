package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import ro.evvono.pssdt.parser.PSSCompiler;

/**
 * Models built with no report and solved as the scenario menu solves them, under several seeds:
 * a component's exec init sets the fields of its component instances, a function returns the
 * items of its enum return type by their names, the inline constraints of an item of an array of
 * handles name the members of its action type, and a field's domain of several ranges takes its
 * values from each of them.
 */
class SolverInitReturnsHandlesAndDomainsTest {

	/**
	 * JUnit gives each test a fresh directory, so t.pss and the workspace project built on it
	 * never carry over between tests.
	 */
	@TempDir
	java.nio.file.Path dir;

	/**
	 * Each test asserts this is empty before solving, so a model that fails to build shows its
	 * messages instead of an odd solved value.
	 */
	private final List<String> problems = new ArrayList<>();

	private RfProject rfProject;

	@Test
	void execInitSetsComponentFields() throws Exception {
		// Each A's v must equal its component's base. The exec init gives s1 16 and s2 32, so the
		// declared 0 must never reach the solver.
		build("package p { component sub_c { int base = 0; action A { rand bit[8] v; constraint v == comp.base; } }\n"
				+ "  component pss_top { sub_c s1, s2; int n = 1; exec init { s1.base = 16; s2.base = 32; n = 2; }\n"
				+ "    action entry { activity { do sub_c::A; do sub_c::A; } } }\n"
				+ "}\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 3; seed++) {
			for (ActionInstance a : solve(seed).getScenario().actionInstances) {
				if (a.getRfAction().getName().equals("A")) {
					// Either instance may run a traversal, so v may be 16 or 32. A 0 here means
					// exec init was not applied before solving.
					assertTrue(List.of(16, 32).contains(value(a, "v")), a.toString());
				}
			}
		}
	}

	@Test
	void returnNamesEnumItems() throws Exception {
		// x < 12 and f2 gives WR for x > 5. For example, x = 9 gives WR and x = 3 gives RD,
		// compared by the item's name.
		build("package p { enum mode_e { RD, WR, IDLE }\n"
				+ "  function mode_e f2(bit[8] x) { if (x > 5) { return WR; } return RD; }\n"
				+ "  component pss_top { action entry { rand bit[8] x; mode_e c; constraint x < 12;\n"
				+ "    exec post_solve { c = f2(x); } } }\n"
				+ "}\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 3; seed++) {
			ActionInstance entry = solve(seed).getScenario().actionInstances.get(0);
			assertEquals(value(entry, "x") > 5 ? "WR" : "RD", entry.getFieldInstance("c").toStringVariableValue());
		}
	}

	@Test
	void arrayHandleInlineConstraints() throws Exception {
		// The activity runs hs[0] twice: once with v == 5, then again in the foreach with v == 10.
		// Each traversal is its own instance.
		build("package p { component pss_top {\n"
				+ "  action A { rand bit[8] v; }\n"
				+ "  action entry { A hs[3]; A one;\n"
				+ "    activity { hs[0] with { v == 5; }; one with { v == 6; }; foreach (hs[i]) { hs[i] with { v == i + 10; }; } } }\n"
				+ "} }\n");
		assertEquals(List.of(), problems);
		for (long seed = 1; seed <= 2; seed++) {
			List<Integer> v = new ArrayList<>();
			for (ActionInstance a : solve(seed).getScenario().actionInstances) {
				if (a.getRfAction().getName().equals("A")) {
					v.add(value(a, "v"));
				}
			}
			// Traversal order: hs[0] gives 5, one gives 6, then the foreach gives i + 10 for i =
			// 0..2, which is 10, 11, 12.
			assertEquals(List.of(5, 6, 10, 11, 12), v);
		}
	}

	@Test
	void domainRangesSpread() throws Exception {
		build("package p { component pss_top {\n"
				+ "  action entry { rand bit[8] in [1, 3, 5..7, 100..200] a; rand int in [-5..-3, 10..12] b; }\n"
				+ "} }\n");
		assertEquals(List.of(), problems);
		Set<String> ranges = new HashSet<>();
		// Twelve seeds give the solver enough draws to land in most ranges, not just the first or
		// the widest.
		for (long seed = 1; seed <= 12; seed++) {
			ActionInstance entry = solve(seed).getScenario().actionInstances.get(0);
			int a = value(entry, "a");
			int b = value(entry, "b");
			assertTrue((a == 1 || a == 3 || a >= 5 && a <= 7 || a >= 100 && a <= 200) && (b >= -5 && b <= -3 || b >= 10 && b <= 12),
					a + " " + b);
			// This makes six possible keys: a1, a3, a5..7 and a100..200 for a, and two for b.
			ranges.add(a < 5 ? "a" + a : a <= 7 ? "a5..7" : "a100..200");
			ranges.add(b < 0 ? "b-5..-3" : "b10..12");
		}
		// at least three of the four ranges of a and both of b
		assertTrue(ranges.size() >= 5, ranges.toString());
	}

	private static int value(InstancesContainer instance, String field) {
		return instance.getFieldInstance(field).getVariableValue().getIntValue().intValue();
	}

	/** Solves the entry action of the component pss_top of package p */
	private Solver solve(long seed) {
		// member returns null when the name is missing, and the cast accepts that, so a wrong name
		// only fails inside the solver.
		RfStruct component = (RfStruct) member(rfProject.getPackage("p"), "pss_top");
		return ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, (RfStruct) member(component, "entry")), seed, true);
	}

	/** Parses and builds the given file; the syntax errors and the semantic problems go to problems */
	private void build(String source) throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, source);
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		// Records every semantic error as its formatted message, then delegates, so the project
		// still keeps the error as usual.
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
		PSSCompiler compiler = new PSSCompiler();
		compiler.parseFile(file.toString(), "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
				1, 0, 10, null, null, null, false, false, null);
		// Parser errors are kept apart from semantic ones and are added here, before the build.
		compiler.getErrorsMap().values().forEach(errors -> errors.forEach(e -> problems.add(e.getMessage(false))));
		// The build needs the AST of the parse just done, so this must follow parseFile.
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, compiler.getFileAST(), 1, false), false);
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
