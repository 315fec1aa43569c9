/*
 * Feeds a hand-written readelf debug dump to the parser, collects its warnings and errors in a
 * list, and checks the source files the parser derives and that nothing was reported.
 */
package ro.evvono.dvt.cdt.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The source files of a binary as readelf's debug dump lists them: a file under a directory of
 * the directory table, and a file given by its absolute path.
 */
class ReadelfParserTest {

	@Test
	void resolvesFilesAgainstTheirDirectoryEntryAndKeepsAbsolutePaths() {
		// The compile unit gives the folder /home/user/proj, which directory 0 of the file table
		// refers to. Directory 1 is /opt/lib from the directory table.
		String readelf = String.join("\n",
				" <0><b>: Abbrev Number: 1 (DW_TAG_compile_unit)",
				"    <c>   DW_AT_name        : main.c",
				"    <10>   DW_AT_comp_dir    : /home/user/proj",
				" <1><2d>: Abbrev Number: 2 (DW_TAG_base_type)",
				"",
				" The Directory Table (offset 0x1b):",
				"  1\t/opt/lib",
				"",
				" The File Name Table (offset 0x29):",
				"  Entry\tDir\tTime\tSize\tName",
				"  1\t0\t0\t0\tmain.c",
				"  2\t1\t0\t0\tsub/util.c",
				"  3\t0\t0\t0\t/usr/include/stdio.h",
				"",
				"");
		List<String> problems = new ArrayList<>();
		// The overrides collect what would otherwise be reported, so the test can require an empty
		// list.
		ReadelfParser parser = new ReadelfParser(null, readelf) {
			@Override
			void reportWarning(String warning) {
				problems.add(warning);
			}

			@Override
			void reportError(String error) {
				problems.add(error);
			}
		};

		parser.parse();

		assertEquals(List.of(), problems);
		// main.c in directory 0 gives /home/user/proj/main.c, sub/util.c in directory 1 gives
		// /opt/lib/sub/util.c, and the absolute stdio.h path is kept as is. The list follows the
		// table's order.
		assertEquals(List.of("/home/user/proj/main.c", "/opt/lib/sub/util.c", "/usr/include/stdio.h"),
				new ArrayList<>(parser.getSourceFiles()));
	}
}
