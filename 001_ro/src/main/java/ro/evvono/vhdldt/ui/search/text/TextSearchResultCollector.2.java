/*
 * Collects text search hits into FileMatch objects. Each pattern match that yields a line element
 * gets scope information from its file's project and parser path. It is then added once to the
 * inherited fileMatches list. Returning true from acceptPatternMatch lets the search go on after
 * every hit, including those that are skipped.
 */
package ro.evvono.vhdldt.ui.search.text;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.text.BaseTextSearchResultCollector;
import ro.evvono.dvt.utils.DVTFileUtils;

public final class TextSearchResultCollector extends BaseTextSearchResultCollector {
	public TextSearchResultCollector(AbstractTextSearchResult result, boolean processOnlyComplete, boolean reportFileMatch) {
		super(result, processOnlyComplete, reportFileMatch);
	}

	@Override
	protected BaseFileMatch createFileMatch(IFile file) {
		// A whole-file match spans offset 0 and length 0 and is not a positive hit.
		return new FileMatch(file, 0, 0, false);
	}

	@Override
	public boolean acceptPatternMatch(TextSearchMatchAccess matchAccess) throws CoreException {
		LineElement lineElement = createLineElement(matchAccess.getMatchOffset(), matchAccess);      
		if (lineElement != null) {
			FileMatch fileMatch = new FileMatch(matchAccess.getFile(), matchAccess.getMatchOffset(), matchAccess.getMatchLength(), false, lineElement);

			// create a references element from the file and line number
			IFile file = matchAccess.getFile();
			// A match without a file, project or parser path is skipped, but the search still
			// continues.
			if (file == null) {
				return true;
			}
			
			IProject project = file.getProject();

			if (project == null) {
				return true;
			}

			ParserPath pp = DVTFileUtils.getInstance().getParserPath(file);

			if (pp == null) {
				return true;
			}

			// and attach it to the line element
			lineElement.setScopeInfo(RfSearchUtils.getScopeInfo(project, pp, lineElement.getLineNumber(), lineElement.getOffset(), lineElement.getLength()));

			// The contains check keeps a match from being added twice, and nothing is added while
			// fileMatches is null.
			if (fileMatches != null && !fileMatches.contains(fileMatch)) {
				fileMatches.add(fileMatch);
			}
		}
		return true;
	}
}
