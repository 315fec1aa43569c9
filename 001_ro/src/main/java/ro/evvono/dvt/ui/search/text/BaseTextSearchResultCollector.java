/*
 * Collects text search results for the Eclipse search engine, which calls beginReporting, then
 * acceptFile and the match callbacks for each file, then endReporting. Subclasses build file
 * matches through createMatch and may buffer matches in pendingMatches. These are pushed into the
 * shared result in one batch on each acceptFile and again at the end. createLineElement turns a
 * match offset into a line element carrying its line number and text.
 */
package ro.evvono.dvt.ui.search.text;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class BaseTextSearchResultCollector extends TextSearchRequestor {

	private final AbstractTextSearchResult result;

	private final boolean reportMatches;
	private final boolean reportBinary;

	// matches collected during reporting, added to the result in batches
	protected ArrayList<BaseFileMatch> pendingMatches;

	public BaseTextSearchResultCollector(AbstractTextSearchResult result, boolean reportMatches, boolean reportBinary) {
		this.result= result;
		this.reportMatches= reportMatches;
		this.reportBinary = reportBinary;
	}

	@Override
	public boolean acceptFile(IFile file) throws CoreException {
		// When reportMatches is set, one whole-file match is added right away, before buffered
		// matches are flushed.
		if (reportMatches) {
			result.addMatch(createMatch(file));
		}

		// Sends whatever was buffered since the last flush, so the result fills file by file
		// rather than match by match.
		flushMatches();

		return true;
	}

	/**
	 * Factory method that generates a match.
	 * This has to be implemented in extending classes. 
	 * @param file the file of the match
	 * @return the created match
	 */
	protected abstract BaseFileMatch createMatch(IFile file);

	@Override
	public boolean reportBinaryFile(IFile file) {
		return reportBinary;
	}

	@Override
	public void beginReporting() {
		pendingMatches = new ArrayList<>();
	}

	@Override
	public void endReporting() {
		flushMatches();
		// Setting the buffer to null makes later flushes do nothing until beginReporting creates a
		// new list.
		pendingMatches = null;
	}

	private void flushMatches() {
		if (pendingMatches!= null && !pendingMatches.isEmpty()) {
			// The list is copied into an array because addMatches takes Match[], then cleared so
			// the same list is reused.
			result.addMatches(pendingMatches.toArray(new Match[pendingMatches.size()]));
			pendingMatches.clear();
		}
	}
	
	protected LineElement createLineElement(int offset, TextSearchMatchAccess textSearchMatchAccess) {
		// The line number comes from the file offset first, and that number is then used to read
		// the line's text.
		int lineNumber = DVTFileUtils.getInstance().getLineNumber(textSearchMatchAccess.getFile(), offset);
		String lineContent = DVTFileUtils.getInstance().getLineText(textSearchMatchAccess.getFile(), lineNumber);
		
		return new LineElement(textSearchMatchAccess.getFile(), lineNumber, offset, lineContent);
	}
	

}
