/*
 * Turns each reported instance match into a highlighted line entry for the search view.
 * processMatch checks that the file is available and its document loaded, finds the line holding
 * the hit, builds a LineElement and BaseFileMatch, and queues the match in the inherited matches
 * set. Queued matches are flushed into searchResult whenever an incoming match has a different
 * ParserPath, so when callers report matches grouped by file, each file's matches reach the result
 * together.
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
import ro.evvono.edt.base.ui.search.constraints.InstancesSearchResult;

/**
 * Search query for the instances of an element.
 */
public class InstancesSearchQuery extends BaseInstancesSearchQuery {

    public InstancesSearchQuery(IRfNamedElement element) {
        super(element);
    }

    @Override
    protected AbstractTextSearchResult createSearchResult() {
        return new InstancesSearchResult(this);
    }

    /**
     * Each rejected case (unavailable file, no document, offset -1, unresolvable file, whitespace
     * count -1) returns without queueing anything, so that hit is dropped without a message; a
     * BadLocationException from the document is logged instead.
     */
    @Override
    public void processMatch(InstanceMatch aMatch, DocumentManager documentProvider, FileSynchedAndAvailableManager synchedAndAvailableFiles) {
        try {
            ParserPath parserPath = aMatch.getParserPath();
            // The flush happens before this.parserPath is reassigned so the previous file's queued
            // matches go out as one batch; the path is updated even when a later check rejects
            // this match.
            if (!parserPath.equals(this.parserPath)) {
                RfReferencesUtils.flushMatches(matches, searchResult);
            }
            this.parserPath = parserPath;
            if (!synchedAndAvailableFiles.isAvailable(parserPath, project)) {
                return;
            }
            IDocument document = documentProvider.getDocument(parserPath, project);
            if (document == null) {
                return;
            }
            int hitStartOffset = aMatch.getStartOffset();
            if (hitStartOffset == -1) {
                return;
            }
            int lineIndex = document.getLineOfOffset(hitStartOffset);
            IRegion lineInfo = document.getLineInformation(lineIndex);
            String lineText = document.get(lineInfo.getOffset(), lineInfo.getLength());
            int lineOffset = lineInfo.getOffset();
            String matchText = aMatch.getText();
            int matchLength = matchText.length();
            // An escaped match covers one extra character, so its highlighted length grows by one;
            // the column below moves by one to match.
            if (aMatch.isEscaped()) {
                matchLength++;
            }

            IFile file = DVTFileUtils.getInstance().resolveRelativeFile(project, parserPath.path);
            if (file == null) {
                return;
            }
            // Line numbers shown to the user are one-based, while IDocument line indexes start at
            // zero.
            LineElement lineElem = new LineElement(file, lineIndex + 1, hitStartOffset, lineText);
            BaseFileMatch matchE = new BaseFileMatch(file, hitStartOffset, matchLength, false, lineElem);
            lineElem.setLabel(RfSearchUtils.getScopeInfo(project, parserPath, lineElem.getLineNumber(), lineElem.getColumn(), false));

            int countStartWS = 0;
            try {
                countStartWS = RfReferencesUtils.countStartWS(lineText);
            } catch (BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
            }
            // If counting fails, the error is logged and the count stays 0, so the column is
            // measured from the untrimmed line start; only an explicit -1 abandons the match.
            if (countStartWS == -1) {
                return;
            }
            int matchStartOffset = hitStartOffset;
            if (aMatch.isEscaped()) {
                matchStartOffset++; // account for the escaped match start
            }

            // Column within the trimmed line text, e.g. hit at 112, line at 100, 4 leading blanks,
            // escaped: 113 - 100 - 4 = 9.
            int colStartOffset = matchStartOffset - lineOffset - countStartWS;
            lineElem.setMatchInfo(matchText, colStartOffset, false);

            // The match is only queued here; it reaches the search result when a match from
            // another path triggers the next flush.
            this.matches.add(matchE);

        } catch (BadLocationException e1) {
            DVTLogger.INSTANCE.logError(e1);
        }
    }

}
