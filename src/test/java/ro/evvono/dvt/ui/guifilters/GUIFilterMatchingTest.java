package ro.evvono.dvt.ui.guifilters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher.GUIFilterResult;

class GUIFilterMatchingTest
{
	/** Matches an element known by its label, the way the view matchers set up the base matcher. */
	private static GUIFilterResult match(ViewSet.ViewName view, List<GUIFilter> filters, String name, String path)
	{
		// The anonymous subclass sets the matcher fields in an instance initializer; the text
		// provider always returns the given name.
		DVTGUIFilterMatcher matcher = new DVTGUIFilterMatcher()
		{
			{
				fViewName = view;
				fFilters = filters;
				fParserPath = path;
				fTextProvider = () -> name;
			}
		};
		return matcher.matches();
	}

	@Test
	void customFilterFromFileHidesElementsByNamePattern(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("content_filters.xml").toFile();
		Files.writeString(file.toPath(), "<filters>\n"
				+ "  <filter name=\"hide temporaries\" kind=\"hide\">\n"
				+ "    <views><view name=\"types\"/></views>\n"
				+ "    <texts><text pattern=\"tmp_*\"/></texts>\n"
				+ "  </filter>\n"
				+ "</filters>\n");
		List<GUIFilter> filters = DVTGUIFiltersXMLParser.parse(null, file).getFilters();

		// The glob "tmp_*" matches "tmp_reg" but not "data_reg".
		assertEquals(GUIFilterResult.FILTERED, match(ViewSet.ViewName.TYPES, filters, "tmp_reg", null));
		assertEquals(GUIFilterResult.NOT_FILTERED, match(ViewSet.ViewName.TYPES, filters, "data_reg", null));
		// the filter is limited to the Types view
		assertEquals(GUIFilterResult.NOT_FILTERED, match(ViewSet.ViewName.OUTLINE, filters, "tmp_reg", null));
	}

	@Test
	void negatedTextSetKeepsListedNamesVisibleInsideFilteredFiles()
	{
		// like the predefined library macro filters: everything from the library file is hidden except
		// the listed names
		PathSet paths = new PathSet();
		paths.addFilePattern("*/uvm_pkg.sv");
		ElementTextSet texts = new ElementTextSet();
		// With match off, the listed names are exempt from the filter, and every other name in the
		// matched files is caught.
		texts.setMatch(false);
		texts.addText("uvm_info");
		GUIFilter filter = new GUIFilter();
		filter.setType(GUIFilter.FilterType.PREFERENCE);
		filter.setPathSet(paths);
		filter.setElementTextSet(texts);
		List<GUIFilter> filters = List.of(filter);

		// The result is PREFERENCE and not FILTERED because the filter type is PREFERENCE.
		assertEquals(GUIFilterResult.PREFERENCE, match(ViewSet.ViewName.MACRO, filters, "uvm_internal", "/lib/uvm_pkg.sv"));
		assertEquals(GUIFilterResult.NOT_FILTERED, match(ViewSet.ViewName.MACRO, filters, "uvm_info", "/lib/uvm_pkg.sv"));
		// A file outside the path pattern is never filtered, whatever its name.
		assertEquals(GUIFilterResult.NOT_FILTERED, match(ViewSet.ViewName.MACRO, filters, "uvm_internal", "/src/top.sv"));
	}
}
