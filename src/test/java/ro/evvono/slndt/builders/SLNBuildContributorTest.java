package ro.evvono.slndt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.slndt.model.reflection.RfManager;

/**
 * The SLN build as the SLN builder runs it once the licence check has passed: the build
 * configuration is read and the SLN files, with SLN's predefined structs, are built into the e model.
 */
class SLNBuildContributorTest
{
	@Test
	void buildsSLNFilesIntoTheModelAndReportsASyntaxError(@TempDir Path dir) throws Exception
	{
		// The build file lists only top.sln, so bad.sln is built only through this import.
		Path top = Files.writeString(dir.resolve("top.sln"), "<'\nimport bad.sln;\nstruct packet {\n    len : uint;\n};\n'>\n");
		Path bad = Files.writeString(dir.resolve("bad.sln"), "<'\nstruct broken {\n    len : ;\n};\n'>\n");
		Path build = Files.writeString(dir.resolve("default.build"), top + "\n");

		// The order matters: mark initialized, set the natures, make the config from the build
		// file, parse it, then build.
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.SLN));
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, build.toString(), EnumSet.of(LanguageKind.SLN));
		BuildConfigManager.parseBuildConfigNoForce(RfMixedLangManager.BATCH_PROJECT, true);
		new SLNBuildContributor().build2(0, null, new NullProgressMonitor());

		RfProject project = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		RfStruct packet = (RfStruct) project.getType(null, false, 0, "packet", Integer.MAX_VALUE);
		// The field's first layer points back to top.sln, the file that declared it.
		assertEquals(top.toString(), packet.getField("len").getLayers().get(0).getParserPath().path);
		// Neither file declares sln_token, so it can only come from the predefined structs.
		assertNotNull(project.getType(null, false, 0, "sln_token", Integer.MAX_VALUE));

		Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblems(RfMixedLangManager.BATCH_PROJECT,
				DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
		// problems::toString lists every problem if the check fails.
		assertTrue(problems.stream().anyMatch(p -> p.getPath().equals(bad.toString()) && p.getLine() == 3), problems::toString);
	}
}
