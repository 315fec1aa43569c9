/*
 * Compiles an e file in which MyAgent is an instance field of env_u, and env_u is itself an
 * instance under sys. It then runs an instance search for MyAgent and checks that the single hit
 * lies on the type name in the field line. The type is looked up by its exact mixed-case name, and
 * the expected offset is taken from the source text itself.
 */
package ro.evvono.edt.base.ui.search.constraints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import org.eclipse.search.ui.text.Match;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants.CompileStatus;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.main.EBatchCompiler;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * An instance search for a unit whose name has capitals places the hit on the type name in the
 * declaring line.
 */
class InstancesSearchQueryCaseTest
{
	@Test
	void instanceOfMixedCaseUnitIsPlacedOnItsName(@TempDir Path dir) throws Exception
	{
		// MyAgent first occurs in its declaration, so the expected offset searches for "MyAgent is
		// instance", which occurs only on the field line.
		String text = "<'\nunit MyAgent { x : uint; };\nunit env_u {\n  agent : MyAgent is instance;\n};\nextend sys { env : env_u is instance; };\n'>\n";
		Path file = Files.writeString(dir.resolve("top.e"), text);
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
		// The cast throws if the returned type is some other kind.
		RfStruct agent = (RfStruct) project.getType(null, false, 0, "MyAgent", Integer.MAX_VALUE);
		InstancesSearchQuery query = new InstancesSearchQuery(agent);
		// The query runs to completion with no progress monitor before its result is read.
		query.run(null);
		InstancesSearchResult result = (InstancesSearchResult) query.getSearchResult();
		Object[] files = result.getElements();
		// All hits come from one file, so there is one element, and it must hold exactly one
		// match.
		assertEquals(1, files.length);
		Match[] matches = result.getMatches(files[0]);
		assertEquals(1, matches.length);
		assertEquals(text.indexOf("MyAgent is instance"), matches[0].getOffset());
	}
}
