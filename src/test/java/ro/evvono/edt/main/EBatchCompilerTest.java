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
	void buildsAStructExtendedInAnImportingFileAndReportsASyntaxErrorAndAnUnknownType(@TempDir Path dir) throws Exception
	{
		Path packet = Files.writeString(dir.resolve("packet.e"), "<'\ntype color : [RED, GREEN];\nstruct packet {\n    len : uint;\n    c : color;\n"
				+ "    size() : uint is {\n        return len;\n    };\n};\n'>\n");
		Path env = Files.writeString(dir.resolve("env.e"), "<'\nimport packet;\nimport bad;\nextend packet {\n    kind : uint;\n    size() : uint is only {\n        return 1;\n    };\n};\n"
				+ "unit env {\n    p : packet;\n    q : missing;\n    mode : [FAST, SLOW];\n    keep p.len < 4;\n    post_generate() is also {\n    };\n"
				+ "    when FAST'mode env {\n        burst : uint;\n    };\n};\n'>\n");
		Path bad = Files.writeString(dir.resolve("bad.e"), "<'\nstruct broken {\n    len : ;\n};\n'>\n");
		// The build lists only env.e; packet.e and bad.e are reached through its imports.
		Path build = Files.writeString(dir.resolve("default.build"), env + "\n");

		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		BatchCompilerArgs args = new BatchCompilerArgs(build.toString(), false, false, false, null, false, null, null,
				null, false, false, false, false, new ArrayList<>(), new ArrayList<>());
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, args.cmdFile, EnumSet.of(LanguageKind.E));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		EBatchCompiler compiler = new EBatchCompiler();
		compiler.compile(args, BuildConfigManager.getInvocations(RfMixedLangManager.BATCH_PROJECT), new CompileStatus(CompileStatus.Status.OK, 0));
		// reset runs the full build, whose model and problems are checked below.
		compiler.reset();

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfStruct struct = (RfStruct) project.getType(null, false, 0, "packet", Integer.MAX_VALUE);
		// The layer from the declaring file comes first, then the layer from the extending file.
		assertEquals(List.of(packet.toString(), env.toString()), struct.getLayers().stream().map(l -> l.getParserPath().path).toList());
		assertEquals(packet.toString(), struct.getField("len").getLayers().get(0).getParserPath().path);
		assertEquals(env.toString(), struct.getField("kind").getLayers().get(0).getParserPath().path);
		// size() is declared in packet.e and replaced with is only in env.e.
		assertNotNull(struct.getMethod("size"));
		RfStruct unit = (RfStruct) project.getType(null, false, 0, "env", Integer.MAX_VALUE);
		assertTrue(unit.isUnit());
		assertNotNull(unit.getMethod("post_generate"));
		// The single constraint is keep p.len < 4.
		assertEquals(1, unit.getRawConstraints().size());
		assertEquals("FAST'mode env", unit.getSubTypeLayers().get(0).getDeterminant().toString());
		assertEquals(struct, unit.getField("p").getAssociatedType());

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		assertTrue(problems.stream().anyMatch(p -> p.getPath().equals(bad.toString()) && p.getLine() == 3), problems::toString);
		assertEquals(List.of(env + ":12 UNDEFINED_TYPE: No type called 'missing'"), problems.stream().filter(p -> !p.getPath().equals(bad.toString()))
				.map(p -> p.getPath() + ":" + p.getLine() + " " + p.getMessage()).toList());
	}
}
