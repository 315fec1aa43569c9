package ro.evvono.pssdt.ui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.dvt.ui.search.TextSearchPageInput;

/**
 * A PSS word search through the PSS search query provider: the text search engine visits the PSS
 * files of the scope and reports the files holding the word.
 */
class PSSTextSearchTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void findsTheWordInBothFiles() throws Exception {
		Files.writeString(dir.resolve("a.pss"), "component pss_top {\n  action counter { }\n}\n");
		Files.writeString(dir.resolve("b.pss"), "extend component pss_top {\n  counter c1;\n}\n");
		// notes.txt holds the word too, but the "*.pss" pattern keeps it out of the results.
		Files.writeString(dir.resolve("notes.txt"), "counter\n");
		// The project is made over the temporary folder, so its folder resource covers the three
		// files.
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		IResource folder = project.getFolder(Path.fromOSString(dir.toString()));
		// The last argument leaves derived resources out of the scope.
		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(new IResource[] { folder }, new String[] { "*.pss" }, false);

		// WORD searches for the whole word "counter": a.pss declares it as an action and b.pss
		// uses it as a field type.
		ISearchQuery query = new SearchQueryProvider(2, ISearchConstants.WORD, false, false)
				.createQuery(new TextSearchPageInput("counter", true, false, true, scope));
		query.run(new NullProgressMonitor());

		AbstractTextSearchResult result = (AbstractTextSearchResult) query.getSearchResult();
		// The names are sorted, so the test does not depend on the order in which files are
		// reported.
		List<String> files = Arrays.stream(result.getElements()).map(e -> ((IResource) e).getName()).sorted().toList();
		assertEquals(List.of("a.pss", "b.pss"), files);
	}
}
