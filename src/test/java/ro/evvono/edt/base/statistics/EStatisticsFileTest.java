package ro.evvono.edt.base.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.statistics.FileInfo;
import ro.evvono.edt.statistics.StatisticsUtilProvider;

/**
 * Line statistics of an e file: code only between the <' and '> markers, text outside them is
 * comment.
 */
class EStatisticsFileTest {

	@Test
	void countsCodeOnlyInsideCodeMarkers(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("top.e");
		// Of the 9 lines, 3 are code, 1 is empty and 5 are comment: the header, both markers, the
		// note and the trailer.
		Files.writeString(file, "Header text\n<'\nstruct s {\n\n  // a note\n  x: int;\n};\n'>\ntrailer\n");

		FileInfo info = new StatisticsUtilProvider().analyzeFile(file.toString());

		assertEquals(9, info.lineCount);
		assertEquals(3, info.codeLines);
		assertEquals(5, info.commentLines);
		assertEquals(1, info.emptyLines);
		// Leading indentation is not counted: 10 + 7 + 2 = 19 characters.
		assertEquals("struct s {".length() + "x: int;".length() + "};".length(), info.codeChars);
	}
}
