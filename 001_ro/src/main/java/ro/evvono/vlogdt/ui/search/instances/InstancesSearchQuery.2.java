/*
 * Turns instance matches into entries for the Eclipse search result, batching them per parser
 * path. processMatch keeps queued matches until a match arrives for a different path, then flushes
 * them before recording the new path, so callers must deliver matches grouped by path. For each
 * match it reads the containing line, builds a file match sized to the matched text, and attaches
 * a line element with scope info and a highlight column measured from the first non-whitespace
 * character.
 */
package ro.evvono.vlogdt.ui.search.instances;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseInstancesSearchQuery;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.InstanceMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.utils.DVTFileUtils;

public class InstancesSearchQuery extends BaseInstancesSearchQuery {

	public InstancesSearchQuery(IRfNamedElement elem) {
		super(elem);
	}

	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new InstancesSearchResult(this);
	}

	@Override
	public void processMatch(InstanceMatch match, DocumentManager docManager,
			FileSynchedAndAvailableManager fsaManager) {
		try {
			ParserPath pp = match.getPath();
			// The flush runs before parserPath is reassigned, so everything queued so far belongs
			// to the previous path.
			if (!pp.equals(parserPath)) {
				RfReferencesUtils.flushMatches(matches, searchResult);
			}
			parserPath = pp;

			// The path is already recorded at this point, so a skipped match still counts as a
			// path change for the next flush check.
			if (!fsaManager.isAvailable(pp, project)) {
				return;
			}
			IDocument doc = docManager.getDocumentForPath(pp, project);

			if (doc == null) {
				return;
			}

			int offset = match.getOffset();
			// An offset of -1 carries no position in the document, so no line can be looked up for
			// it.
			if (offset == -1) {
				return;
			}

			// get the entire line and save its start offset
			int line = doc.getLineOfOffset(offset);
			IRegion region = doc.getLineInformation(line);
			String lineContent = doc.get(region.getOffset(), region.getLength());
			int regionOffset = region.getOffset();

			String name = match.getText();
			int matchSize = name.length();

			// A trailing character widens the match by one, e.g. a five-letter name becomes a
			// six-character match.
			if (match.hasTrailingChar()) {
				matchSize++;
			}

			IFile file = DVTFileUtils.getInstance().getFile(project, pp.path);
			if (file == null) {
				return;
			}

			// IDocument lines are zero-based, while the line element stores a one-based line
			// number.
			LineElement matchedLine = new LineElement(file, line + 1, offset, lineContent);
			BaseFileMatch match1 = new BaseFileMatch(file, offset, matchSize, false, matchedLine);
			matchedLine.setScopeInfo(RfSearchUtils.getScopeInfo(project, pp, matchedLine.getLine(), matchedLine.getOffset(), false));

			int countStartWS = 0;
			// If counting fails, countStartWS stays 0 and the highlight column is taken from the
			// raw line start.
			try {
				countStartWS = RfReferencesUtils.countStartWS(lineContent);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// skip the match if the leading whitespace could not be counted
			if (countStartWS == -1) {
				return;
			}
			offset = match.hasTrailingChar() ? offset + 1 : offset;
			// The column is measured against the line with its indentation removed: a line
			// starting at 100, match offset 108 and 4 leading whitespace characters give column 4,
			// or 5 with a trailing character.
			matchedLine.setMatch(name, (offset - regionOffset - countStartWS), false);

			// The match is only queued here and reaches the search result when a later flush runs.
			matches.add(match1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
