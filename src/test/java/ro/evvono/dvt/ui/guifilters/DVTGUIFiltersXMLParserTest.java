package ro.evvono.dvt.ui.guifilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DVTGUIFiltersXMLParserTest
{
	/** A filter naming an unknown view is skipped with one error line; the other filters still load. */
	@Test
	void filterWithUnknownViewIsReportedAndSkipped(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("content_filters.xml").toFile();
		Files.writeString(file.toPath(), "<filters>\n"
				+ "  <filter name=\"broken\" kind=\"hide\">\n"
				+ "    <views><view name=\"no_such_view\"/></views>\n"
				+ "  </filter>\n"
				+ "  <filter name=\"hide temporaries\" kind=\"hide\">\n"
				+ "    <views><view name=\"types\"/></views>\n"
				+ "    <texts><text pattern=\"tmp_*\"/></texts>\n"
				+ "  </filter>\n"
				+ "</filters>\n");

		DVTGUIFiltersXMLParser parser = DVTGUIFiltersXMLParser.parse(null, file);

		List<GUIFilter> filters = parser.getFilters();
		// The broken filter is dropped whole; it is not kept without its view.
		assertEquals(1, filters.size());
		assertEquals("hide temporaries", filters.get(0).getName());
		// Exactly one error, for the broken filter; the valid filter adds none.
		assertEquals(1, parser.getErrorMessages().size());
		// The message names the skipped filter in single quotes.
		assertTrue(parser.getErrorMessages().get(0).contains("'broken'"));
	}
}
