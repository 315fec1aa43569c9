/*
 * Compiles an e file with DVT_SPECMAN_PATH set through the build file. It then lists the project's
 * problems in a compact "severity file:line message" form and checks that the type error in the
 * file outside the path is still reported.
 */
package ro.evvono.dvt.model.problems;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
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
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * The e build disables the problems inside the DVT_SPECMAN_PATH folders only: an empty entry of the
 * path (a leading separator) does not disable the problems of the other files.
 */
class SpecmanPathWaiversTest {

	@Test
	void emptySpecmanPathEntryKeepsProblemsOutsideThePath(@TempDir Path dir) throws Exception {
		// The lib folder exists so that the path's non-empty entry names a real folder; top.e is
		// created outside it.
		Files.createDirectories(dir.resolve("lib"));
		Path top = Files.writeString(dir.resolve("top.e"), "<'\ntype color : [RED, GREEN];\nstruct s { k : color;\n"
				+ "    f() is { k = 5; };\n};\n'>\n");
		// The value starts with File.pathSeparator, so its first entry is empty and its second is
		// the lib folder.
		Path build = Files.writeString(dir.resolve("default.build"),
				"+dvt_env+DVT_SPECMAN_PATH=" + File.pathSeparator + dir.resolve("lib") + "\n" + top + "\n");
		BuildConfigManager.markInitialized();
		RfMixedLangManager.BATCH_PROJECT.setNatures(EnumSet.of(LanguageKind.E));
		new MixedBatchCompiler(() -> EnumSet.of(LanguageKind.E)).compile(new BatchCompilerArgs(build.toString(), false, false,
				false, null, false, null, null, null, false, false, false, false, new ArrayList<>(), new ArrayList<>()));

		// Messages are cut at " at line " so the expectation holds only the message text, and the
		// path is reduced to the file name so the temp folder does not appear.
		List<String> problems = DVTProblemManager.getInstance()
				.getProblems(RfMixedLangManager.BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.map(pr -> pr.getSeverity() + " " + Path.of(pr.getPath()).getFileName() + ":" + pr.getLine() + " " + pr.getMessage().split(" at line ")[0])
				.toList();

		// Exactly this one ERROR must remain; an empty result would mean the empty entry had
		// disabled the problems of top.e.
		assertEquals(List.of("ERROR top.e:4 UNEXPECTED_TYPE: '5' is of type 'uint', while expecting type 'color'"), problems);
	}
}
