/*
 * Collects engine matches as line-level entries whose labels describe the enclosing code scope.
 * Each accepted match becomes a LineElement wrapped in a FileMatch and queued in the inherited
 * pending list. getScopeInfo turns the match's file, line and column into that label through the
 * project's parser path.
 */
package ro.evvono.vlogdt.ui.search.text;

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
 * Vlog implementation of a match collector
 */
public class TextSearchResultCollector extends BaseTextSearchResultCollector {

	public TextSearchResultCollector(AbstractTextSearchResult result, boolean isFileSearchOnly, boolean reportBinaryFile) {
		super(result, isFileSearchOnly, reportBinaryFile);
	}
	
	@Override
	public boolean acceptPatternMatch(TextSearchMatchAccess matchTextSearch) throws CoreException {
		// use line search match
		LineElement lineElement = createLineElement(matchTextSearch.getMatchOffset(), matchTextSearch);
		
		// A null line element drops the match without ending the search.
		if(lineElement!=null){
			// create file match
			FileMatch line = new FileMatch(matchTextSearch.getFile(), matchTextSearch.getMatchOffset(), matchTextSearch.getMatchLength(), false, lineElement);
					
			// add match info to line element
			lineElement.setLabel(getScopeInfo(lineElement, matchTextSearch));
			
			// add line match
			if(pendingMatches != null && !pendingMatches.contains(line)){
				// The match is added only if the pending list exists and no equal match is already
				// queued, so a hit reported twice appears once.
				pendingMatches.add(line);
			}
		}
		// Always returns true, so the engine keeps searching after every match.
		return true;
	}

	@Override
	protected BaseFileMatch createMatch(IFile file) {
		// A zero offset and zero length give a match that stands for the file as a whole.
		return new FileMatch(file, 0, 0, false);
	}
	
	/**
	 * Obtains a representation of the node situated at the given line and column on the given line
	 */
	private String getScopeInfo(LineElement lineElement,
			TextSearchMatchAccess matchTextSearch) {
		// Each lookup step returns null when its input is missing, which leaves the line without a
		// scope label.
		if (lineElement == null || matchTextSearch == null) {
			return null;
		}
		
		IFile filePath = matchTextSearch.getFile();
		if (filePath == null) {
			return null;
		}
		
		IProject project = filePath.getProject();
		if (project == null) {
			return null;
		}
		
		ParserPath path = DVTFileUtils.getInstance().toParserPath(filePath);
		if (path == null) {
			return null;
		}
			
		return RfSearchUtils.getScopeInfo(project, path, lineElement.getLineNumber(), lineElement.getColumn(), lineElement.isFlagged());
	}

}
