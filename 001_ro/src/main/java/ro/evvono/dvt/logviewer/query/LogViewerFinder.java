package ro.evvono.dvt.logviewer.query;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;

import ro.evvono.dvt.logviewer.LogFile;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerShutdownException;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

/*
 * Executes queries on the Lucene index of a log file and builds the LogViewerEntry objects of the requested page. The
 * class keeps track of the current query and the last committed page, so that a repeated request for the same page
 * does not search again.
 * <p>
 * The finder works in two modes: static and tailing. In static mode the SearcherManager is opened on the IndexWriter
 * of the log file, while in tailing mode it is opened on the index directory.
 */
public class LogViewerFinder {
  /** Maximum number of entries returned by {@link #getAllEntries()} */
  private static final int MAX_ENTRY_COUNT = 10000;

  /** The log file whose index is searched */
  private final LogFile logFile;

  private Directory directory;
  private IndexWriter indexWriter;
  private SearcherManager searcherManager;

  /** The entry structures of the log file, used when building the entries */
  private List<LogViewerEntryStructure> entryStructures;

  /** True in tailing mode, when the SearcherManager is opened on the index directory */
  private boolean tailing;

  /** Number of documents matching the current query; computed in tailing mode */
  private int hitCount = -1;

  /** The last committed page; requesting it again is served from {@link #committedDocs} */
  private int lastPosition = -1;

  /** Documents of the last committed page */
  private ScoreDoc[] committedDocs;
  /** Documents of the last fetched page */
  private ScoreDoc[] fetchedDocs;

  private LogViewerQueryWrapper currentWrapper;

  // Last line and its document, used as a starting point for searches near the end of the results
  private int lastLine = -1;
  private ScoreDoc lastDoc;

  /** Guards the creation, closing and use of {@link #searcherManager} */
  private final Object lock = new Object();

  /**
   * Create the Finder for the given LogFile.
   *
   * @param logFile
   *          the log file to be handled by this class.
   */
  public LogViewerFinder(LogFile logFile) {
    this.logFile = logFile;
  }

  /* ---------------------------------
   * METHODS DEALING WITH CONFIGURATION
   * --------------------------------- */

  /**
   * Sets the tailing flag. When switching into tailing mode, the existing {@link SearcherManager} is closed and a new
   * one is created on the index directory.
   *
   * @param tailing
   *          the value to set for tailing flag (true or false)
   *
   */
  public void setTailing(boolean tailing) {
    try {
      if (this.tailing == tailing) {
        return;
      }

      this.tailing = tailing;

      if (!this.tailing) {
        return;
      }

      // Be sure that everything is ready for creating the SearcherManager
      openResources();

      synchronized (lock) {
        if (searcherManager != null) {
          searcherManager.close();
        }

        if (directory == null) {
          // The index is not available
          searcherManager = null;
          return;
        }

        searcherManager = new SearcherManager(directory, null);
      }
    } catch (LogViewerShutdownException e) {
      // shutdown in progress, nothing to do
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Should be called when current result should not be tracked any more.
   */
  public void reset() {
    hitCount = -1;
    lastPosition = -1;
    currentWrapper = null;
    committedDocs = null;
    fetchedDocs = null;
  }

  /*
   * -----------------------------------------------
   * MAIN METHOD DEALING WITH FINDING A LOG ENTRY
   * -----------------------------------------------
   */

  /**
   * Fetches the document found at the 1st position by a query.
   *
   * @param queryWrapper
   *          query wrapper describes what the returned document should match
   */
  public Document findFirstDocument(LogViewerQueryWrapper queryWrapper) throws IOException {
    Query query = queryWrapper.getQuery();
    if (query == null) {
      // In this case, we need all documents
      query = new MatchAllDocsQuery();
    }

    IndexSearcher searcher = acquireSearcher();
    if (searcher == null) {
      return null;
    }

    TopDocs topdocs = searcher.search(query, 1);
    if (topdocs == null) {
      return null;
    }

    ScoreDoc[] scoreDocs = topdocs.scoreDocs;
    if (scoreDocs == null || scoreDocs.length == 0) {
      return null;
    }

    StoredFields storedFields = searcher.storedFields();
    if (storedFields == null) {
      return null;
    }

    return storedFields.document(scoreDocs[0].doc);
  }

  /**
   * Fetches the document {@link LogViewerEntry} list found by a query. Returns result for the selected page-position
   * (i.e. line) where the user scrolled to.
   *
   * @param wrapper
   *          the query with allowed fields and sort , watched by Finder
   * @param position
   *          the selected line (page) where the user scrolled
   * @param stopRequested
   *          callback allowing the calling job to know when the job is no longer needed
   */
  public synchronized List<LogViewerEntry> getEntries(LogViewerQueryWrapper wrapper, int position, BooleanSupplier stopRequested) throws IOException {
    // A negative position or a stopped job yields an empty list without touching the index.
    if (position < 0 || stopRequested != null && stopRequested.getAsBoolean()) {
      // finder is stopped or job is dead
      return Collections.emptyList();
    }

    // A different query invalidates the cached page, the hit count and the last-line cursor.
    // Equality compares name and query only.
    if (!Objects.equals(wrapper, currentWrapper)) {
      reset();
      clearCursor();
    }

    // Fetch from cache
    if (position == lastPosition) {
      return toEntries(committedDocs, wrapper.getFields());
    }

    Query query = wrapper.getQuery();
    if (query == null) {
      query = new MatchAllDocsQuery();
    }
    Sort sort = wrapper.getSort();
    if (sort == null) {
      sort = LogViewerConst.logLineSort;
    }

    IndexSearcher searcher = acquireSearcher();
    if (searcher == null) {
      return Collections.emptyList();
    }

    currentWrapper = wrapper;
    // Counting is done once per query, or again after reset. A count of 0 is recomputed on every
    // call.
    if (tailing && hitCount <= 0) {
      hitCount = countHits(wrapper.getQuery());
    }

    /*
     * The position from where to start the query. A doc of null means the first result.
     */
    ScoreDoc doc = null;

    // The page from which the fetching starts
    int anchor = -1;
    int sortReversed = 0;
    int n = position;
    int pageSize = 100;

    int fromCache = Math.abs(lastPosition - position);
    // Index of the last page holding a hit, with 100 hits per page; for example 250 hits give page
    // 2, and zero or one hit gives page 0.
    int fromHit = Math.max((hitCount - 1) / 100, 0);
    int fromHit2 = Math.abs(fromHit - position);
    // In tailing mode no page exists after the last page of hits.
    if (tailing && position > fromHit) {
      // The page is beyond the last matching document
      return Collections.emptyList();
    }
    int fromLast = getLastPage();
    int fromLast2 = Math.abs(fromLast - position);

    // Number of pages to go through from the closest known starting point
    int from = Math.min(n, Math.min(fromCache, Math.min(fromHit2, fromLast2)));
    if (from == n) {
      // start from the first result
      anchor = 0;
    } else if (from == fromCache && committedDocs != null && committedDocs.length > 0) {
      // start from the committed page
      anchor = lastPosition;

      if (position > lastPosition) {
        doc = committedDocs[committedDocs.length - 1];
      } else {
        doc = committedDocs[0];
      }
    } else if (tailing && from == fromHit2) {
      // start from the end of the results; the last page holds only the remaining hits
      anchor = fromHit + 1;
      // Number of hits on the last page; for example 250 hits with fromHit 2 give a page of 50
      // documents.
      pageSize = hitCount - fromHit * 100;
    } else if (tailing && from == fromLast2) {
      // start from the document of the last line
      anchor = fromLast;
      doc = findAnchorDoc(position, query, sort, searcher);
      if (position == fromLast) {
        // The requested page is the one holding the anchor document
        List<ScoreDoc> list = new LinkedList<>();
        list.add(doc);
        ScoreDoc[] array = collectDocs(doc, 1, query, sort, searcher, pageSize - 1, stopRequested);
        if (array != null) {
          list.addAll(List.of(array));
        }
        // The array is sized to a full page, so when fewer documents were found the tail stays
        // null; toEntries skips those null slots.
        fetchedDocs = list.toArray(new ScoreDoc[100]);
        commitPosition(position);
        return toEntries(fetchedDocs, wrapper.getFields());
      }
    }

    // Pages before the starting point are fetched backwards, with the reversed sort
    if (anchor > position) {
      sortReversed = 1;
      sort = reverseSort(sort);
    }

    // Without a starting document the search begins with the first result, so one more page is fetched
    if (doc == null) {
      // searchAfter with a null document starts before the first result, so reaching page n takes
      // n + 1 searches; for example page 0 needs one search.
      from++;
    }

    fetchedDocs = collectDocs(doc, from, query, sort, searcher, pageSize, stopRequested);

    if (sortReversed != 0 && fetchedDocs != null) {
      Collections.reverse(Arrays.asList(fetchedDocs));
    }

    List<LogViewerEntry> ret = toEntries(fetchedDocs, wrapper.getFields());
    // A page is committed here only in tailing mode; otherwise the finder job commits it once the
    // page is complete.
    if (tailing && ret != null && !ret.isEmpty()) {
      // Commit the position only if it has been selected successfully.
      commitPosition(position);
    }

    return ret;
  }

  /**
   * Page that holds lastLine, with 100 lines per page; for example line 250 is on page 2.
   */
  private int getLastPage() {
    return lastLine / 100;
  }

  /**
   * Walks from lastDoc to the boundary of the page holding lastLine. If the requested page is at
   * or before that page, it walks backwards to the page start; otherwise it walks forward to the
   * page end. Returns null when no last line is known or the walk finds nothing.
   */
  private ScoreDoc findAnchorDoc(int position, Query query, Sort sort, IndexSearcher searcher) {
    try {
      if (lastLine <= 0) {
        // No last line is known yet
        return null;
      }

      if (query == null || sort == null || searcher == null) {
        return null;
      }

      int lastPage = getLastPage();

      int n;
      if (position <= lastPage) {
        // Steps back to the first line of the page; for example lastLine 250 gives 50.
        n = lastLine - lastPage * 100;
        sort = reverseSort(sort);
      } else {
        // Steps forward to the last line of the page; for example lastLine 250 gives 49.
        n = (lastPage + 1) * 100 - lastLine - 1;
      }
      if (n <= 0) {
        return lastDoc;
      }

      TopDocs topdocs = searcher.searchAfter(lastDoc, query, n, sort);
      if (topdocs == null) {
        return null;
      }

      ScoreDoc[] scoreDocs = topdocs.scoreDocs;
      if (scoreDocs == null || scoreDocs.length == 0) {
        return null;
      }

      return scoreDocs[scoreDocs.length - 1];
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }

  /**
   * Builds a sort with every field's direction flipped, keeping the field name and type. Any other
   * SortField settings are not carried over.
   */
  protected static Sort reverseSort(Sort sort) {
    if (sort == null) {
      return null;
    }
    SortField[] sortFields = sort.getSort();
    SortField[] reverse = new SortField[sortFields.length];

    for (int i = 0; i < sortFields.length; i++) {
      SortField sf = sortFields[i];
      reverse[i] = new SortField(sf.getField(), sf.getType(), !sf.getReverse());
    }

    return new Sort(reverse);
  }

  /**
   * Opens the index directory, the IndexWriter and the entry structures of the log file, if not opened yet. In static
   * mode, also creates the SearcherManager on the IndexWriter.
   *
   * @throws LogViewerShutdownException
   */
  private void openResources() throws LogViewerShutdownException {
    try {
      if (directory != null) {
        // Already opened
        return;
      }

      directory = logFile.getIndexDirectory();
      if (directory == null) {
        // Reopening the index must wait for earlier shutdown jobs of the same file to finish.
        LogFileManager.INSTANCE.awaitPrevShutdownJobs(logFile);
        logFile.openIndex();
        directory = logFile.getIndexDirectory();
      }
      indexWriter = logFile.getIndexWriter();
      entryStructures = logFile.getEntryStructures();

      if (tailing) {
        return;
      }

      synchronized (lock) {
        searcherManager = new SearcherManager(indexWriter, null);
      }
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
      if (!logFile.isIndexInProject()) {
        LogViewerConsole.INSTANCE.logError("Error while initializing the Log Viewer!");
      }
    }
  }

  /** Stores the current position into the LogFinder. This allows a fast repeated search. */
  protected void commitPosition(int position) {
    lastPosition = position;
    committedDocs = fetchedDocs;
  }

  /**
   * Executes a query for a certain number of pages, starting from a certain document, and returns the documents of
   * the last page.
   *
   * @param firstDoc
   *          starting document
   * @param n
   *          number of pages
   * @param query
   *          the {@link Query} to search for
   * @param sort
   *          sort order to be applied
   * @param searcher
   *          {@link IndexSearcher} object to be used for search
   * @param lastPageSize
   *          number of documents fetched by the first search; the following searches fetch 100 documents
   */
  private ScoreDoc[] collectDocs(ScoreDoc firstDoc, int n, Query query, Sort sort, IndexSearcher searcher, int lastPageSize, BooleanSupplier stopRequested)
      throws IOException {
    long time = System.currentTimeMillis();

    ScoreDoc doc = firstDoc;
    for (int i = 1; i <= n; i++) {

      /*
       * Check the stopRequested() method only at time intervals defined by pollIntervalMillis
       */
      if (System.currentTimeMillis() - time >= LogViewerConst.pollIntervalMillis) {
        if (stopRequested != null && stopRequested.getAsBoolean()) {
          return null;
        }
        time = System.currentTimeMillis();
      }

      TopDocs topDocs = searcher.searchAfter(doc, query, i == 1 ? lastPageSize : 100, sort);
      if (topDocs == null) {
        return null;
      }

      ScoreDoc[] scoreDocs = topDocs.scoreDocs;
      if (scoreDocs == null || scoreDocs.length == 0) {
        return null;
      }

      if (i == n) {
        return scoreDocs;
      }
      doc = scoreDocs[scoreDocs.length - 1];
    }
    return null;
  }

  /**
   * Creates LogViewerEntry objects from Lucene documents.
   *
   * @param scoreDocs
   *          the documents to process
   * @param requestedFields
   *          fields to be computed for the entries
   */
  private List<LogViewerEntry> toEntries(ScoreDoc[] scoreDocs, Set<String> requestedFields) {
    // Documents are read through a newly acquired searcher, so a refresh in between can make the
    // doc ids point at other documents.
    try {
      if (scoreDocs == null) {
        return Collections.emptyList();
      }

      IndexSearcher searcher = acquireSearcher();
      if (searcher == null) {
        return Collections.emptyList();
      }

      StoredFields storedFields = searcher.storedFields();

      List<LogViewerEntry> entries = new ArrayList<>(scoreDocs.length);
      for (ScoreDoc scoreDoc : scoreDocs) {
        if (scoreDoc == null) {
          continue;
        }

        Document document = storedFields.document(scoreDoc.doc);
        entries.add(new LogViewerEntry(document, entryStructures, requestedFields, logFile));
      }

      return entries;
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return Collections.emptyList();
  }

  public int countHits(Query query) {
    try {
      if (query == null) {
        query = new MatchAllDocsQuery();
      }

      IndexSearcher searcher = acquireSearcher();
      if (searcher == null) {
        return 0;
      }

      return searcher.count(query);
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return 0;
  }

  protected LogViewerEntry findEntryByLine(Query query, long line) {
    try {
      if (query == null || line < 0) {
        return null;
      }

      // Restricts the caller's query to the single document whose log_line field equals line.
      Query lineQuery = LongPoint.newExactQuery("log_line", line);
      BooleanQuery.Builder builder = new BooleanQuery.Builder();
      builder.add(query, BooleanClause.Occur.FILTER);
      builder.add(lineQuery, BooleanClause.Occur.FILTER);
      query = builder.build();

      IndexSearcher searcher = acquireSearcher();
      if (searcher == null) {
        return null;
      }

      TopDocs topDocs = searcher.search(query, 1);
      if (topDocs == null) {
        return null;
      }

      ScoreDoc[] scoreDocs = topDocs.scoreDocs;
      if (scoreDocs == null || scoreDocs.length == 0) {
        return null;
      }

      ScoreDoc doc = scoreDocs[0];
      if (doc == null) {
        return null;
      }

      Document document = searcher.storedFields().document(doc.doc);
      if (document == null) {
        return null;
      }

      return new LogViewerEntry(document, entryStructures, null);
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }

  /*
   * -------------------------------------------------
   * METHODS DEALING WITH PARSING AND KEEPING THE INFO
   * -------------------------------------------------
   */

  protected LogViewerEntry findEntry(Query query, Sort sort) {
    try {
      if (query == null || sort == null) {
        return null;
      }

      IndexSearcher searcher = acquireSearcher();
      if (searcher == null) {
        return null;
      }

      TopFieldDocs topFieldDocs = searcher.search(query, 1, sort);
      if (topFieldDocs == null) {
        return null;
      }

      ScoreDoc[] scoreDocs = topFieldDocs.scoreDocs;
      if (scoreDocs == null || scoreDocs.length == 0) {
        return null;
      }

      // The found document is kept as lastDoc, which findAnchorDoc uses as its starting point.
      lastDoc = scoreDocs[0];
      if (lastDoc == null) {
        return null;
      }

      Document document = searcher.storedFields().document(lastDoc.doc);
      if (document == null) {
        return null;
      }

      return new LogViewerEntry(document, entryStructures, null);
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }

  /**
   * Finds the entry matching the query that comes last in the given sort order.
   */
  public LogViewerEntry findLastEntry(Query query, Sort sort) {
    return findEntry(query, reverseSort(sort));
  }

  /** Sets the last line, used together with the last found document as a starting point near the end. */
  protected void setLastLine(int lastLine) {
    this.lastLine = lastLine;
  }

  /**
   * Forgets the last line and the last found document.
   */
  public void clearCursor() {
    lastLine = -1;
    lastDoc = null;
  }

  /**
   * Clears the tracked search data when it refers to the first page or to a last line within the first page.
   */
  public void releaseIfStale() {
    // Only a committed first page is dropped; a last line up to 100 is treated as being inside the
    // first page.
    if (lastPosition == 0) {
      reset();
    }

    if (lastLine <= 100) {
      clearCursor();
    }
  }

  /**
   * Returns null during shutdown. If the manager was closed, it is re-created on the directory
   * through tailing mode before acquiring a searcher.
   */
  private IndexSearcher acquireSearcher() throws IOException {
    try {
      // The searcher manager may be re-created while switching to tailing mode
      synchronized (lock) {
        try {
          openResources();
          searcherManager.maybeRefresh();
        } catch (AlreadyClosedException ace) {
          // The searcher manager was closed, create a new one
          setTailing(true);
        }
        return searcherManager.acquire();
      }
    } catch (LogViewerShutdownException e) {
      // The job is no longer needed
      return null;
    }
  }

  /** Frees as much memory as possible. Used when the object is not needed any more. */
  public void close() {
    try {
      directory = null;
      indexWriter = null;
      entryStructures = null;
      tailing = false;

      hitCount = -1;

      synchronized (lock) {
        if (searcherManager != null) {
          searcherManager.close();
        }
      }
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      // The field is cleared even when closing fails, so the next acquire goes through
      // openResources.
      searcherManager = null;
    }
  }

  public List<LogViewerEntry> getRange(Query query, Sort sort, int start, int length, int hitCount) throws IOException {
    if (start < 0 || length <= 0 || hitCount <= 0 || start >= hitCount) {
      return Collections.emptyList();
    }

    if (query == null || sort == null) {
      return Collections.emptyList();
    }

    int left = start;
    int right = Math.min(hitCount - start, length);
    Sort reverseSort = null;

    // Compares the number of hits after the range with the number before it, and skips from the
    // nearer end. For example, with 1000 hits, start 950 and length 20, there are 30 hits after
    // the range and 950 before it, so 30 are skipped backwards.
    if (hitCount - (left + right - 1) - 1 < left) {
      // The range is closer to the end: skip the documents from the end, with the reversed sort
      reverseSort = reverseSort(sort);
      sort = reverseSort;
      int tmp = hitCount - (left + right - 1) - 1;
      left = tmp;
    }

    ScoreDoc previous = null;
    IndexSearcher searcher = acquireSearcher();
    if (searcher == null) {
      return Collections.emptyList();
    }
    // Documents before the range are skipped in chunks of at most 100 with searchAfter.
    while (left > 0) {
      int semilengthPrior = Math.min(left, 100);

      TopDocs topDocs1 = searcher.searchAfter(previous, query, semilengthPrior, sort);
      if (topDocs1 == null) {
        return Collections.emptyList();
      }

      ScoreDoc[] scoreDocs1 = topDocs1.scoreDocs;
      if (scoreDocs1 == null || scoreDocs1.length <= 0) {
        return Collections.emptyList();
      }

      previous = scoreDocs1[scoreDocs1.length - 1];
      left -= semilengthPrior;
    }

    TopDocs topDocs = searcher.searchAfter(previous, query, right, sort);
    if (topDocs == null) {
      return Collections.emptyList();
    }

    ScoreDoc[] scoreDocs = topDocs.scoreDocs;
    if (scoreDocs == null || scoreDocs.length <= 0) {
      return Collections.emptyList();
    }

    List<LogViewerEntry> ret = toEntries(scoreDocs, null);
    if (ret == null || ret.isEmpty()) {
      return Collections.emptyList();
    }

    if (reverseSort != null) {
      Collections.reverse(ret);
    }

    return ret;
  }

  /**
   * Returns up to {@link #MAX_ENTRY_COUNT} entries of the log file, in the log line order. Only available in test mode;
   * otherwise returns null.
   */
  public List<LogViewerEntry> getAllEntries() throws IOException {
    if (!TestHelper.isTestMode()) {
      return null;
    }

    final int fromInclusive = 0;
    final int size = MAX_ENTRY_COUNT;
    // With Integer.MAX_VALUE as the hit count, the range always runs forwards from the first
    // document.
    int hitCount = Integer.MAX_VALUE;
    final Query query = new MatchAllDocsQuery();
    final Sort defaultSort = LogViewerConst.logLineSort;

    return getRange(query, defaultSort, fromInclusive, size, hitCount);
  }
}
