package ro.evvono.vlogdt.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.statistics.FileInfo;

class StatisticsUtilProviderTest {

	@TempDir
	Path dir;

	@Test
	void countsCodeCommentAndEmptyLinesOfASourceFile() throws Exception {
		Path file = dir.resolve("top.sv");
		Files.writeString(file, "// header\nmodule top;\n\n  // note\n  wire w;  \nendmodule\n");

		FileInfo info = new StatisticsUtilProvider().analyzeFile(file.toString());

		assertEquals(6, info.lineCount);
		assertEquals(2, info.commentLines);
		assertEquals(1, info.emptyLines);
		assertEquals(3, info.codeLines);
		// Worked count for the six lines: 2 comment lines (one indented), 1 empty line, 3 code
		// lines. Code characters leave out indentation and trailing blanks: 11 + 7 + 9 = 27.
		assertEquals("module top;".length() + "wire w;".length() + "endmodule".length(), info.codeChars);
	}
}
