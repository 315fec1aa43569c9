/*
 * Turns each instance match from a search into a file match with a line element, ready for the
 * search result view. processMatch keeps the last parser path in the shared parserPath field, and
 * when a match arrives for a different path it first flushes the gathered matches into
 * searchResult, so a batch is pushed each time the file changes. A match is dropped, without
 * error, when the file is unavailable or has no document, when its offset is -1, when no IFile is
 * found, or when the leading-whitespace count is -1. BadLocationException from document lookups is
 * logged, not rethrown.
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
import ro.evvono.edt.base.ui.search.constraints.InstancesSearchResult;

public class InstancesSearchQuery extends BaseInstancesSearchQuery {

	public InstancesSearchQuery(IRfNamedElement parent) {
		super(parent);
	}

	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new InstancesSearchResult(this);
	}

	@Override
	public void processMatch(InstanceMatch instanceMatch, DocumentManager documentsManager,
			FileSynchedAndAvailableManager filesManager) {

		try {
			ParserPath parserPath = instanceMatch.getParserPath();
			/* First check to see if the new matches are for the same file as
			 * the old matches. If not, flush whatever we had in 'matches'
			 */
			if (!parserPath.equals(this.parserPath)) {
				RfReferencesUtils.flushMatches(matches, searchResult);
			}
			// Set after the comparison above so that the next call compares against this match's
			// file.
			this.parserPath = parserPath;

			if (!filesManager.isAvailable(parserPath, project)) {
				return;
			}
			IDocument document = documentsManager.getDocument(parserPath, project);
			if (document == null) {
				return;
			}
			// compute line and line offset from the document
			int offset = instanceMatch.getStartOffset();
			// Dropped before the document lookups below, which would reject a negative offset.
			if (offset == -1) {
				return;
			}
			int lineNum = document.getLineOfOffset(offset);
			IRegion line = document.getLineInformation(lineNum);
			String lineText = document.get(line.getOffset(), line.getLength());

			int lineOffset = line.getOffset();
			String matchedString = instanceMatch.getText();
			int length = matchedString.length();
			// An escaped name covers one extra leading character (the backslash), so the highlighted length
			// grows by one; the offset below shifts by the same one.
			if (instanceMatch.isEscaped()) {
				length++;
			}

			IFile file = DVTFileUtils.getInstance().getFile(project, parserPath.path);
			if (file == null) {
				return;
			}
			// IDocument lines are 0-based, while the line element is given lineNum + 1.
			LineElement le = new LineElement(file, lineNum + 1, offset, lineText);
			BaseFileMatch fileMatch = new BaseFileMatch(file, offset, length, false, le);

			// fill element
			le.setLabel(RfSearchUtils.getScopeInfo(project, parserPath, le.getLineNumber(), le.getColumn(), false));

			int startWS = 0;
			// If counting fails, the error is logged and startWS stays 0, so the match still goes
			// on with no whitespace correction.
			try {
				startWS = RfReferencesUtils.countStartWS(lineText);

			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			if (startWS == -1) {
				return;
			}
			int matchOffset = offset;
			if (instanceMatch.isEscaped()) {
				matchOffset++;
			}
			// Column of the match inside the line with its leading whitespace left out. Example: a
			// line starting at offset 100 with 4 leading spaces and an escaped match at offset 110
			// gives matchOffset 111 and column 111 - 100 - 4 = 7.
			le.setMatchInfo(matchedString, matchOffset - lineOffset - startWS, false);

			// Only collected here; within this class these reach searchResult through the flush
			// above when a later match carries another parser path.
			matches.add(fileMatch);

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
