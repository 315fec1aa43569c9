/*
 * Checks how saveBundles merges filter bundles into those already stored under a preference key. A
 * stored bundle keeps its name and lines, a new name is added after it, and an incoming bundle
 * whose name is already taken is stored under that name with an apostrophe appended.
 */
package ro.evvono.dvt.diagrams.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils.FilterBundle;

class DiagramFiltersUtilsTest {

	@Test
	void mergingABundleWithAStoredNameRenamesThatBundleOnly() {
		String key = "test.diagram_filters_merge";
		Map<String, FilterBundle> stored = new LinkedHashMap<>();
		stored.put("top", new FilterBundle("hide a\n", false, false, false, false));
		// The first save, with true, leaves top alone under the key; the later save with false
		// adds to it.
		DiagramFiltersUtils.saveBundles(stored, key, true);

		Map<String, FilterBundle> added = new LinkedHashMap<>();
		added.put("top_view", new FilterBundle("hide b\n", false, false, false, false));
		added.put("top", new FilterBundle("hide c\n", false, false, false, false));
		DiagramFiltersUtils.saveBundles(added, key, false);

		Map<String, FilterBundle> loaded = DiagramFiltersUtils.loadBundles(key);
		// The expected order is the stored top, then the new top_view, then the incoming top
		// renamed to top'.
		assertEquals(List.of("top", "top_view", "top'"), List.copyOf(loaded.keySet()));
		assertEquals("hide a\n", loaded.get("top").extraLines);
		assertEquals("hide c\n", loaded.get("top'").extraLines);
	}
}
