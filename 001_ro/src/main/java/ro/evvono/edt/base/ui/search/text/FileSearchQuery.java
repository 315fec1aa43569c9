/*
 * Runs a text search over workspace files and fills a FileSearchResult. run clears the query's own
 * result and searches the whole scope, while searchFile repeats the search for one file into a
 * result it is given. Both build the pattern, wrap the result in a TextSearchResultCollector, and
 * pass scope, collector and pattern to a NewTextSearchEngine set up from the plugin config and the
 * inherited limits.
 */
package ro.evvono.edt.base.ui.search.text;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.search.NewTextSearchEngine;

public class FileSearchQuery extends BaseFileSearchQuery {

	protected IEPluginConfig config;

	public FileSearchQuery(IEPluginConfig config, String label,
			String pattern, String oneMatch, boolean caseSensitive,
			boolean wholeWord, boolean regEx, FileTextSearchScope scope,
			int maxResults, boolean includeHidden, boolean nested, int limitTo) {

		// The parent takes regEx before wholeWord and orders limitTo, includeHidden, nested and
		// maxResults differently from this constructor, so the arguments must stay in this order.
		super(label, pattern, oneMatch, caseSensitive, regEx, wholeWord, scope,
				limitTo, includeHidden, nested, maxResults);

		this.config = config;

	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
		// Cleared first so a re-run replaces the old matches instead of adding to them.
		textResult.removeAll();
		Pattern searchPattern = createPattern();
		// The collector may cancel only when the compiled pattern text is empty.
		boolean cancelOnError = searchPattern.pattern().length() == 0;
		// Binary files are reported only when matchesAllFiles() is false.
		boolean reportBinary = !matchesAllFiles();
		TextSearchResultCollector collector = new TextSearchResultCollector(
				textResult, cancelOnError, reportBinary);
		return new NewTextSearchEngine(config, limitTo, matchLimit,
				searchHidden, skipEmpty, this).search(scope, collector,
				searchPattern, monitor);
	}

	@Override
	public IStatus searchFile(AbstractTextSearchResult result,
			IProgressMonitor monitor, IFile file) {
		// A one-file scope with the file name pattern "*" and derived resources included, so the
		// file is never dropped by name or derived status.
		FileTextSearchScope scope = FileTextSearchScope.newSearchScope(
				new IResource[] { file }, new String[] { "*" }, true);

		Pattern searchPattern = createPattern();
		boolean cancelOnError = searchPattern.pattern().length() == 0;
		// Unlike run, this always reports binary files.
		TextSearchResultCollector collector = new TextSearchResultCollector(
				result, cancelOnError, true);
		return new NewTextSearchEngine(config, limitTo, matchLimit,
				searchHidden, skipEmpty, this).search(scope, collector,
				searchPattern, monitor);
	}

	@Override
	protected BaseFileSearchResult createSearchResult(BaseTextSearchQuery query) {
		return new FileSearchResult(query);
	}

	@Override
	public String getLabel() {
		// A fixed message, not the user's pattern.
		return SearchMessages.FileSearchQuery_label;
	}
}
