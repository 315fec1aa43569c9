/*
 * Writes version-7 waiver files, parses them with parsers from createParser, and checks fields of
 * the resulting pre-waiver and post-waiver. The round trip writes the parsed list to a second file
 * with a parser whose last flag is true. It then parses that file again and compares elements,
 * regex kind and rule names with the first read.
 */
package ro.evvono.vlogdt.linter.waivers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A pre-waiver's code elements and the regex kind of its elements section are read from a waiver
 * file and written back by the current file format; a waiver read keeps the line it stands on.
 */
class WaiversXMLParser7Test {

	@TempDir
	Path dir;

	@Test
	void preWaiverElementsSurviveSaveAndLoad() throws Exception {
		Path in = dir.resolve("waivers.xml");
		Files.writeString(in, "<waivers version=\"7\">\n"
				+ "<pre-waiver name=\"pw\">\n"
				+ "<checks><check>SVTB.1.1</check></checks>\n"
				+ "<elements regex=\"simple\"><element><type>module</type><name>top_*</name></element></elements>\n"
				+ "</pre-waiver>\n"
				+ "</waivers>\n");

		// Both flags false: the parser reads the file at the given path.
		List<IWaiver> waivers = WaiversXMLParser.createParser(null, in.toString(), false, false).parseWaivers();
		PreWaiver read = (PreWaiver) waivers.get(0);
		assertEquals("simple", read.getElementsRegexType());
		// Elements are read into a map from element type to name pattern.
		assertEquals(Map.of("module", "top_*"), read.getElements());

		Path out = dir.resolve("saved.xml");
		// The last flag is true for this parser, which writes the list to saved.xml.
		WaiversXMLParser.createParser(null, out.toString(), false, true).writeWaivers(waivers);
		PreWaiver reread = (PreWaiver) WaiversXMLParser.createParser(null, out.toString(), false, false).parseWaivers().get(0);
		assertEquals("simple", reread.getElementsRegexType());
		assertEquals(read.getElements(), reread.getElements());
		assertEquals(List.of("SVTB.1.1"), reread.getRuleNames());
	}

	@Test
	void waiverKeepsItsLineNumber() throws Exception {
		Path in = dir.resolve("waivers.xml");
		Files.writeString(in, "<waivers version=\"7\">\n"
				+ "<waiver name=\"w\"><status>DISABLE</status><check>SVTB.1.1</check></waiver>\n"
				+ "</waivers>\n");
		PostWaiver read = (PostWaiver) WaiversXMLParser.createParser(null, in.toString(), false, false).parseWaivers().get(0);
		assertEquals(2, read.getLineNoInXMLFile());
	}
}
