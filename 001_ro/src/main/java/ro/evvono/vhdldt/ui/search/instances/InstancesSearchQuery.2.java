/*
 * Turns each instance match reported by the base query into a highlighted file match for the
 * search result view. processMatch relies on inherited state (parserPath, matches, searchResult,
 * project). When a match's parser path differs from the previous one, it flushes the buffered
 * matches, so results are pushed to the view file by file. It then resolves the document and
 * workspace file and builds a LineElement with a 1-based line number, scope info and a highlight
 * column. Matches are dropped silently when the file is unavailable, there is no document, the
 * offset is -1, no workspace file exists or leading whitespace cannot be counted.
 */
package ro.evvono.vhdldt.ui.search.instances;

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

	public InstancesSearchQuery(IRfNamedElement node) {
		super(node);
	}
	
	@Override
	protected AbstractTextSearchResult createSearchResult() {
		return new InstancesSearchResult(this);
	}

	@Override
	public void processMatch(InstanceMatch match,
			DocumentManager documentManager,
			FileSynchedAndAvailableManager fileM) {
		try {
			// flush file matches if is the case
			ParserPath f = match.getParserPath();
			// The flush must happen before parserPath is overwritten, otherwise matches from the
			// previous file would be mixed into the next batch.
			if (!f.equals(parserPath)) {
				RfReferencesUtils.flushMatches(matches, searchResult);
			}
			// The path is recorded even if this match is dropped below, so a later match in the
			// same file will not flush again.
			parserPath = f;

			if (!fileM.isAvailable(f, project)) {
				return;
			}

			IDocument doc = documentManager.getDocumentForPath(f, project);
			if (doc == null) {
				return;
			}

			int offset = match.getOffset();
			if (offset == -1) {
				return;
			}

			// IDocument lines are 0-based, which is why the LineElement gets line + 1.
			int line = doc.getLineOfOffset(offset);
			IRegion lineInformation;
			lineInformation = doc.getLineInformation(line);
			String lineStr = doc.get(lineInformation.getOffset(), lineInformation.getLength());
			int lineOffset = lineInformation.getOffset();

			// extract matched name
			String matchedName = match.getMatchedName();
			int matchedNameLength = matchedName.length();
			// A leading character belongs to the match span, so the match length covers it while
			// the highlight text stays the bare name.
			if (match.hasLeadingCharacter()) {
				matchedNameLength++;
			}
			IFile file = DVTFileUtils.getInstance().getFile(project, f.path);
			if (file == null) {
				return;
			}

			LineElement elem = new LineElement(file, line + 1, offset, lineStr);
			BaseFileMatch fileMatch = new BaseFileMatch(file, offset, matchedNameLength, false, elem);

			elem.setScopeInfo(RfSearchUtils.getScopeInfo(project, f, elem.getLineNumber(), elem.getOffset(), false));

			int wsLen = 0;
			try {
				wsLen = RfReferencesUtils.countStartWS(lineStr);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			// -1 means the indentation could not be measured; without it the highlight column
			// would be wrong, so the match is skipped.
			if (wsLen == -1) {
				return;
			}

			// The highlight column skips the leading character and the line's indentation. For
			// example, offset 105 with a leading character, a line starting at 100 and 4
			// whitespace characters gives 105 + 1 - 100 - 4 = 2.
			int realOffset = match.hasLeadingCharacter() ? offset + 1 : offset;
			elem.setHighlight(matchedName, realOffset - lineOffset - wsLen, false);
			matches.add(fileMatch);
		} catch (BadLocationException e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
	}
}
