package ro.evvono.dvt.cdt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.DVTSplash;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.cdt.model.index.CDTIndexerWrapper;
import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;

/**
 * The C/C++ build of a batch project: it stops at its licence check; behind it GCC finds the files
 * the top file includes, which are marked as compiled, and the project is indexed.
 */
class CDTBuildContributorTest {

	@Test
	void stopsAtItsLicenceCheckAndBehindItIndexesTheTopFileAndItsIncludes(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("dpi.h"), "int dpi_add(int a, int b);\n");
		Files.writeString(dir.resolve("dpi.c"), "#include \"dpi.h\"\nint dpi_add(int a, int b) { return a + b; }\n");
		// the file types are left as CDT has them: mapping them needs the platform's preferences service
		Path build = Files.writeString(dir.resolve("default.build"),
				"+dvt_init+c\n+dvt_cdt_file_type_auto_map+DISABLE\n" + dir.resolve("dpi.c") + "\n");
		String userDir = System.getProperty("user.dir");
		// This property is restored in the finally block, so later tests keep the real working
		// folder.
		System.setProperty("user.dir", dir.toString()); // the batch project lives in the working folder
		try {
			BuilderMainRunProject project = BuilderMainRunProject.create(
					org.eclipse.core.runtime.Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
			// as CPPNatureContributor.configureProject starts (its CODAN settings need the preferences service)
			project.setNatures(EnumSet.of(LanguageKind.CPP));
			CCorePlugin.getDefault().createCDTProject(null, project, new NullProgressMonitor());
			BuildConfigManager.markInitialized();
			BuildConfigManager.createDefaultBuildConfig(project, build.toString(), EnumSet.of(LanguageKind.CPP));
			BuildConfigManager.parseBuildConfigNoForce(project, true);

			DVTSplash.enableConsole(); // the checks are enforced, as the language server has them
			CDTBuildContributor contributor = new CDTBuildContributor();
			assertTrue(contributor.isEnabled(project)); // the C/C++ nature contributor is registered
			// With the console enabled, this build stops at the licence check, so dpi.h stays
			// unmarked.
			contributor.buildProject(project, IncrementalProjectBuilder.FULL_BUILD);
			assertNull(PropertiesManager.getProperty(project.getFile("dpi.h"), PropertyTypes.IMPORTED_FILE_KEY));

			// fullBuild is reached by reflection to run the work that lies behind the licence
			// check.
			Method fullBuild = CDTBuildContributor.class.getDeclaredMethod("fullBuild", IProgressMonitor.class, IProject.class);
			fullBuild.setAccessible(true);
			fullBuild.invoke(contributor, new NullProgressMonitor(), project);
			// dpi.h is marked "cpp" although only dpi.c is in the build file.
			assertEquals("cpp", PropertiesManager.getProperty(project.getFile("dpi.h"), PropertyTypes.IMPORTED_FILE_KEY));
			// The index shows parameter types without their names.
			assertEquals("[int dpi_add(int, int)]", new CDTIndexerWrapper(project).findFunctions("dpi_add").toString());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
