package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The system include folders are read from what gcc on PATH prints; with +dvt_pss_cpp the C++11 flag
 * is passed in front of the configured gcc arguments.
 */
class GCCUtilsTest {

	@Test
	void includePathsAreFoundWithTheCxx11Flag(@TempDir Path dir) throws Exception {
		BuildConfigManager.markInitialized();
		Path build = Files.writeString(dir.resolve("default.build"), "+dvt_pss_cpp\n" + dir.resolve("a.c") + "\n");
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, build.toString(), EnumSet.of(LanguageKind.CPP));
		BuildConfigManager.parseBuildConfig(RfMixedLangManager.BATCH_PROJECT, true);

		assertFalse(GCCUtils.getIncludePaths(RfMixedLangManager.BATCH_PROJECT).isEmpty());
	}
}
