package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * The members on events: event with a temporal expression, cover groups (items, crosses,
 * transitions, options), on, expect and assume (named and anonymous, with dut_error).
 */
class ECoverageAndMembersTest
{
	@Test
	void buildsEventsCoverageOnAndExpectMembers(@TempDir Path dir) throws Exception
	{
		Path top = Files.writeString(dir.resolve("top.e"), "<'\nunit mon {\n    p : in simple_port of bit is instance;\n    len : uint;\n"
				+ "    event clk is rise(p$) @sim;\n    event done is {@clk; @clk} @clk;\n"
				+ "    cover done using text = \"done\" is {\n        item len using ranges = {range([0..3], \"small\"); range([4..10], \"big\")};\n"
				+ "        item twice : uint = len * 2;\n        cross len, twice;\n        transition len;\n    };\n"
				+ "    cover never_declared is {\n        item len;\n    };\n"
				+ "    on done {\n        emit clk;\n    };\n"
				+ "    expect no_hang is @done => {[1..10]; @clk} @clk else dut_error(\"hang\");\n"
				+ "    expect @done => eventually @clk;\n    assume stays is @clk => @done;\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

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
		RfStruct unit = (RfStruct) project.getType(null, false, 0, "mon", Integer.MAX_VALUE);
		assertNotNull(unit.getEvent("clk"));
		// The layers of done keep source order (event, cover, on), and the cast below relies on
		// that to take the cover at index 1.
		assertEquals(List.of("RfEventLayer", "RfCoverLayer", "RfOnEventLayer"),
				unit.getEvent("done").getLayers().stream().map(l -> l.getClass().getSimpleName()).toList());
		RfCoverLayer cover = (RfCoverLayer) unit.getEvent("done").getLayers().get(1);
		// The items are len and the computed twice, with one cross and one transition.
		assertEquals(List.of(2, 1, 1), List.of(cover.getItemsNumber(), cover.getCrossesNumber(), cover.getTransitionsNumber()));
		// The anonymous expect and the assume stays count among the expects together with no_hang,
		// giving 3.
		assertEquals(3, unit.getExpects().size());
		assertNotNull(unit.getExpect("no_hang"));
		assertNotNull(unit.getExpect("stays"));
		// The cover of an undeclared event is the only problem; the temporal expressions, ranges
		// and dut_error raise none.
		assertEquals(List.of(top + ":13 UNDEFINED_EVENT: Event 'mon.never_declared' was not defined previously"),
				DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE)
						.stream().map(pr -> pr.getPath() + ":" + pr.getLine() + " " + pr.getMessage()).toList());
	}
}
