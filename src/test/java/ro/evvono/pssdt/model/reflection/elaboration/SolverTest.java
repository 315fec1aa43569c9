package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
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
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.parser.PSSCompiler;

/**
 * The scenario solver job (as the scenario menu starts it, blocking) on a small model: a producer
 * and a consumer action joined by a buffer from a pool, a constraint on the producer's random
 * field, and an activity that runs both; and on a dist of several ranges, a while that runs no
 * time before other statements, and loop indexes in the inline constraints of do statements.
 */
class SolverTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void solvesConstraintAndRejectsContradiction() throws Exception {
		// x > 3 and x < 6 leave only 4 or 5.
		Solver solver = solve("x > 3; x < 6;");
		Map<String, ActionInstance> actions = new HashMap<>();
		for (ActionInstance action : solver.getScenario().actionInstances) {
			actions.put(action.getRfAction().getName(), action);
		}
		// The map keeps one instance per name, so a size of 3 means entry, prod and cons each ran.
		assertEquals(3, actions.size(), actions.toString());
		BigInteger x = value(actions.get("prod"), "x");
		assertTrue(x.intValue() == 4 || x.intValue() == 5, x.toString());
		// the consumer reads the buffer the producer wrote
		FieldInstance out = actions.get("prod").getFieldInstance("out_d");
		FieldInstance in = actions.get("cons").getFieldInstance("in_d");
		assertEquals(out.getFieldInstance("v").getVariableValue().getIntValue(),
				in.getFieldInstance("v").getVariableValue().getIntValue());

		// With no solution there are no instances, and the diagram name carries the failure
		// message.
		Solver contradiction = solve("x > 6; x < 3;");
		assertTrue(contradiction.getScenario().actionInstances.isEmpty());
		assertTrue(contradiction.getDiagramName().contains("Scenario could not be generated"));
	}

	@Test
	void solvesDistWhileAndLoopIndexes() throws Exception {
		// The dist keeps x in 0..7, so the while's x > 7 is false and B with b == 9 never runs.
		// repeat gives b = 0, 1 and replicate gives j + 2 = 2, 3.
		Solver solver = solveEntry("package p {\n"
				+ "  component pss_top {\n"
				+ "    action B { rand int b; }\n"
				+ "    action entry {\n"
				+ "      rand int x;\n"
				+ "      constraint { x dist { [0..3] := 1, [4..7] := 2 }; }\n"
				+ "      activity {\n"
				+ "        while (x > 7) do B with { b == 9; };\n"
				+ "        repeat (i : 2) { do B with { b == i; }; }\n"
				+ "        replicate (j : 2) { do B with { b == j + 2; }; }\n"
				+ "      }\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
		List<Integer> b = new ArrayList<>();
		for (ActionInstance action : solver.getScenario().actionInstances) {
			if (action.getRfAction().getName().equals("entry")) {
				int x = value(action, "x").intValue();
				assertTrue(x >= 0 && x <= 7, String.valueOf(x));
			} else if (action.getRfAction().getName().equals("B")) {
				b.add(value(action, "b").intValue());
			}
		}
		// Sorting keeps the check independent of the order in which the replicate's traversals are
		// listed.
		b.sort(null);
		assertEquals(List.of(0, 1, 2, 3), b);
	}

	private static BigInteger value(ActionInstance action, String field) {
		return action.getFieldInstance(field).getVariableValue().getIntValue();
	}

	private Solver solve(String constraint) throws Exception {
		// The given text becomes the body of prod's constraint c. The bind ties p1's output to
		// c1's input.
		return solveEntry("package p {\n"
				+ "  buffer data_b { rand int v; }\n"
				+ "  component pss_top {\n"
				+ "    pool data_b buf_p;\n"
				+ "    bind buf_p *;\n"
				+ "    action prod { output data_b out_d; rand int x; constraint c { " + constraint + " } }\n"
				+ "    action cons { input data_b in_d; }\n"
				+ "    action entry {\n"
				+ "      prod p1; cons c1;\n"
				+ "      activity { p1; c1; bind p1.out_d c1.in_d; }\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
	}

	/** Solves the entry action of the component pss_top of package p of the given file */
	private Solver solveEntry(String source) throws Exception {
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
		// The seed is fixed at 1, so the checks above hold for that run.
		return ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, member(component, "entry")), 1L, true);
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
