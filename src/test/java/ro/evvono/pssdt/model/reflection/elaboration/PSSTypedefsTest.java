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
 * A typedef of a user enum or struct declared before it names the same type: the enum's items and
 * the struct's fields are seen through the alias, and fields of the alias types solve under
 * several seeds.
 */
class PSSTypedefsTest {

	@TempDir
	java.nio.file.Path dir;

	private final List<String> problems = new ArrayList<>();

	private RfProject rfProject;

	@Test
	void typedefOfEnumAndStruct() throws Exception {
		// Each typedef follows the type it names. m != IDLE leaves RD and WR; c.a > 2 on a bit[4]
		// leaves 3 to 15.
		build("package p { component pss_top {\n"
				+ "  enum mode_e { RD, WR, IDLE } typedef mode_e mode_t;\n"
				+ "  struct cfg_s { rand bit[4] a; } typedef cfg_s cfg_t;\n"
				+ "  action entry { rand mode_t m; rand cfg_t c; constraint { m != IDLE; c.a > 2; } }\n"
				+ "} }\n");
		// Checked before solving, so a problem with the aliases fails here rather than as a wrong
		// value.
		assertEquals(List.of(), problems);
		Set<String> seen = new HashSet<>();
		// Over six seeds both RD and WR are expected, which rests on the solver's seeded choices;
		// fewer seeds or another draw could miss one.
		for (long seed = 1; seed <= 6; seed++) {
			ActionInstance entry = solve(seed).getScenario().actionInstances.get(0);
			// toStringVariableValue gives the enum item's name, here reached through the alias
			// mode_t.
			String m = entry.getFieldInstance("m").toStringVariableValue();
			seen.add(m);
			int a = value(entry.getFieldInstance("c"), "a");
			// 16 is one past the largest bit[4] value, 15.
			assertTrue(a > 2 && a < 16, String.valueOf(a));
		}
		// IDLE must never appear, and both other items must.
		assertEquals(Set.of("RD", "WR"), seen);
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

	/** Parses and builds the given file; the syntax errors and the semantic problems go to problems */
	private void build(String source) throws Exception {
		java.nio.file.Path file = dir.resolve("t.pss");
		Files.writeString(file, source);
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		// Each semantic problem is recorded with its arguments filled in, then passed on to the
		// usual handling.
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
		compiler.getErrorsMap().values().forEach(errors -> errors.forEach(e -> problems.add(e.getMessage(false))));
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
