/*
 * Receives each pattern match from the search engine and wraps it in a FileMatch together with the
 * line element around the match offset. It then labels that line with scope information found
 * through the file's project and parser path, and queues the match in pendingMatches. A match is
 * dropped when its line element, file, project or parser path is missing. Every path still returns
 * true, so the engine carries on with the next match.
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

	public TextSearchResultCollector(AbstractTextSearchResult result, boolean reportMatches, boolean reportBinaryFiles) {
		super(result, reportMatches, reportBinaryFiles);
	}

	@Override
	public boolean acceptPatternMatch(TextSearchMatchAccess matchAccess) throws CoreException {
		IFile iFile;
		// A null line element means no line could be built at this offset, so the whole match is
		// skipped.
		LineElement lineElement=createLineElement(matchAccess.getMatchOffset(), matchAccess);

		if (lineElement!=null) {
			BaseFileMatch fmatch = new FileMatch(matchAccess.getFile(), matchAccess.getMatchOffset(), matchAccess.getMatchLength(), false, lineElement);
	
			iFile = matchAccess.getFile();
			if (iFile == null) {
				// Returning true here drops only this match; the search itself continues.
				return true;
			}
	
			IProject iProject = iFile.getProject();
			if (iProject == null) {
				return true;
			}
	
			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(iFile);
			if (parserPath == null) {
				return true;
			}
	
			// attach the enclosing scope info to the line element
			lineElement.setLabel(RfSearchUtils.getScopeInfo(iProject, parserPath, lineElement.getLineNumber(), lineElement.getColumn(), lineElement.isFlagged()));
			// A null pendingMatches queues nothing, and a match already present by FileMatch
			// equality is not added a second time.
			if (pendingMatches != null && !pendingMatches.contains(fmatch)) {
				pendingMatches.add(fmatch);
			}
		} 

		return true;
	}

	@Override
	protected BaseFileMatch createMatch(IFile file) {
		// File-level entry with zero offset and length and no line element.
		return new FileMatch(file, 0, 0, false);
	}

}
