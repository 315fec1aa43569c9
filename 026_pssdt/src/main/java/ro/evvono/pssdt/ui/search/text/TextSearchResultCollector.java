package ro.evvono.pssdt.ui.search.text;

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

/**
 * PSS implementation of a match collector: one line match per pattern match, labelled with the
 * enclosing scope.
 */
public class TextSearchResultCollector extends BaseTextSearchResultCollector {

	public TextSearchResultCollector(AbstractTextSearchResult result, boolean isFileSearchOnly, boolean reportBinaryFile) {
		super(result, isFileSearchOnly, reportBinaryFile);
	}

	@Override
	public boolean acceptPatternMatch(TextSearchMatchAccess match) throws CoreException {
		LineElement lineElement = createLineElement(match.getMatchOffset(), match);
		if (lineElement != null) {
			BaseFileMatch line = new BaseFileMatch(match.getFile(), match.getMatchOffset(), match.getMatchLength(), false, lineElement);
			lineElement.setLabel(getScopeInfo(lineElement, match));
			// Equal matches are added once; outside beginReporting/endReporting the match is dropped.
			if (pendingMatches != null && !pendingMatches.contains(line)) {
				pendingMatches.add(line);
			}
		}
		// The search goes on after every match.
		return true;
	}

	@Override
	protected BaseFileMatch createMatch(IFile file) {
		// File-level match with zero offset and length.
		return new BaseFileMatch(file, 0, 0, false);
	}

	/**
	 * The enclosing scope of the match, or null when the file, its project or its parser path is
	 * missing.
	 */
	private String getScopeInfo(LineElement lineElement, TextSearchMatchAccess match) {
		IFile file = match.getFile();
		if (file == null) {
			return null;
		}
		IProject project = file.getProject();
		if (project == null) {
			return null;
		}
		ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
		if (path == null) {
			return null;
		}
		return RfSearchUtils.getScopeInfo(project, path, lineElement.getLineNumber(), lineElement.getColumn(), lineElement.isFlagged());
	}
}
