package ro.evvono.pssdt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import antlr.collections.AST;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.PSSFileInfo;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfPropTypeOverride;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateStruct;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.parser.EAST;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSParserTokenTypes;

/**
 * Fields (const and static const of packages, components and actions with their values, float32
 * and float64, access groups, activity data fields, template types and their instances, type and
 * instance overrides) and the activity statements replicate, repeat-while, while, match, join
 * specifications and if-else, parsed by the compiler and built into the model: every name
 * resolves, and the solver runs each statement.
 */
class PSSFieldsAndActivitiesTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void buildsFieldsAndActivityStatements() throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, "package p {\n"
				+ "  const int N = 4;\n"
				+ "  struct S { static const int M = 2; public: rand bit[8] v; float32 f; float64 g; }\n"
				+ "  struct T <type E = int, int W = 4> { rand E e; bit[W] w; }\n"
				+ "  component pss_top {\n"
				+ "    static const int CK = 6;\n"
				+ "    T<bit, 3> t;\n"
				+ "    override { type S with S; }\n"
				+ "    action B { rand int b; }\n"
				+ "    action A {\n"
				+ "      static const int L = N + 1;\n"
				+ "      action int d;\n"
				+ "      private:\n"
				+ "      rand int x;\n"
				+ "      B b1;\n"
				+ "      override { instance b1 with B; }\n"
				+ "      constraint { x == N + L; }\n"
				+ "      activity {\n"
				+ "        replicate (i : 2) lbl[] : do B with { b == 1; };\n"
				+ "        repeat { do B with { b == 2; }; } while (x < 0);\n"
				+ "        match (x) { [1..2] : do B with { b == 3; }; default : do B with { b == 4; }; }\n"
				+ "        parallel join_first (1) { do B with { b == 5; }; do B with { b == 6; }; }\n"
				+ "        schedule join_none { do B with { b == 7; }; }\n"
				+ "        if (x > 100) do B with { b == 8; }; else do B with { b == 9; };\n"
				+ "        while (x < 0) do B;\n"
				+ "      }\n"
				+ "    }\n"
				+ "  }\n"
				+ "}\n");
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		RfProject rfProject = new RfProject(project, null);
		PSSCompiler compiler = new PSSCompiler();
		compiler.parseFile(file.toString(), "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
				1, 0, 10, null, null, null, false, false, null);
		assertTrue(compiler.getErrorsMap().isEmpty(), compiler.getErrorsMap().toString());
		AST ast = compiler.getFileAST();
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, ast, 1, false), false);

		// Every name resolves, including template parameters, both overrides and replicate's i.
		assertEquals(List.of(), unresolved(ast, new ArrayList<>()));
		RfNamedElement pkg = rfProject.getPackage("p");
		RfField n = (RfField) member(pkg, "N");
		assertEquals(FieldModifier.CONST, n.getFieldModifier());
		// The value of N, 4, is kept as the initial value of its type.
		assertEquals(4, n.getDataType().getInitialValue().intValue());
		assertEquals("float32", ((RfField) member(member(pkg, "S"), "f")).getAssociatedType().getName());
		assertTrue(member(pkg, "T") instanceof RfTemplateStruct);
		RfNamedElement component = member(pkg, "pss_top");
		RfField ck = (RfField) member(component, "CK");
		assertEquals(FieldModifier.STATIC_CONST, ck.getFieldModifier());
		assertEquals(6, ck.getDataType().getInitialValue().intValue());
		RfNamedElement a = member(component, "A");
		assertEquals(FieldModifier.STATIC_CONST, ((RfField) member(a, "L")).getFieldModifier());
		assertEquals(FieldModifier.ACTION, ((RfField) member(a, "d")).getFieldModifier());
		// An instance override is stored as a member named OVERRIDE_INST_NAME_PREFIX plus the
		// instance name b1, and its target is B.
		assertEquals(member(component, "B"),
				((RfPropTypeOverride) member(a, RfPropTypeOverride.OVERRIDE_INST_NAME_PREFIX + "b1")).getTypeTo());

		// The root action is A itself, so index 0 is A and the B's it starts come after it.
		Solver solver = ScenarioUtils.generateScenario(new ScenarioUtils.RootDescriptor(rfProject, null,
				(RfStruct) component, (RfStruct) a), 1L, true);
		// x == N + L with L = N + 1, so 4 + 5 = 9.
		assertEquals(9, solver.getScenario().getActionInstance(0).getFieldInstance("x").getVariableValue().getIntValue()
				.intValue());
		// Instances 1..8 are the eight B's: two from replicate (1), then repeat-while (2), the
		// match default (4, since 9 is not in [1..2]), both parallel branches (5, 6), schedule (7)
		// and else (9); while (x < 0) starts none.
		List<Integer> b = new ArrayList<>();
		for (int i = 1; i <= 8; i++) {
			b.add(solver.getScenario().getActionInstance(i).getFieldInstance("b").getVariableValue().getIntValue()
					.intValue());
		}
		// The values are sorted so the check does not depend on the order the instances are
		// numbered in.
		b.sort(null);
		assertEquals(List.of(1, 1, 2, 4, 5, 6, 7, 9), b);
	}

	private static RfNamedElement member(RfNamedElement scope, String name) {
		for (RfNamedElement element : scope.getLocalMembers()) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	/** The names the walkers resolved to nothing */
	private static List<String> unresolved(AST node, List<String> names) {
		for (; node != null; node = node.getNextSibling()) {
			if (node.getType() == PSSParserTokenTypes.ID && ((EAST) node).transientResult instanceof RfDummyElement) {
				names.add(node.getText());
			}
			unresolved(node.getFirstChild(), names);
		}
		return names;
	}
}
