package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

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
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Temporal expressions (of events and of wait / sync, with their exec blocks and #ifdef branches) and the constraints
 * soft, for each, all of, gen before, in_unit and select reach the model: a soft constraint is named like any
 * other, and the scopes of a for each constraint and of an exec block hold their variables.
 */
class ETemporalAndConstraintsTest
{
	@Test
	void buildsTemporalExpressionsAndConstraints(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("tc.e"), "<'\n"
				+ "struct s {\n    x : uint;\n    l : list of uint;\n    w : uint;\n"
				+ "    keep c1 is soft x == 1;\n    keep c1 is soft x == 2;\n"
				+ "    keep for each (v) using index (i) in l { v < 10; i > 0 => v > prev; soft v == select { 30: [0..3]; 70: others; }; };\n"
				+ "    keep all of { x > 1; x not in [5..9]; };\n    keep gen (x) before (w);\n    keep in_unit(u) (a) => x > 0;\n};\n"
				+ "unit u {\n    clk : bool;\n    count : uint;\n    event clk_rise is rise(clk) @sim;\n"
				+ "    event seq_done is {@clk_rise; [2]; true(count > 1)} @clk_rise;\n"
				+ "    run() @clk_rise is {\n"
				+ "        wait {@seq_done; ~[1..3] * @clk_rise; not @seq_done or fail @clk_rise} @clk_rise exec { var e1 : uint; };\n"
				+ "        sync detach({@seq_done; eventually @clk_rise}) and change(count) => consume(@seq_done) exec { var e2 : uint; };\n"
				+ "        wait {@seq_done; #ifdef NOPE then {@clk_rise exec { var e3 : uint; }} #else {@clk_rise exec { var e4 : uint; }}};\n"
				+ "    };\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), file + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		compiler.reset();

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfStruct s = (RfStruct) project.getType(null, false, 0, "s", Integer.MAX_VALUE);
		assertEquals(5, s.getRawConstraints().size());
		List<String> variables = new ArrayList<>();
		// Layer 0 is the root of the element's scopes; the walk gathers every variable scope below
		// it.
		collectVariables(s.getLayers().get(0), variables);
		RfStruct u = (RfStruct) project.getType(null, false, 0, "u", Integer.MAX_VALUE);
		collectVariables(u.getMethod("run").getLayers().get(0), variables);
		// The order is the depth-first walk's. For the for each, i comes before v, then prev. a
		// comes from in_unit. e3 is missing because NOPE is undefined, so only the #else branch's
		// exec block is kept.
		assertEquals(List.of("i", "v", "prev", "a", "e1", "e2", "e4"), variables);
		assertEquals(List.of("7 REDEFINED_CONSTRAINT: Constraint 's.c1' was previously defined (must use 'is only')\n    at line 6 in " + file),
				DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
						.stream().map(p -> p.getLine() + " " + p.getMessage()).toList());
	}

	/**
	 * Pre-order walk: a layer's variable is added before those of its children, which fixes the
	 * order checked above.
	 */
	private static void collectVariables(RfDefElement layer, List<String> names)
	{
		if (layer instanceof RfVarLayer)
		{
			names.add(((RfVarLayer) layer).getVariable().getName());
		}
		for (RfDefElement child : layer.getChildren())
		{
			collectVariables(child, names);
		}
	}
}
