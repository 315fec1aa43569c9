/*
 * Runs workspace text and reference searches for the VLOG, VHDL and E language kinds and reports
 * the matches to the language client, either in batches while the search runs or as one list.
 * search() starts a single polling daemon thread and passes it the parameters through
 * activeSearchParams. The thread calls performSearch, which builds a language-specific query
 * provider and page input, runs the query under an LSProgressMonitor, and forwards each batch of
 * matches through sendIncrementalMatches. A match is dropped if it is flagged as filtered, if the
 * GUI search filters reject it, or if a preference-gated language predicate fires.
 * activeSearchProgressMonitor is shared by the search thread, cancelActiveSearch and endSearch;
 * bulkSearch instead runs synchronously and returns its entries.
 */
package ro.evvono.dvt.ls.search;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.lsp4j.Position;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.FilterUpdateEvent;
import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;
import org.eclipse.search.ui.text.RemoveAllEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.search.IncrementalSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchEndParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchInput;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchLimit;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchPatternValidationInfo;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchResponseEntry;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchResponseType;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTSearchGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.search.BaseSearchQueryProvider;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.PatternConstructor;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.TextSearchPageInput;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.edt.base.ui.search.ReferenceSearchPageInput;
import ro.evvono.edt.base.ui.search.RfSearchQueryElement;
import ro.evvono.edt.base.ui.search.SearchQueryProvider;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.search.text.SearchMatchKindLineElement;

/**
 * Handles the search requests of the language client: runs the searches, applies the GUI filters, sends the results
 * to the client and prints them to the LS console.
 */
public enum LSSearchManager {
  /**
   * Single instance; the fields below are shared by every caller and by the search thread.
   */
  INSTANCE;
  
  /**
   * Set to true when the search thread is started; the polling loop runs for as long as it stays
   * true, and this class only ever sets it to true.
   */
  private final AtomicBoolean searchIsRunning = new AtomicBoolean(false);
  /**
   * Holds the next search to run. search() writes it and the thread takes it and resets it to
   * null, so if two searches are posted before the next poll, only the later one runs.
   */
  private AtomicReference<SearchParams> activeSearchParams = new AtomicReference<>();
  /**
   * Monitor of the search that is running, or null when none is. cancelActiveSearch and endSearch
   * test it, and endSearch clears it.
   */
  private final AtomicReference<LSProgressMonitor> activeSearchProgressMonitor = new AtomicReference<>();
  
  /**
   * Cap on the number of distinct visible lines in an incremental search; reaching it stops
   * sending and ends the search early.
   */
  private static final int MAX_RESULTS = 10000;
  /**
   * The two placeholders are filled with the pattern and the description taken from the
   * PatternSyntaxException.
   */
  private static final String INVALID_REGEX_MESSAGE = "Invalid regular expression: %s: %s";
  
  /**
   * Each predicate returns true when a line element should be hidden. This one hides potential
   * matches (isFlagged, logged as isPotential) only while the preference is on.
   */
  private static final Predicate<LineElement> IGNORE_POTENTIAL_FILTER = el -> {
    if (LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.references.ignorePotentialMatches") && el.isFlagged()) {
      return true;
    }
    return false;
  };
  
  /**
   * Each predicate checks its preference first and returns false when it is off, so with every
   * preference off no line is hidden. isFilteredMatch stops at the first predicate that returns
   * true.
   */
  private static final List<Predicate<LineElement>> VLOG_FILTERS = Arrays.asList(
      IGNORE_POTENTIAL_FILTER,
      el -> {
        if (!LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.references.hideReferencesToOverriddenFunction")) {
          return false;
        }
        // Only SearchMatchKindLineElement carries the overridden flag, so other element types are
        // never hidden by this rule.
        if (!(el instanceof SearchMatchKindLineElement)) {
          return false;
        }
        return ((SearchMatchKindLineElement) el).isOverridden();
      },
      el -> {
        if (!LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.references.hideUnelaboratedDesignReferences")) {
          return false;
        }
        return el.isMarked();
      },
      el -> {
        if (!LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.references.hideTypeIncompatibleSpecializations")) {
          return false;
        }
        if (!(el instanceof SearchMatchKindLineElement)) {
          return false;
        }
        return ((SearchMatchKindLineElement) el).isReferenced();
      },
      el -> {
        if (!LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.references.hideReferencesOutsideInstancePath")) {
          return false;
        }
        return el.isHidden();
      }
  );
  /**
   * VHDL and E line elements can be hidden only by the potential-match rule.
   */
  private static final List<Predicate<LineElement>> VHDL_FILTERS = Arrays.asList(IGNORE_POTENTIAL_FILTER);
  private static final List<Predicate<LineElement>> E_FILTERS = Arrays.asList(IGNORE_POTENTIAL_FILTER);
  
  /**
   * A kind missing from this map gets no language predicates, and isFilteredMatch then relies only
   * on the match flag and the GUI filters.
   */
  private static final Map<LanguageKind, List<Predicate<LineElement>>> FILTERS_BY_LANGUAGE = new ImmutableMap.Builder<LanguageKind, List<Predicate<LineElement>>>()
      .put(LanguageKind.VLOG, VLOG_FILTERS)
      .put(LanguageKind.VHDL, VHDL_FILTERS)
      .put(LanguageKind.E, E_FILTERS)
      .build();

  // Element kind codes expected by the Verilog search query provider
  private int toVlogElementCode(String word) {
    // Unknown words give -1, which is passed to the provider unchanged; for example "task" is only
    // known here, so a VHDL task search gets -1.
    switch (word) {
      case "function": return 1;
      case "task": return 5;
      case "field": return 2;
      case "word": return 6;
      default: return -1;
    }
  }
  // Element kind codes expected by the VHDL search query provider
  private int toVhdlElementCode(String word) {
    switch (word) {
      case "function": return 1;
      case "word": return 8;
      default: return -1;
    }
  }
  // Element kind codes expected by the e search query provider
  private int toEElementCode(String word) {
    switch (word) {
      case "function": return 1;
      case "field": return 2;
      case "word": return 9;
      default: return -1;
    }
  }
  /**
   * Any kind other than the three listed gives -1.
   */
  private int toElementCode(LanguageKind kind, String word) {
    switch (kind) {
      case VLOG: return toVlogElementCode(word);
      case VHDL: return toVhdlElementCode(word);
      case E: return toEElementCode(word);
    }
    return -1;
  }

  /**
   * The limit code comes from toSearchLimitCode. An unsupported kind returns null, which makes
   * performSearch and bulkSearch return null without running anything.
   */
  private BaseSearchQueryProvider createQueryProvider(int limit, LanguageKind kind, String word, boolean includeDeclarations) {
    switch (kind) {
      case VLOG:
        return new ro.evvono.vlogdt.ui.search.SearchQueryProvider(limit, toElementCode(kind, word), includeDeclarations, true, false, false,  RWSearchTypeEnum.USAGES);
      case VHDL:
        return new ro.evvono.vhdldt.ui.search.SearchQueryProvider(limit, toElementCode(kind, word), includeDeclarations, true, RWSearchTypeEnum.USAGES);
      case E:
        return new SearchQueryProvider(EPluginConfig.getInstance(), limit, toElementCode(kind, word), includeDeclarations, true, RWSearchTypeEnum.USAGES);
    }
    return null;
  }
  
  /**
   * Both branches search the whole workspace, restricted to the file patterns of the language.
   */
  private TextSearchPageInput createPageInput(LanguageKind kind, int limit, String word, SearchInput input) {
    String[] searchFilePatterns = getSearchFilePatterns(kind);
    // 1 is the limit code of a references search
    if (limit == 1) {
      return createReferencePageInput(kind, word, input, searchFilePatterns);
    } else {
      return new TextSearchPageInput(input.getSearchText(), input.isCaseSensitive(), input.isRegex(), input.isWholeWord(), FileTextSearchScope.newWorkspaceScope(searchFilePatterns, false));
    }
  }

  /**
   * Each language wraps the element code and the search text in its own query element. Only VLOG
   * also passes the element's enclosing scope.
   */
  private TextSearchPageInput createReferencePageInput(LanguageKind kind, String word, SearchInput input, String[] searchFilePatterns) {
    FileTextSearchScope scope = FileTextSearchScope.newWorkspaceScope(searchFilePatterns, false);
    switch (kind) {
      case VLOG:
        RfNamedElement searchedElement = new ro.evvono.vlogdt.ui.search.RfSearchQueryElement(toElementCode(kind, word), input.getSearchText());
        return new ro.evvono.vlogdt.ui.search.ReferenceSearchPageInput(searchedElement, searchedElement.getEnclosingScope(), null, input.isCaseSensitive(), input.isRegex(), input.isWholeWord(), scope);
      case VHDL:
        ro.evvono.vhdldt.ui.search.RfSearchQueryElement element = new ro.evvono.vhdldt.ui.search.RfSearchQueryElement(toElementCode(kind, word), input.getSearchText());
        return new ro.evvono.vhdldt.ui.search.ReferenceSearchPageInput(element, input.isCaseSensitive(), input.isRegex(), input.isWholeWord(), scope, null, -1, null);
      case E:
        RfSearchQueryElement rfSearchQueryElement = new RfSearchQueryElement(toElementCode(kind, word), input.getSearchText());
        return new ReferenceSearchPageInput(rfSearchQueryElement, input.isCaseSensitive(), input.isRegex(), input.isWholeWord(), scope);
    }
    return null;
  }

  /**
   * Patterns are resolved in this order: a kind without SOURCE_ID gives an empty array; an
   * accessible project with a non-empty extension set gives those extensions; otherwise the
   * language's SOURCE_ID pattern is expanded.
   */
  private String[] getSearchFilePatterns(LanguageKind kind) {
    IProject project = LSManager.INSTANCE.getIProject();
    String sourceId = kind.SOURCE_ID;
    if (sourceId == null) {
      return new String[] {};
    }
    
    // A null or closed project skips the project extensions and goes straight to the language
    // patterns.
    if (project != null && project.isAccessible()) {
      Set<String> filePatternList = BaseReferencesInWorkspaceAction.collectFileExtensions(project);
      if (filePatternList != null && !filePatternList.isEmpty()) {
        return filePatternList.toArray(new String[filePatternList.size()]);
      }
      // if the file patterns preference is empty, then fall back to the language's source patterns
    }

    return DVTFileUtils.getInstance().expandPattern(sourceId, true);
  }

  /**
   * Three checks run in order and the first hit wins: the match's own filtered flag, then the GUI
   * filter of the SEARCH view applied to the file path and line text, then the language
   * predicates.
   */
  private boolean isFilteredMatch(BaseFileMatch fileMatch, IProject project, LanguageKind kind) {
    if (fileMatch.isFiltered()) {
      return true;
    }
  
    // Any GUI filter result other than NOT_FILTERED counts as filtered.
    if (DVTSearchGUIFilterMatcher.getFilterResult(ViewSet.ViewName.SEARCH, fileMatch.getFile().getPath(),
        fileMatch.getLineElement().getContents(), project) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
      return true;
    }

    List<Predicate<LineElement>> languageFilters = FILTERS_BY_LANGUAGE.get(kind);
    if (languageFilters == null) {
      return false;
    }
    for (Predicate<LineElement> filter : languageFilters) {
      if (filter.test(fileMatch.getLineElement())) {
        return true;
      }
    }
    return false;
  }
  /**
   * Logs each unique unfiltered match line, then the number of files and the total. isSilent
   * suppresses only the per-match lines, never the summaries.
   */
  private void logSearchResult(ISearchResult searchResult, LanguageKind kind, boolean isSilent) {
    IProject project = LSManager.INSTANCE.getIProject();
  
    int totalNumberOfMatches = 0;
    Set<LineElement> seenElements = new HashSet<>();
    Set<String> fileElements = new TreeSet<>();
    Map<String, Integer> fileMatchCount = new TreeMap<>();
    if (searchResult instanceof BaseFileSearchResult) {
      BaseFileSearchResult baseFileSearchResult = (BaseFileSearchResult) searchResult;
      for (Object object : baseFileSearchResult.getElements()) {
        for (Match match : baseFileSearchResult.getMatches(object)) {
          if (match instanceof BaseFileMatch) {
            BaseFileMatch fileMatch = (BaseFileMatch) match;
            LineElement lineElement = fileMatch.getLineElement();
            // Several matches on one line count once, and only the first match's offset is logged.
            // A line is marked as seen before it is filtered, so a filtered line is not checked
            // again.
            if (seenElements.contains(lineElement)) {
              continue;
            }
            seenElements.add(lineElement);
            
            if (isFilteredMatch(fileMatch, project, kind)) {
              continue;
            }
            int lineNumber = lineElement.getLineNumber();
            String path = fileMatch.getFile().getPath();
            // The column is derived from the match offset in the document, not from the line
            // element's index.
            Position p = LSUtils.INSTANCE.convertOffsetToPosition(LSDocumentManager.INSTANCE.getDocument(path), fileMatch.getOffset());
            fileElements.add(path);
            if (!fileMatchCount.containsKey(path)) {
              fileMatchCount.put(path, 1);
            } else {
              fileMatchCount.put(path, fileMatchCount.get(path) + 1);
            }
            totalNumberOfMatches++;
            
            if (!isSilent) {
              DVTLogger.INSTANCE.logInfo(String.format("[SEARCH] Match in file %s:%d:%d (isPotential: %s)", path, lineNumber, p.getCharacter(), lineElement.isFlagged()));
            }
          }
        }
      }
      
      // The file count is logged only for a BaseFileSearchResult; other result types log just a
      // total of 0.
      DVTLogger.INSTANCE.logInfo(String.format("[SEARCH] Number of unique files which contain hits: %d", fileElements.size()));
    }
    DVTLogger.INSTANCE.logInfo("[SEARCH] Found " + totalNumberOfMatches + " matches.");
  }
  
  /**
   * Turns one batch of matches into ADDED, UPDATED or REMOVED entries, and returns false once the
   * cap is reached. seenElements holds the lines the client currently shows: a new unfiltered line
   * is ADDED, a known line that is still unfiltered is UPDATED, and a known line that is now
   * filtered is REMOVED. A new filtered line is also sent, as REMOVED.
   */
  private boolean sendIncrementalMatches(Match[] matches, Set<LineElement> seenElements, LanguageKind kind) {
    // Already at the cap: nothing is sent for this batch.
    if (seenElements.size() >= MAX_RESULTS) {
      return false;
    }
    
    IProject project = LSManager.INSTANCE.getIProject();
    List<SearchResponseEntry> responseEntries = new ArrayList<>();
    for (Match match : matches) {
      if (match instanceof BaseFileMatch) {
        BaseFileMatch fileMatch = (BaseFileMatch) match;
        LineElement lineElement = fileMatch.getLineElement();
        
        String path = fileMatch.getFile().getPath();
        int line = lineElement.getLineNumber();
        // Every entry starts as REMOVED and is switched below only if the line passes the filters.
        SearchResponseEntry entry = new SearchResponseEntry(
            path,
            line,
            LSUtils.INSTANCE.convertOffsetToPosition(LSDocumentManager.INSTANCE.getDocument(path), fileMatch.getOffset()).getCharacter(),
            fileMatch.getLength(),
            lineElement.getRWKind(),
            lineElement.isFlagged(),
            SearchResponseType.REMOVED,
            lineElement.getContents()
            );
        
        // Removing first and re-adding only when the line is unfiltered keeps the set limited to
        // visible lines, and the return value tells whether the client already has this line.
        boolean lineFoundInEarlierIteration = seenElements.remove(lineElement);
        if (!isFilteredMatch(fileMatch, project, kind)) {
          seenElements.add(lineElement);
          if (!lineFoundInEarlierIteration) {
            entry.setType(SearchResponseType.ADDED);
          } else {
            entry.setType(SearchResponseType.UPDATED);
          }
        }
        responseEntries.add(entry);
        
        // Checked after each entry, so when the 10000th visible line is added, the entries built
        // so far are sent and the rest of the batch is dropped.
        if (seenElements.size() >= MAX_RESULTS) {
          LClient.INSTANCE.run(client -> client.searchIncrementalResult(new IncrementalSearchResponse(responseEntries)));
          return false;
        }
      }
    }
    // One client notification per batch, including the REMOVED entries.
    LClient.INSTANCE.run(client -> client.searchIncrementalResult(new IncrementalSearchResponse(responseEntries))); 
    return true;
  }
  
  /**
   * Maps the client's limit to the provider's codes; for example REFERENCES gives 1, which
   * createPageInput treats as a reference search. Any other value gives -1.
   */
  private int toSearchLimitCode(SearchLimit limitValue) {
    int limit;
    switch (limitValue) {
      case DECLARATION: limit = 0; break;
      case NOT_IN_COMMENT: limit = 2; break;
      case ALL_OCCURRENCES: limit = 3; break;
      case REFERENCES: limit = 1; break;
      default: limit = -1; break;
    }
    return limit;
  }
  
  /**
   * Only the first call starts a thread; later calls return while the flag is true.
   */
  private void startSearchThread() {
    if(searchIsRunning.get()) {
      return;
    }
    Thread searchThread = new Thread(() -> {
      while(searchIsRunning.get()) {
        try {
          SearchParams params = activeSearchParams.get();
          if(params != null) {
            // Clearing the params before running stops the next poll from repeating the search. A
            // search posted during this run is picked up after performSearch returns.
            activeSearchParams.set(null); //so we don't start it again
            performSearch(params);
          }
          // Polls every 100 ms.
          Thread.sleep(100); //don't take all the cpu
        } catch (InterruptedException e) {
          // keep polling
        } catch (Exception e) {
          // Only the message is logged, and the loop goes on to serve later searches.
          LSLogger.INSTANCE.logError(e.getMessage());
        }
      }
    }, "LS Search Thread");
    // As a daemon, the thread does not keep the JVM alive.
    searchThread.setDaemon(true);
    // The flag is set before start; otherwise the loop could read false and exit at once.
    searchIsRunning.set(true);
    searchThread.start();
  }
  
  /**
   * Compiles the pattern with the same options the search uses; only a syntax error makes it
   * invalid, and a valid pattern gets a null message.
   */
  public SearchPatternValidationInfo validateSearchPattern(BooleanSupplier cancelCheck, SearchInput searchInput) {
    //let's use the pattern constructor, that will test if the pattern is valid
    try {
      PatternConstructor.compileWithFlags(searchInput.getSearchText(), searchInput.isRegex(), true, searchInput.isCaseSensitive(), searchInput.isWholeWord());
    } catch (PatternSyntaxException e) {
      return new SearchPatternValidationInfo(false, String.format(INVALID_REGEX_MESSAGE, e.getPattern(), e.getDescription()));
    }
    return new SearchPatternValidationInfo(true, null);
  }
  
  /**
   * Runs on the search thread and always returns null. seenElements is shared with the result
   * listener, which keeps it updated while the query runs.
   */
  public Object performSearch(SearchParams params) {
    int limit = toSearchLimitCode(params.getLimit());
    LanguageKind nature = LanguageKind.valueWithName(params.getNature());
    String searchFor = params.getSearchFor();
    boolean includeDeclarations = params.isIncludeDeclarations();
    
    final Set<LineElement> seenElements = new HashSet<>();
    BaseSearchQueryProvider searchQueryProvider = createQueryProvider(limit, nature, searchFor, includeDeclarations);
    
    final TextSearchPageInput searchPageInput;
    if (searchQueryProvider == null) {
      return null;
    }
    
    searchPageInput = createPageInput(nature, limit, searchFor, params.getInput());

    ISearchQuery searchQuery = null;
    try {
      searchQuery = searchQueryProvider.createQuery(searchPageInput);
      
      // The listener must be attached before run, or matches reported during the run would not
      // reach the client. Every event other than RemoveAllEvent and FilterUpdateEvent is treated
      // as a MatchEvent.
      searchQuery.getSearchResult().addListener(e -> {
        if(e instanceof RemoveAllEvent || e instanceof FilterUpdateEvent) {
          return;//ignore
        }
        
        MatchEvent event = (MatchEvent) e;
        boolean operationIsActive = sendIncrementalMatches(event.getMatches(), seenElements, nature);
        // At the cap, endSearch(true) cancels the query, clears the monitor and tells the client
        // the search ended early. Later batches find the monitor null, so the early end is not
        // repeated.
        if (!operationIsActive && activeSearchProgressMonitor.get() != null) {
          endSearch(true);
          DVTLogger.INSTANCE.logInfo(String.format("[SEARCH] Operation was ended early due to exceeding the maximum number of search results (%d)!", MAX_RESULTS));
        }
      });
      
      // The monitor is published just before run, so cancelActiveSearch can stop this run.
      LSProgressMonitor monitor = new LSProgressMonitor();
      activeSearchProgressMonitor.set(monitor);
      searchQuery.run(monitor);
    } catch (OperationCanceledException operationCanceledException) {
      DVTLogger.INSTANCE.logInfo("[SEARCH] Operation was canceled!");
    } catch (CoreException coreException) {
      DVTLogger.INSTANCE.logError(coreException);
    }
    
    // Null only when createQuery threw, before any monitor was set, so no searchEnd is sent.
    if (searchQuery == null) {
      return null;
    }
    
    // Logs only the lines still visible at the end. The column here comes from getIndex, not from
    // the offset conversion used for the client.
    for (LineElement lineElement : seenElements) {
      String path = lineElement.getResource().getFullPath().toOSString();
      int line = lineElement.getLineNumber();
      int column = lineElement.getIndex();
      boolean isPotential = lineElement.isFlagged();
      DVTLogger.INSTANCE.logInfo(String.format("[SEARCH] Match in file %s:%d:%d (isPotential: %s)", path, line, column, isPotential));
    }
    
    DVTLogger.INSTANCE.logInfo("[SEARCH] Found " + seenElements.size() + " matches.");
    // Sends searchEnd unless the early end has already cleared the monitor, so the client gets
    // only one end notification per run.
    endSearch(false);
    return null;
  }
  
  /**
   * Schedule the search to be run in LS search thread. Another search will be stopped to start this one
   */
  public void search(SearchParams params) {
    // The running search is cancelled before the new params are posted; the single thread finishes
    // the old run and then picks up the new one on its next poll.
    startSearchThread();
    cancelActiveSearch(null);
    activeSearchParams.set(params);
  }
  
  /**
   * Stop the running search.
   */
  public boolean cancelActiveSearch(BooleanSupplier cancelCheck) {
    // Returns false when nothing is running. The monitor is not cleared here, so the cancelled
    // run's endSearch(false) still notifies the client.
    if (activeSearchProgressMonitor.get() == null) {
      return false;
    }
    activeSearchProgressMonitor.get().setCanceled(true);
    DVTLogger.INSTANCE.logInfo("[SEARCH] Operation was canceled!");
    return true;
  }
  
  /**
   * Only the first call per run acts: it cancels the monitor, clears it and sends searchEnd with
   * the endEarly flag.
   */
  public void endSearch(boolean endEarly) {
    if (activeSearchProgressMonitor.get() == null) {
      return;
    }
    
    activeSearchProgressMonitor.get().setCanceled(true);
    activeSearchProgressMonitor.set(null);
    LClient.INSTANCE.run(client -> client.searchEnd(new SearchEndParams(endEarly)));
  }
  
  /**
   * Runs the query to completion on the caller's thread with a NullProgressMonitor, so
   * cancelActiveSearch cannot stop it and MAX_RESULTS does not apply. Returns null for an
   * unsupported kind or when query creation fails.
   */
  public List<SearchResponseEntry> bulkSearch(BooleanSupplier cancelCheck, SearchParams params) {

    int limit = toSearchLimitCode(params.getLimit());
    String searchFor = params.getSearchFor();
    boolean includeDeclarations = params.isIncludeDeclarations();
    LanguageKind nature = LanguageKind.valueWithName(params.getNature());
    
    BaseSearchQueryProvider searchQueryProvider = createQueryProvider(limit, nature, searchFor, includeDeclarations);
    if (searchQueryProvider == null) {
      return null;
    }
    
    final TextSearchPageInput searchPageInput = createPageInput(nature, limit, searchFor, params.getInput());
  
    ISearchQuery searchQuery = null;
    try {
      searchQuery = searchQueryProvider.createQuery(searchPageInput);
      searchQuery.run(new NullProgressMonitor());
    } catch (OperationCanceledException operationCanceledException) {
      DVTLogger.INSTANCE.logInfo("[SEARCH] Operation was canceled!");
    } catch (CoreException coreException) {
      DVTLogger.INSTANCE.logError(coreException);
    }
    
    if (searchQuery == null) {
      return null;
    }

    return collectSearchEntries(searchQuery.getSearchResult(), nature);
  }
  
  /**
   * Every entry is ADDED. Lines are deduplicated as in logSearchResult, and the column comes from
   * the line element's index.
   */
  private List<SearchResponseEntry> collectSearchEntries(ISearchResult searchResult, LanguageKind kind) {
    IProject project = LSManager.INSTANCE.getIProject();
    
    Set<LineElement> seenElements = new HashSet<>();
    List<SearchResponseEntry> responseEntries = new ArrayList<>();
    if (searchResult instanceof BaseFileSearchResult) {
      BaseFileSearchResult baseFileSearchResult = (BaseFileSearchResult) searchResult;
      for (Object object : baseFileSearchResult.getElements()) {
        for (Match match : baseFileSearchResult.getMatches(object)) {
          if (match instanceof BaseFileMatch) {
            BaseFileMatch fileMatch = (BaseFileMatch) match;
            LineElement lineElement = fileMatch.getLineElement();
            // Only the first match on each line produces an entry, so its length is the one
            // reported.
            if (seenElements.contains(lineElement)) {
              continue;
            }
            seenElements.add(lineElement);
            
            if (isFilteredMatch(fileMatch, project, kind)) {
              continue;
            }
            String path = fileMatch.getFile().getPath();
            int line = lineElement.getLineNumber();
            int index = lineElement.getIndex();
            int length = fileMatch.getLength();
            RWKind rwKind = lineElement.getRWKind();
            boolean potentialMatch = lineElement.isFlagged();
            String lineText = lineElement.getContents();
            SearchResponseEntry entry = new SearchResponseEntry(
                path, line, index, length, rwKind, potentialMatch, SearchResponseType.ADDED, lineText);
            responseEntries.add(entry);
            
            DVTLogger.INSTANCE.logInfo(String.format("[SEARCH] Match in file %s:%d:%d (isPotential: %s)", path, line, index, potentialMatch));
          }
        }
      }
    }
    return responseEntries;
  }
}
