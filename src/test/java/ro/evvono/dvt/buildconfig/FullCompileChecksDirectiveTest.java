package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The full-build checks the language projects run (VHDL resolves and reports its libraries only
 * when they are not OFF) are the ones +dvt_full_compile_checks selects.
 */
class FullCompileChecksDirectiveTest
{
	@Test
	void fullChecksFollowTheDirective(@TempDir Path dir) throws Exception
	{
		BuildConfigManager.markInitialized();

		// a.vhd is never written; the build file only has to be parsed, not compiled.
		Path off = Files.writeString(dir.resolve("off.build"), "+dvt_full_compile_checks+off\n" + dir.resolve("a.vhd") + "\n");
		BuildConfigManager.createDefaultBuildConfig(RfMixedLangManager.BATCH_PROJECT, off.toString(), EnumSet.of(LanguageKind.VHDL));
		// The directive is read only by this parse, so the checks are queried after it.
		BuildConfigManager.parseBuildConfig(RfMixedLangManager.BATCH_PROJECT, true);
		assertEquals(FullChecksKind.OFF,
				BuildConfigManager.getFullChecksAndLibs(RfMixedLangManager.BATCH_PROJECT).getFullChecksKind(false));
	}
}
