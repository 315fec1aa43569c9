/*
 * Writes the same two-waiver file under different version attributes and parses it. It checks the
 * names read for versions 3 and 4 and the line numbers read for versions 1 to 6. load writes and
 * parses the file, and loadNames and loadLines map its result.
 */
package ro.evvono.vlogdt.linter.waivers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every waiver of a file in an older format is read, not only the first one, with the line it
 * stands on.
 */
class WaiversXMLParserOldVersionsTest {

	@TempDir
	Path dir;

	private List<IWaiver> load(String version) throws Exception {
		// The file name includes the version, so each version gets its own file in the shared
		// directory.
		Path in = dir.resolve("waivers" + version + ".xml");
		Files.writeString(in, "<waivers version=\"" + version + "\">\n"
				+ "<waiver name=\"first\"><status>DISABLE</status><check>SVTB.1.1</check></waiver>\n"
				+ "<waiver name=\"second\"><status>WARNING</status><check>SVTB.1.2</check></waiver>\n"
				+ "</waivers>\n");
		return WaiversXMLParser.createParser(null, in.toString(), false, false).parseWaivers();
	}

	private List<String> loadNames(String version) throws Exception {
		return load(version).stream().map(IWaiver::getName).collect(Collectors.toList());
	}

	private List<Integer> loadLines(String version) throws Exception {
		// Each waiver is cast to PostWaiver; any other kind would make the test throw.
		return load(version).stream().map(w -> ((PostWaiver) w).getLineNoInXMLFile()).collect(Collectors.toList());
	}

	@Test
	void version3FileLoadsAllWaivers() throws Exception {
		assertEquals(List.of("first", "second"), loadNames("3"));
	}

	@Test
	void version4FileLoadsAllWaivers() throws Exception {
		assertEquals(List.of("first", "second"), loadNames("4"));
	}

	@Test
	void olderVersionWaiversKeepTheirLineNumbers() throws Exception {
		for (String version : List.of("1", "2", "3", "4", "5", "6")) {
			assertEquals(List.of(2, 3), loadLines(version), "version " + version);
		}
	}
}
