package ro.evvono.edt.base.ui.search.text;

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
import ro.evvono.edt.base.ui.search.ReferenceSearchVisitor;

/**
 * Collects all matches for a given query.
 */
public final class TextSearchResultCollector extends
		BaseTextSearchResultCollector {

	public TextSearchResultCollector(AbstractTextSearchResult result,
			boolean allowCancel, boolean reportBinaryFiles) {
		super(result, allowCancel, reportBinaryFiles);
	}

	/**
	 * Creates a <code>FileMatch</code> for the given pattern match and adds it
	 * to the pending matches if not already present.
	 *
	 * @param match
	 *            the pattern match
	 * @return always <code>true</code>
	 * @throws CoreException
	 *             if accessing the matches location failed
	 */
	@Override
	public boolean acceptPatternMatch(TextSearchMatchAccess match)
			throws CoreException {
		// create a line element for the match
		LineElement lineElement = createLineElement(match.getMatchOffset(),
				match);
		// A match without a line element is dropped, but true is still returned so the search goes
		// on.
		if (lineElement != null) {
			FileMatch mm;
			// Reusable matches carry their own possible-match flag and a real offset and length,
			// which are recorded on the line element. All other matches count as exact.
			if (match instanceof ReferenceSearchVisitor.ReusableMatchAccess) {
				mm = new FileMatch(match.getFile(), match.getMatchOffset(),
						match.getMatchLength(),
						((ReferenceSearchVisitor.ReusableMatchAccess) match)
								.isPossibleMatch(), lineElement);
				lineElement
						.setMatchInfo(((ReferenceSearchVisitor.ReusableMatchAccess) match)
								.getSearchedElement(),
								((ReferenceSearchVisitor.ReusableMatchAccess) match)
										.getSearchedElementOffset(), mm.isInScope());
			} else {
				mm = new FileMatch(match.getFile(), match.getMatchOffset(),
						match.getMatchLength(), false, lineElement);
			}
			// Flag and index are copied only from implicit declaration matches. Otherwise they
			// keep false and 0.
			if (match instanceof ReferenceSearchVisitor.IImplicitDecl) {
				mm.setFlagged(((ReferenceSearchVisitor.IImplicitDecl) match)
						.isImplicit());
				mm.setIndex(((ReferenceSearchVisitor.IImplicitDecl) match)
						.getRfElementKind());
			}
			// set real scope info in the label of the line element
			lineElement.setLabel(scopeInfo(lineElement, match));

			// Duplicates are skipped by FileMatch equality. When pendingMatches is null, the match
			// is discarded.
			if (pendingMatches != null && !pendingMatches.contains(mm)) {
				pendingMatches.add(mm);
			}
		}
		return true;
	}

	/**
	 * Returns null when the file, its project or its parser path is missing, and the line label
	 * then becomes null.
	 */
	private String scopeInfo(LineElement lineElement, TextSearchMatchAccess mm) {
		// find scope info for the given match
		if (lineElement != null && mm != null) {
			IFile file = mm.getFile();
			if (file == null)
				return null;
			IProject project = file.getProject();
			if (project == null)
				return null;
			DVTFileUtils dvtFileUtils = DVTFileUtils.getInstance();
			ParserPath parserPath = dvtFileUtils.toParserPath(file);
			if (parserPath == null)
				return null;
			return RfSearchUtils.getScopeInfo(project, parserPath,
					lineElement.getLineNumber(), lineElement.getColumn(),
					lineElement.isFlagged());
		}
		return null;
	}

	@Override
	protected BaseFileMatch createMatch(IFile file) {
		// File-level match covering offset 0 with length 0, out of scope.
		return new FileMatch(file, 0, 0, false);
	}

}
