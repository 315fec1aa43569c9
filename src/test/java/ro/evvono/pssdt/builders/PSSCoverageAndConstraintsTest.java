package ro.evvono.pssdt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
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
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.parser.EAST;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSParserTokenTypes;

/**
 * Covergroups (declared with ports, coverpoints, bins, crosses and options; inline; instantiated
 * with a port map) and the constraint forms soft, dist, solve-before, default, unique and forall,
 * parsed by the compiler and built into the model: the covergroups and their coverpoints are model
 * elements, the only name left unresolved is the undeclared type, and the solver keeps the soft
 * value and the dist range.
 */
class PSSCoverageAndConstraintsTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void buildsCovergroupsAndConstraintForms() throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, "package p {\n"
				+ "  component pss_top {\n"
				+ "    covergroup cg_t (int a, int b) {\n"
				+ "      option.per_instance = 1;\n"
				+ "      cp_a : coverpoint a iff (b > 0) {\n"
				+ "        bins low[] = [0..3] with (a < 10);\n"
				+ "        ignore_bins high = [8..];\n"
				+ "        illegal_bins rest = default;\n"
				+ "      }\n"
				+ "      cp_b : coverpoint b;\n"
				+ "      cr : cross cp_a, cp_b { bins c1 = cr with (a > b); }\n"
				+ "    }\n"
				+ "    action A {\n"
				+ "      rand int x;\n"
				+ "      rand int z;\n"
				+ "      constraint { x > 0; x < 100; soft x == 50; }\n"
				+ "      constraint { z dist { [0..3] := 1 }; solve x before z; }\n"
				+ "    }\n"
				+ "    action B {\n"
				+ "      rand no_such_t y;\n"
				+ "      rand int x;\n"
				+ "      rand int v[4];\n"
				+ "      covergroup { cp_x : coverpoint y; } cg;\n"
				+ "      cg_t cg2 (.a(x), .b(x)) with { option.weight = 2; };\n"
				+ "      constraint { default x == 7; unique { x, v[0] }; forall (a : A) { a.z < x; } }\n"
				+ "    }\n"
				+ "    action entry { activity { do A; } }\n"
				+ "  }\n"
				+ "}\n");
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		RfProject rfProject = new RfProject(project, null);
		PSSCompiler compiler = new PSSCompiler();
		compiler.parseFile(file.toString(), "work", IBuildConfigParserConstants.LanguageSyntax.PSS, rfProject, null, false,
				1, 0, 10, null, null, null, false, false, null);
		// Every covergroup and constraint form must parse without errors before the tree is built
		// into the model.
		assertTrue(compiler.getErrorsMap().isEmpty(), compiler.getErrorsMap().toString());
		AST ast = compiler.getFileAST();
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, ast, 1, false), false);

		// Only the undeclared type no_such_t stays unresolved; ports, coverpoints, cross operands
		// and the forall iterator all resolve.
		assertEquals(List.of("no_such_t"), unresolved(ast, new ArrayList<>()));
		RfNamedElement component = member(rfProject.getPackage("p"), "pss_top");
		RfNamedElement covergroup = member(component, "cg_t");
		assertTrue(covergroup instanceof RfCovergroup);
		// Covergroup ports, crosses and coverpoints are all model fields, told apart by their
		// modifier.
		assertEquals(FieldModifier.COVERGROUP_PORT, ((RfField) member(covergroup, "a")).getFieldModifier());
		assertEquals(FieldModifier.COVERCROSS, ((RfField) member(covergroup, "cr")).getFieldModifier());
		// The inline covergroup of B is the field cg, and its coverpoints live in the field's
		// associated type.
		RfField inline = (RfField) member(member(component, "B"), "cg");
		assertEquals(FieldModifier.COVERGROUP_INLINE, inline.getFieldModifier());
		assertEquals(FieldModifier.COVERPOINT, ((RfField) member(inline.getAssociatedType(), "cp_x")).getFieldModifier());

		// The scenario is rooted at component pss_top and action entry, with seed 1.
		Solver solver = ScenarioUtils.generateScenario(new ScenarioUtils.RootDescriptor(rfProject, null,
				(RfStruct) component, (RfStruct) member(component, "entry")), 1L, true);
		// Index 0 is the root entry action; the do A in its activity is checked to be index 1.
		ActionInstance a = solver.getScenario().getActionInstance(1);
		assertEquals("A", a.getRfAction().getName());
		// soft x == 50 is kept because it agrees with the hard bounds 0 < x < 100.
		assertEquals(50, value(a, "x").intValue());
		// The dist only gives weight to [0..3], so z must fall in that range.
		assertTrue(value(a, "z").intValue() >= 0 && value(a, "z").intValue() <= 3, value(a, "z").toString());
	}

	private static BigInteger value(ActionInstance action, String field) {
		return action.getFieldInstance(field).getVariableValue().getIntValue();
	}

	/**
	 * Returns the first local member with that name, or null; a chained lookup through a missing
	 * scope then throws.
	 */
	private static RfNamedElement member(RfNamedElement scope, String name) {
		for (RfNamedElement element : scope.getLocalMembers()) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	/** The names the walkers resolved to nothing, in tree order */
	private static List<String> unresolved(AST node, List<String> names) {
		// Siblings are walked in the loop and children by recursion, so names come out in tree
		// order.
		for (; node != null; node = node.getNextSibling()) {
			// An ID that the walkers left with a null result is not counted; only an
			// RfDummyElement marks a name resolved to nothing.
			if (node.getType() == PSSParserTokenTypes.ID && ((EAST) node).transientResult instanceof RfDummyElement) {
				names.add(node.getText());
			}
			unresolved(node.getFirstChild(), names);
		}
		return names;
	}
}
