/*
 * Writes a protect file under .dvt/ai of a temporary project and asks which of its lines protects
 * a given file. The working folder points at the temporary folder while the project is created and
 * is restored in finally.
 */
package ro.evvono.dvt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;

/**
 * A protect file with a pattern the glob syntax rejects still protects by its other rules.
 */
class AIProtectManagerTest {

	@Test
	void aBadPatternDoesNotLoseTheRulesAfterIt(@TempDir java.nio.file.Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString()); // the batch project lives in the working folder
		try {
			Files.createDirectories(dir.resolve(".dvt/ai"));
			Files.writeString(dir.resolve(".dvt/ai/protect"), "rtl/[ab" + System.lineSeparator() + "rtl/*.sv" + System.lineSeparator());
			IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
			assertEquals(2, AIProtectManager.INSTANCE.getProtectLineNumber(dir.resolve("rtl/top.sv").toString(), project));
			// A file that no rule matches gives 0.
			assertEquals(0, AIProtectManager.INSTANCE.getProtectLineNumber(dir.resolve("tb/tb.sv").toString(), project));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
