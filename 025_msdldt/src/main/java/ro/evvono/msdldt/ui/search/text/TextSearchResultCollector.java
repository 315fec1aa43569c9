/*
 * Turns each text search hit into a FileMatch with a LineElement, labels that line with its scope,
 * and queues it in pendingMatches. Hits from ReferenceSearchVisitor also carry a possible-match
 * flag and the searched element's text and offset.
 */
package ro.evvono.msdldt.ui.search.text;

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
import ro.evvono.msdldt.ui.search.ReferenceSearchVisitor;

public final class TextSearchResultCollector extends BaseTextSearchResultCollector {

	/**
	 * public TextSearchResultCollector(AbstractTextSearchResult aResult, boolean aFileNameSearch, boolean aSearchInBinaries)
	 * 
	 * @param aResult {@link AbstractTextSearchResult}
	 * @param aFileNameSearch {@link boolean}
	 **/
	public TextSearchResultCollector(AbstractTextSearchResult aResult, boolean aFileNameSearch, boolean aSearchInBinaries) {
		super(aResult, aFileNameSearch, aSearchInBinaries);
	}


	/* **
	 * @see ro.evvono.dvt.ui.search.text.BaseTextSearchResultCollector#acceptPatternMatch(org.eclipse.search.core.text.TextSearchMatchAccess)
	 */
	@Override
	public boolean acceptPatternMatch(TextSearchMatchAccess aMatch) throws CoreException {
		int matchOffset = aMatch.getMatchOffset();
		// createLineElement may return null; the hit is then dropped, but the search goes on.
		LineElement lineElement = createLineElement(matchOffset, aMatch);

		if (lineElement != null) {
			FileMatch element;
			// Only this kind of access knows whether the hit is a possible match, and where the
			// searched element lies, so the line highlight can mark that element instead of the
			// whole pattern.
			if (aMatch instanceof ReferenceSearchVisitor.ReusableMatchAccess) {
				element = new FileMatch(aMatch.getFile(), aMatch.getMatchOffset(), aMatch.getMatchLength(),
						((ReferenceSearchVisitor.ReusableMatchAccess) aMatch).isPossibleMatch(), lineElement);
				String searchedElement = ((ReferenceSearchVisitor.ReusableMatchAccess) aMatch).getSearchedElement();
				int searchedElementOffset = ((ReferenceSearchVisitor.ReusableMatchAccess) aMatch).getSearchedElementOffset();
				lineElement.setMatchInfo(searchedElement, searchedElementOffset, element.isInScope());
			} else {
				// Plain hits are never marked as possible matches.
				element = new FileMatch(aMatch.getFile(), aMatch.getMatchOffset(), aMatch.getMatchLength(), false, lineElement);
			}
			lineElement.setLabel(getScopeInfo(lineElement, aMatch));
			// If pendingMatches is null, the match is built but not kept. The contains check stops
			// an equal match from being queued twice.
			if(pendingMatches != null) {
				if (!pendingMatches.contains(element)) {
					pendingMatches.add(element);
				}
			}
		}

		// Always true, so this collector never stops the search.
		return true;
	}


	/* **
	 * @see ro.evvono.dvt.ui.search.text.BaseTextSearchResultCollector#makeMatch(org.eclipse.core.resources.IFile)
	 */
	@Override
	protected BaseFileMatch createMatch(IFile aFile) {
		// A match with zero offset and zero length stands for the file as a whole, not a position
		// in it.
		return new FileMatch(aFile, 0, 0, false);
	}

	/**
	 * Returns null when the line, match, file, project or parser path is missing. Otherwise it
	 * asks RfSearchUtils for the scope at the line's number and column, passing the line's flagged
	 * state.
	 */
	private String getScopeInfo(LineElement aLineElement, TextSearchMatchAccess aMatch) {
		if (aLineElement == null || aMatch == null) {
			return null;
		}
		IFile file = aMatch.getFile();
		if (file == null) {
			return null;
		}
		IProject iProject = file.getProject();
		if (iProject == null) {
			return null;
		}
		ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
		if (path == null) {
			return null;
		}
		return RfSearchUtils.getScopeInfo(iProject, path, aLineElement.getLineNumber(), aLineElement.getColumn(), aLineElement.isFlagged());
	}
}
