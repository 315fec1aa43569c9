package ro.evvono.pssdt.model.reflection.elaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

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
 * Equalities under an if/else or an || solved as the scenario menu solves them, under several
 * seeds: the variable takes a value one of the branches allows, over an int, a bit[16] and a
 * bit[32] field of several ranges.
 */
class SolverConditionalEqualitiesTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void conditionalEqualities() throws Exception {
		// c is cfg_a traversed in entry's activity, so it is action instance 1 after entry at 0.
		// 60000 and 50000 both fit bit[16], at most 65535, but lie above 32767, the top of a
		// signed 16-bit value.
		String model = "package p { component pss_top {\n"
				+ "  action cfg_a { rand int delay; rand bool fast; constraint { if (fast) { delay == 1; } else { delay == 10; } } }\n"
				+ "  action entry { cfg_a c; rand int k; rand bit[16] w; rand bit[8] m;\n"
				+ "    constraint k == 1 || k == 2; constraint { if (m > 5) w == 60000; else w == 50000; }\n"
				+ "    activity { c; } }\n"
				+ "} }\n";
		// Every seed rebuilds the project from the same file and solves it with that seed.
		for (long seed = 1; seed <= 5; seed++) {
			Solver solver = solveEntry(model, seed);
			ActionInstance entry = solver.getScenario().actionInstances.get(0);
			ActionInstance c = solver.getScenario().actionInstances.get(1);
			// delay is 1 when fast is true and 10 otherwise; the value must match the branch fast
			// selects.
			assertEquals(c.getFieldInstance("fast").toStringVariableValue().equals("true") ? 1 : 10, value(c, "delay"));
			assertTrue(List.of(1, 2).contains(value(entry, "k")), entry.toString());
			assertEquals(value(entry, "m") > 5 ? 60000 : 50000, value(entry, "w"));
		}
	}

	@Test
	void disjunctionOverRanges() throws Exception {
		// k's domain is 0 to 0xFF and 0x1000 to 0xFFFFFFFF; both 0x2000 and 0x3000 lie in the
		// upper range.
		String model = "package p { component pss_top {\n"
				+ "  action entry { rand bit[32] in [0..0xFF, 0x1000..0xFFFFFFFF] k; constraint k == 0x2000 || k == 0x3000; }\n"
				+ "} }\n";
		for (long seed = 1; seed <= 3; seed++) {
			// bit[32] values go up to 0xFFFFFFFF, past Integer.MAX_VALUE, so k is read as a long.
			long k = solveEntry(model, seed).getScenario().actionInstances.get(0).getFieldInstance("k").getVariableValue()
					.getIntValue().longValue();
			assertTrue(k == 0x2000 || k == 0x3000, String.valueOf(k));
		}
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
		// Only parse errors are checked here; semantic problems are not collected in this class.
		assertTrue(compiler.getErrorsMap().isEmpty(), compiler.getErrorsMap().toString());
		rfProject.build(new PSSFileInfo(null, new ParserPath(file.toString()), null, compiler.getFileAST(), 1, false), false);
		RfStruct component = member(rfProject.getPackage("p"), "pss_top");
		return ScenarioUtils.generateScenario(
				new ScenarioUtils.RootDescriptor(rfProject, null, component, member(component, "entry")), seed, true);
	}

	/**
	 * Only an RfStruct counts, so a non-struct member of the same name is passed over; null when
	 * none matches.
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
