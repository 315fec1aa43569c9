/*
 * Checks that LogViewerUtils.loadEntryStructures copes with an unparseable entryStructures.config
 * in a log's folder under the user settings directory. It must still return categories, and it
 * must write new content over the bad file.
 */
package ro.evvono.dvt.logviewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.settings.DVTSConstants;

/**
 * A corrupt entry-structures file in the user settings directory is replaced once, and loading
 * still gives the known categories.
 */
class LogViewerUtilsTest
{
	static {
		// The property is set while the test class initialises, before the test body reaches
		// DVTSConstants, so the settings folder the test reads points into a fresh temporary
		// directory. If the folder cannot be created, class loading stops with the cause.
		try {
			System.setProperty("ro.evvono.dvt.userSettings", Files.createTempDirectory("lvuser").toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void corruptUserSettingsFileIsRewritten() throws Exception
	{
		Path index = Files.createTempDirectory("lvindex");
		String log = index.resolve("sim.log").toString();
		// The per-log folder is named by LogViewerConst.indexingFileName for this log path, so the
		// corrupt file sits where loading looks for it.
		Path user = Paths.get(DVTSConstants.userSettingsDir).resolve(LogViewerConst.indexingFileName(log, false));
		Files.createDirectories(user);
		Path config = user.resolve("entryStructures.config");
		Files.writeString(config, "{corrupt");

		assertFalse(LogViewerUtils.loadEntryStructures(log, index).getCategories().isEmpty());
		assertNotEquals("{corrupt", Files.readString(config));
	}
}
