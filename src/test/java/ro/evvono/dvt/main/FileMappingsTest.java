/*
 * Checks that ArgumentsParser.parseFileMappings turns "from=to" strings into a map.
 */
package ro.evvono.dvt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The language server's -map values, read as LSMain reads them: an entry without "=" is reported
 * and skipped, and the start goes on with the other mappings.
 */
class FileMappingsTest {

	@Test
	void anEntryWithoutEqualsIsSkippedAndTheOthersAreMapped() throws Exception {
		// "foo" has no '=' and so leaves no entry; the other entry maps its left side as written.
		Map<String, String> map = ArgumentsParser.parseFileMappings(List.of("foo", "/a/top.sv=/b/top.sv"));

		// Only the mapped-to side is canonicalized, so the expectation passes it through
		// File.getCanonicalPath as well.
		assertEquals(Map.of("/a/top.sv", new File("/b/top.sv").getCanonicalPath()), map);
	}
}
