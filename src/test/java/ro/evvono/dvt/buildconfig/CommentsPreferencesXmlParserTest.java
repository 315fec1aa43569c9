package ro.evvono.dvt.buildconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;

/**
 * The comments preferences file: what is written is read back, and a file of an unknown version
 * is refused.
 */
class CommentsPreferencesXmlParserTest {

	@TempDir
	Path dir;

	@Test
	void writtenPreferencesAreReadBack() throws Exception {
		// The .dvt folder is never created by the test, so writing through create(file, true) has
		// to make it.
		File file = dir.resolve(".dvt").resolve(CommentsPreferencesXmlParser.FILE_NAME).toFile();
		DVTCodeCommentsPreferences saved = new DVTCodeCommentsPreferences();
		saved.setMaxWidth(3);
		saved.setCheckInline(false);
		saved.setSkipProtected(true);
		saved.addIgnoredMatcher("TODO*");
		saved.addPattern("^#.*");
		CommentsPreferencesXmlParser.create(file, true).writePreferences(saved);

		DVTCodeCommentsPreferences read = new DVTCodeCommentsPreferences();
		CommentsPreferencesXmlParser.create(file, false).readPreferences(read);
		assertEquals(3, read.getMaxWidth());
		assertFalse(read.isCheckInline());
		assertTrue(read.isSkipProtected());
		// Each collection holds a single entry, so checking the first entry covers it.
		assertEquals("TODO*", read.getIgnoredMatchers().iterator().next().getPattern());
		assertEquals("^#.*", read.getPatterns().iterator().next().pattern());
	}

	@Test
	void unknownVersionIsRefused() throws Exception {
		File file = dir.resolve("prefs.xml").toFile();
		// The refusal comes from create itself, before any read is attempted.
		Files.writeString(file.toPath(), "<comments-preferences version=\"9\"/>");
		assertThrows(IllegalArgumentException.class, () -> CommentsPreferencesXmlParser.create(file, false));
	}
}
