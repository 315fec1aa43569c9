package ro.evvono.dvt.logviewer.query;

import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

import ro.evvono.dvt.logviewer.BaseLogViewerJob;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerFile;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeProperty;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerQueryOperator;
import ro.evvono.dvt.logviewer.query.parsing.LogViewerQueryParserUtils;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;

/**
 * Job which searches for an entry matching both <code>query</code> and <code>queryWrapper</code> in sorted results.
 */
public class LogViewerSearchJob extends BaseLogViewerJob {

    /**
     * Name of the log file; it is looked up again in LogFileManager on every use, so a file closed
     * mid-search is simply skipped.
     */
    private final String logFileName;

    private final Query query;

    private final boolean forward;

    /**
     * Line to search from; a negative value means no starting position, so the search covers all
     * entries matching both queries.
     */
    private final long fromLine;

    private final LogViewerQueryWrapper queryWrapper;

    private final LogViewerFinder finder;

    /**
     * Created once per job and always completed exactly once by execute(), with null on invalid
     * input, no match or failure.
     */
    private final CompletableFuture<LogViewerGetSearchMatchResponse> responseFuture;

    public LogViewerSearchJob(Query query, boolean forward, long fromLine, LogViewerQueryWrapper queryWrapper, LogViewerFinder finder, String logFileName) {
        super(LogViewerConst.searchJobName(logFileName));
        this.logFileName = logFileName;
        this.query = query;
        this.fromLine = fromLine;
        this.forward = forward;
        this.queryWrapper = queryWrapper;
        this.finder = finder;
        this.responseFuture = new CompletableFuture<>();
    }

    @Override
    protected void execute() {
        try {
            // A null filter or search query completes the future with null, but the finally block
            // still notifies the log file.
            if (queryWrapper == null || query == null) {
                responseFuture.complete(null);
                return;
            }

            LogViewerGetSearchMatchResponse response = findMatchResponse();
            responseFuture.complete(response);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            responseFuture.complete(null);
        } finally {
            final LogViewerFile logFile = LogFileManager.INSTANCE.getLogFile(logFileName);
            if (logFile != null) {
                logFile.onSearchFinished(this);
            }
            if (isStopRequested()) {
                LogViewerConsole.INSTANCE.logInfo(LogViewerConst.canceledMessage(getName()));
            }
        }
    }

    @Override
    protected Objection createObjection() {
        return Objection.LOG_VIEWER_SEARCH;
    }

    private LogViewerGetSearchMatchResponse findMatchResponse() {
        // check if query is valid
        if (queryWrapper == null || query == null) {
            return null;
        }

        // find first entry after the starting position that still matches the filter
        LogViewerEntry foundEntry = findEntry();
        if (foundEntry == null) {
            return null;
        }

        // find the position of that entry among the entries matching the filter
        Integer firstLineMatch = findMatchPosition(foundEntry, false);
        if (firstLineMatch == null) {
            return null;
        }

        // remember the position in the finder
        finder.setLastLine(firstLineMatch);

        // find the position of that entry among the entries matching both the filter and the search query
        Integer fullMatch = findMatchPosition(foundEntry, true);
        if (fullMatch == null) {
            return null;
        }

        // return both positions
        return new LogViewerGetSearchMatchResponse(firstLineMatch, fullMatch);
    }

    private LogViewerEntry findEntry() {
        if (isStopRequested()) {
            return null;
        }

        // build lucene query that returns entries after the specified line
        Sort sort = queryWrapper.getSort();
        if (!forward) {
            // A backward search walks the same order reversed, so the first hit in the reversed
            // sort is the nearest previous entry.
            sort = LogViewerFinder.reverseSort(sort);
        }

        Query andQuery = buildQueryAfter(sort);
        if (andQuery == null) {
            return null;
        }

        // find first entry in specified direction
        LogViewerEntry foundEntry = finder.findEntry(andQuery, sort);
        if (foundEntry != null) {
            return foundEntry;
        }

        // no entries found in specified direction
        // try finding any entry that matches the search query
        andQuery = buildQueryAfter(null);
        return finder.findEntry(andQuery, sort);
    }

    private Integer findMatchPosition(LogViewerEntry foundEntry, boolean whole) {
        if (isStopRequested() || foundEntry == null) {
            return null;
        }

        BooleanQuery.Builder andBuilder = new BooleanQuery.Builder();
        andBuilder.add(queryWrapper.getQuery(), BooleanClause.Occur.MUST);
        if (whole) {
            andBuilder.add(query, BooleanClause.Occur.MUST);
        }
        addSortClauses(andBuilder, queryWrapper.getSort(), foundEntry, true);
        // Counts matches sorting at or before the entry, the entry included, so one hit gives
        // position 0; e.g. three hits give 2.
        return finder.countHits(andBuilder.build()) - 1;
    }

    private Query buildQueryAfter(Sort sort) {

        // create an AND query of the filter query and the search query
        BooleanQuery.Builder andBuilder = new BooleanQuery.Builder();
        andBuilder.add(queryWrapper.getQuery(), BooleanClause.Occur.MUST);
        andBuilder.add(query, BooleanClause.Occur.MUST);
        // Without a sort or a valid start line there is nothing to order against, so only the two
        // ANDed queries are used.
        if (sort == null || fromLine < 0) {
            return andBuilder.build();
        }

        // find entry at starting position
        LogViewerEntry foundEntry = finder.findEntryByLine(queryWrapper.getQuery(), fromLine);
        if (foundEntry == null) {
            return andBuilder.build();
        }

        // add clauses which represent entry position
        Query stopQuery = LogViewerQueryParserUtils.buildLongQuery("log_line", LogViewerQueryOperator.NOT_EQUAL, Long.toString(fromLine));
        andBuilder.add(stopQuery, BooleanClause.Occur.MUST);
        addSortClauses(andBuilder, sort, foundEntry, false);
        return andBuilder.build();
    }

    private void addSortClauses(BooleanQuery.Builder andBuilder, Sort sort, LogViewerEntry foundEntry, boolean reverse) {
        // validate parameters
        if (andBuilder == null || sort == null || foundEntry == null) {
            return;
        }

        // get log file to determine limitations
        final LogViewerFile logFile = LogFileManager.INSTANCE.getLogFile(logFileName);
        if (logFile == null) {
            return;
        }

        // get attributes and their types
        LinkedHashMap<String, LogViewerAttributeType> attributeTypes = logFile.getAttributeTypes();
        if (attributeTypes == null) {
            return;
        }

        // go through all attributes used to sort the results
        for (SortField field : sort.getSort()) {
            SortField.Type type = field.getType();
            if (type == null) {
                continue;
            }

            // get the actual attribute name by removing _sortable postfix
            String fieldName = field.getField();
            if (fieldName == null) {
                continue;
            }
            // Assumes each sort field name ends with "_sortable"; a shorter name makes substring
            // throw, which execute() logs as an error.
            final String attrName = fieldName.substring(0, fieldName.length() - "_sortable".length());

            // find the value of the entry for that attribute
            String attrValue = foundEntry.getAttribute(attrName);
            if (attrValue == null) {
                continue;
            }

            // based on reverse parameter and origin reverse flag determine the operator
            // enum attributes are compared by their indexed value
            boolean fieldRev = field.getReverse();
            // reverse flips the direction so the clause selects entries before the given entry
            // rather than after it.
            if (reverse) {
                fieldRev = !fieldRev;
            }
            // An ascending field keeps values >= the entry's value and a descending field keeps
            // values <=, in both cases the entries on the sorting side.
            LogViewerQueryOperator operator = fieldRev ? LogViewerQueryOperator.LESS_OR_EQUAL : LogViewerQueryOperator.GREATER_OR_EQUAL;
            LogViewerAttributeType attributeType = attributeTypes.get(attrName);
            if (attributeType != null && attributeType.hasProperty(LogViewerAttributeProperty.IS_ENUM_VALUE)) {
                // Enum attributes are sorted by their indexed form, so the comparison value must
                // be converted first; if it cannot be, that field is skipped.
                attrValue = attributeType.convertToIndexedVersion(attrValue);
                if (attrValue == null) {
                    continue;
                }
            }

            // add a clause based on the sort field type
            switch (type) {
                case INT:
                    andBuilder.add(LogViewerQueryParserUtils.buildIntQuery(attrName, operator, attrValue), BooleanClause.Occur.MUST);
                    break;
                case LONG:
                    andBuilder.add(LogViewerQueryParserUtils.buildLongQuery(attrName, operator, attrValue), BooleanClause.Occur.MUST);
                    break;
                // other sort types add no clause
            }
        }
    }

    public CompletableFuture<LogViewerGetSearchMatchResponse> getResponseFuture() {
        return responseFuture;
    }
}
