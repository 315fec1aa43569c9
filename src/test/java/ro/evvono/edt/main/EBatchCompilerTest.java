package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * The e batch build as a mixed build runs it once the licence check has passed: the build
 * configuration is read, the e files are built into the model, then reset runs the full build.
 */
class EBatchCompilerTest
{
	@Test
	void buildsAStructExtendedInAnImportingFileAndReportsASyntaxError(@TempDir Path dir) throws Exception
	{
		Path packet = Files.writeString(dir.resolve("packet.e"), "<'\nstruct packet {\n    len : uint;\n    size() : uint is {\n        return len;\n    };\n};\n'>\n");
		Path env = Files.writeString(dir.resolve("env.e"), "<'\nimport packet;\nimport bad;\nextend packet {\n    kind : uint;\n};\n"
				+ "unit env {\n    p : packet;\n};\n'>\n");
		Path bad = Files.writeString(dir.resolve("bad.e"), "<'\nstruct broken {\n    len : ;\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), env + "\n");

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
		RfStruct struct = (RfStruct) project.getType(null, false, 0, "packet", Integer.MAX_VALUE);
		assertEquals(List.of(packet.toString(), env.toString()), struct.getLayers().stream().map(l -> l.getParserPath().path).toList());
		assertEquals(packet.toString(), struct.getField("len").getLayers().get(0).getParserPath().path);
		assertEquals(env.toString(), struct.getField("kind").getLayers().get(0).getParserPath().path);
		assertNotNull(struct.getMethod("size"));
		assertNotNull(project.getType(null, false, 0, "env", Integer.MAX_VALUE));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		assertTrue(problems.stream().anyMatch(p -> p.getPath().equals(bad.toString()) && p.getLine() == 3), problems::toString);
	}
}
