package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Scenarios solved as the scenario menu solves them (headless, blocking): the values of domains,
 * enums, fixed arrays, products and of repeated traversals under two seeds, with the SV target
 * body and the solver's messages; and a producer inferred for a buffer, a state pool's initial
 * object, type and instance overrides, and a resource pool of two.
 */
class SolverScenarioTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void solverValues() throws Exception {
		// x * y == 391 with both > 1 leaves only 17 and 23, in either order. p3 in [MED, HIGH]
		// rules out LOW, and arr[2] is set to n only after solving.
		String model = "package p { component pss_top {\n"
				+ "  enum prio_e {LOW, MED, HIGH}\n"
				+ "  action A { rand bit[8] v; rand prio_e q; exec body SV = \"\"\"a({{v}});\"\"\"; }\n"
				+ "  action entry {\n"
				+ "    rand int in [1..256] n; rand bit[8] in [10..20] b; rand prio_e prio, p2, p3;\n"
				+ "    rand bit[4] ids[3]; rand bit[32] x, y; A hs[2]; array<int,3> arr; exec post_solve { arr[2] = n; }\n"
				+ "    constraint { prio == HIGH; p2 != HIGH; p3 in [MED, HIGH]; ids[0] != ids[1];\n"
				+ "      foreach (ids[i]) { ids[i] > 2; } x > 1; y > 1; x * y == 391; }\n"
				+ "    activity { repeat (5) { do A with { q == MED; }; } foreach (e : ids) { do A; } foreach (hs[i]) { hs[i]; } }\n"
				+ "  }\n"
				+ "} }\n";
		// The solver's messages go to System.out, so they are captured here. The finally puts the
		// stream back even when an assert fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		List<List<Integer>> repeatValues = new ArrayList<>();
		try {
			// Autoflush makes the messages land in log before it is read.
			System.setOut(new PrintStream(log, true));
			for (long seed = 1; seed <= 2; seed++) {
				Solver solver = solveEntry(model, seed);
				ActionInstance entry = actions(solver).get("entry").get(0);
				int n = value(entry, "n");
				int b = value(entry, "b");
				assertTrue(n >= 1 && n <= 256 && b >= 10 && b <= 20, n + " " + b);
				assertEquals("HIGH", entry.getFieldInstance("prio").toStringVariableValue());
				assertNotEquals("HIGH", entry.getFieldInstance("p2").toStringVariableValue());
				assertNotEquals("LOW", entry.getFieldInstance("p3").toStringVariableValue());
				FieldInstance ids = entry.getFieldInstance("ids");
				assertEquals(3, ids.getCollectionSize());
				assertEquals(n, entry.getFieldInstance("arr").getFieldInstance(2).getVariableValue().getIntValue().intValue());
				assertNotEquals(ids.getFieldInstance(0).toStringVariableValue(), ids.getFieldInstance(1).toStringVariableValue());
				// The product is taken as long, so large solved values cannot wrap round to 391.
				assertEquals(391, (long) value(entry, "x") * value(entry, "y"));
				// five traversals of the repeat, then one per item of ids and one per handle of hs
				List<ActionInstance> as = actions(solver).get("A");
				// 5 from the repeat, 3 from ids and 2 from hs: 10 in all.
				assertEquals(10, as.size());
				List<Integer> v = new ArrayList<>();
				for (ActionInstance a : as.subList(0, 5)) {
					assertEquals("MED", a.getFieldInstance("q").toStringVariableValue());
					v.add(value(a, "v"));
				}
				// The five repeat traversals must not all share one v. Each traversal needs its
				// own draw.
				assertTrue(v.stream().distinct().count() > 1, v.toString());
				repeatValues.add(v);
				// the body's template, without its quotes, takes the solved value of v
				String code = ((ActionInstance) solver.getScenario().rootAction).getTargetCode("SV", null);
				// v.get(0) is the first A's value. Its line a(<v>); must appear in the root
				// action's SV code.
				assertTrue(code.contains("a(" + v.get(0) + ");") && !code.contains("\"\"\""), code);
			}
		} finally {
			System.setOut(out);
		}
		// another seed gives other values, not the same ones shifted by a traversal
		assertNotEquals(repeatValues.get(0), repeatValues.get(1));
		// Seed 1's draws 1..4 are compared to seed 2's draws 0..3. They would match if the two
		// seeds ran the same random stream, one traversal apart.
		assertNotEquals(repeatValues.get(0).subList(1, 5), repeatValues.get(1).subList(0, 4));
		// headless, the solver's messages reach the program's output
		assertTrue(log.toString().contains("*** Info: Start solving"), log.toString());
		assertFalse(log.toString().contains("Exception"), log.toString());
	}

	@Test
	void inferenceAndOverrides() throws Exception {
		// Seed 2 is fixed, and the expected instance ids below hold for it.
		Solver solver = solveEntry("package p {\n"
				+ "  buffer data_b { rand bit[8] v; }\n"
				+ "  state st_s { rand bit[4] level; constraint { initial -> level == 0; } }\n"
				+ "  resource res_r { }\n"
				+ "  component pss_top {\n"
				+ "    pool data_b dp;\n"
				+ "    bind dp *;\n"
				+ "    pool st_s sp;\n"
				+ "    bind sp *;\n"
				+ "    pool [2] res_r rp;\n"
				+ "    bind rp *;\n"
				+ "    action lock_a { lock res_r r; }\n"
				+ "    action share_a { share res_r r; }\n"
				+ "    action prod { output data_b o; }\n"
				+ "    action cons { input data_b i; }\n"
				+ "    action step_a { input st_s prv; output st_s nxt; constraint { nxt.level == prv.level + 1; } }\n"
				+ "    action base_a { rand bit[8] v; }\n"
				+ "    action ext_a : base_a { constraint { v == 42; } }\n"
				+ "    action other_a : base_a { constraint { v == 7; } }\n"
				+ "    override { type base_a with ext_a; }\n"
				+ "    action entry { base_a h; rand bit[4] d; constraint { d dist { [0..3] := 1, [8..15] := 3 }; }\n"
				+ "      activity { do cons; do step_a; do base_a; h; parallel { do share_a; do lock_a with { r.instance_id == 1; }; } }\n"
				+ "      override { instance h with other_a; } }\n"
				+ "  }\n"
				+ "}\n", 2);
		Map<String, List<ActionInstance>> actions = actions(solver);
		// the producer is inferred and writes the buffer the consumer reads
		ActionInstance prod = actions.get("prod").get(0);
		assertTrue(prod.isInferred());
		// The activity never runs prod, so the only prod comes from inference for the buffer cons
		// reads.
		assertEquals(value(prod.getFieldInstance("o"), "v"), value(actions.get("cons").get(0).getFieldInstance("i"), "v"));
		// the first step reads the pool's initial object
		FieldInstance prv = actions.get("step_a").get(0).getFieldInstance("prv");
		// The constraint initial -> level == 0 applies to the pool's initial object, so the first
		// step reads level 0.
		assertEquals("true", prv.getFieldInstance("initial").toStringVariableValue());
		assertEquals(0, value(prv, "level"));
		// do base_a takes the type override, h the instance override
		assertFalse(actions.containsKey("base_a"));
		assertEquals(42, value(actions.get("ext_a").get(0), "v"));
		assertEquals(7, value(actions.get("other_a").get(0), "v"));
		// a pool of two resources: one shared, the other locked at the same time (the solver goes back
		// over the share's choice, and over the dist constraint, when the share takes the locked one)
		assertEquals(1, value(actions.get("lock_a").get(0).getFieldInstance("r"), "instance_id"));
		assertEquals(0, value(actions.get("share_a").get(0).getFieldInstance("r"), "instance_id"));
	}

	private static int value(InstancesContainer instance, String field) {
		return instance.getFieldInstance(field).getVariableValue().getIntValue().intValue();
	}

	/**
	 * Groups the instances by action name. Each list keeps the scenario's order, which the subList
	 * checks above rely on.
	 */
	private static Map<String, List<ActionInstance>> actions(Solver solver) {
		Map<String, List<ActionInstance>> actions = new HashMap<>();
		for (ActionInstance action : solver.getScenario().actionInstances) {
			actions.computeIfAbsent(action.getRfAction().getName(), k -> new ArrayList<>()).add(action);
		}
		return actions;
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
		assertTrue(compiler.getErrorsMap().isEmpty(), compiler.getErrorsMap().toString());
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, compiler.getFileAST(), 1, false), false);
		RfStruct component = member(rfProject.getPackage("p"), "pss_top");
		return ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, member(component, "entry")), seed, true);
	}

	private static RfStruct member(RfNamedElement scope, String name) {
		for (RfNamedElement element : scope.getLocalMembers()) {
			if (element.getName().equals(name) && element instanceof RfStruct) {
				return (RfStruct) element;
			}
		}
		return null;
	}
}
