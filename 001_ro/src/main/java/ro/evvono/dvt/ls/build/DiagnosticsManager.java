/*
 * Keeps the language server's diagnostic state and sends problem reports to the client. Callers
 * queue update requests that hold a snapshot of DVT problems and Verissimo hits. A daemon thread
 * takes one request at a time, regroups its problems by priority and file, and converts them to
 * lsp4j Diagnostics within a configurable budget that is spent in priority order. It then
 * publishes only the files whose diagnostics changed or vanished. Between passes, reportedProblems
 * records what each file last received, and a two-way cache links problem wrappers to diagnostics
 * for lookups by diagnostic, cursor position or file; single-file refreshes bypass the queue and
 * edit that state directly.
 */
package ro.evvono.dvt.ls.build;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WithProgressManager;
import ro.evvono.dvt.ls.extendedDataTypes.AddNewWaiverParams;
import ro.evvono.dvt.ls.extendedDataTypes.CompileWaiversData;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.verissimo.OVMComplianceCheckHitFilterMatcher;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemKinds;
import ro.evvono.dvt.model.problems.ISourceProblem;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.problems.VhdlProblemKinds;
import ro.evvono.dvt.model.problems.VlogProblemKinds;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.DVTProblemData;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.problems.CreateWaiverFromProblemHandler;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandlerCommon;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMComplianceChecksUtil;
import ro.evvono.vlogdt.linter.OVMProject;

/**
 * DiagnosticsManager manages internally the diagnostics that the language server sends to the client
 */
public enum DiagnosticsManager {
    /**
     * Single shared instance; its maps are read and replaced both by the update thread and by
     * callers on other threads, which is why they are concurrent or synchronized.
     */
    INSTANCE;

    /**
     * Codes written into Diagnostic.code; convertProblemTypeToCode maps each DVT problem kind to
     * one of these, and createDVTDiagnostic prefixes it with "Obsolete " for obsolete problems.
     */
    public static final String BUILD_CONFIGURATION_ERROR = "Build Configuration Error";
    public static final String BUILD_CONFIGURATION_WARNING = "Build Configuration Warning";
    public static final String VERILOG_SYNTAX_ERROR = "Verilog Syntax Error";
    public static final String VERILOG_SYNTAX_WARNING = "Verilog Syntax Warning";
    public static final String VERILOG_SEMANTIC_ERROR = "Verilog Semantic Error";
    public static final String VERILOG_SEMANTIC_WARNING = "Verilog Semantic Warning";
    public static final String VHDL_SYNTAX_ERROR = "VHDL Syntax Error";
    public static final String VHDL_SYNTAX_WARNING = "VHDL Syntax Warning";
    public static final String VHDL_SEMANTIC_ERROR = "VHDL Semantic Error";
    public static final String VHDL_SEMANTIC_WARNING = "VHDL Semantic Warning";
    public static final String VHDL_NAMING_CONVENTION = "VHDL Naming Convention";
    public static final String VHDL_RESERVED_ID = "VHDL Reserved ID";
    public static final String E_SYNTAX_ERROR = "e Syntax Error";
    public static final String E_SYNTAX_WARNING = "e Syntax Warning";
    public static final String E_SEMANTIC_ERROR = "e Semantic Error";
    public static final String E_SEMANTIC_WARNING = "e Semantic Warning";
    public static final String E_NAMING_CONVENTION =  "e Naming Convention";
    public static final String E_RESERVED_ID="e Reserved ID";
    /**
     * Verissimo codes: the autocorrectable one is chosen when the hit's check supports autofix,
     * the plain one otherwise.
     */
    public static final String VERISSIMO = "Verissimo";
    public static final String VERISSIMO_AUTOCORRECTABLE = "Verissimo - Autocorrectable";
    
    /**
     * A Verissimo hit whose normalized path equals this marker has no file of its own and is
     * reported against the current ruleset file instead.
     */
    private static final String NO_FILE_PATH = "none";
    
    private static final String REAPPLYING_WAIVERS_MESSAGE = "Reapplying waivers...";
    
    /**
     * Used for translations between reported problems (collection of DVTProblems) and Diagnostics to cache the
     * translated problems
     */
    private BiMap<LSProblemWrapper, Diagnostic> problemsToDiagnostics = Maps.synchronizedBiMap(HashBiMap.create());
    
    /**
     * Problems organized by priority and then file
     */
    private ConcurrentHashMap<DiagnosticPriority, Map<String, List<LSProblemWrapper>>> allProblemsByPriorityAndFile =
                    new ConcurrentHashMap<>();
    
    /**
     * Problems that were reported to the client. Used to hold which problems had translations.
     */
    private ConcurrentHashMap<String, Set<Diagnostic>> reportedProblems = new ConcurrentHashMap<>();
    
    /**
     * Holds all the diagnostic update requests. These requests will be processed by the diagnostics thread, which
     * translates and sends problems to the client
     */
    private ConcurrentLinkedQueue<DiagnosticsUpdateInfo> updateQueue = new ConcurrentLinkedQueue<>();
    
    /**
     * Loop condition of the update thread; it starts true, so the thread keeps polling until this
     * flag is cleared.
     */
    private final AtomicBoolean updateDiagnosticsIsRunning = new AtomicBoolean(true);
    
    /**
     * Starts the daemon thread which processes the diagnostic update requests
     */
    public void start() {
        Thread updateThread = createUpdateThread();
        // Daemon status lets the JVM exit while this loop is still sleeping or waiting for
        // requests.
        updateThread.setDaemon(true);
        updateThread.start();
    }
    
    /**
     * Worker loop: it handles at most one queued request per pass and then sleeps 100 ms, so a
     * burst of requests is worked off one per pass in arrival order.
     */
    private Thread createUpdateThread() {
        return new Thread(() -> {
            while (this.updateDiagnosticsIsRunning.get()) {
                try {
                    
                    if (!this.updateQueue.isEmpty()) {
                        DiagnosticsUpdateInfo nextToUpdate = this.updateQueue.poll();
                        
                        // The grouped map is replaced wholesale, not merged: after this line
                        // computeDiagnostics, addDiagnosticsForFile and getDVTDiagnosticsForFile
                        // see only the problems of this request's snapshot.
                        this.allProblemsByPriorityAndFile =
                                        groupProblemsByPriorityAndFile(nextToUpdate.getDiagnostics(),
                                                        nextToUpdate.getOvmHits());
                        
                        // These are the paths given when the request was queued; the budgeted pass
                        // skips them.
                        this.computeDiagnostics(nextToUpdate.getUris());
                        
                        // In test mode the client extension is told that a pass finished, along
                        // with whether the request was a full update.
                        if (TestHelper.isTestMode()) {
                            LClient.INSTANCE.run(f -> f.testDiagnosticsSent(nextToUpdate.isFullUpdate()));
                        }
                    }
                    
                    // Sleeping after every pass, even a busy one, caps processing at roughly ten
                    // requests a second.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    
                } catch (Exception exception) {
                    // Any other failure is logged by message only, and the loop carries on with
                    // the next request; the failed request is not retried.
                    LSLogger.INSTANCE.logError(exception.getMessage());
                }
            }
        }, "LS Update Diagnostics Thread");
        
    }
    
    
    /**
     * Update all the diagnostics
     *
     * @param forceUpdate indicates if the warnings from VDT are forced to update
     */
    public void updateAllDiagnostics(boolean forceUpdate) {
        // An empty set skips no path, so every file is eligible in the next pass.
        queueDiagnosticsUpdate(Collections.emptySet(), forceUpdate);
    }
    
    
    /**
     * Adds an update request with the given file paths to the update requests queue
     *
     * @param modifiedPaths  file paths which are left out when the diagnostics are recomputed
     * @param forceOVMUpdate indicates if the warnings from VDT are forced to refresh
     */
    private void queueDiagnosticsUpdate(Set<String> modifiedPaths, boolean forceOVMUpdate) {
    
        // DVT update
        Map<String, Map<String, Collection<DVTProblem>>> collectedProblems =
                        DVTProblemManager.getInstance()
                                         .getProblems(LSManager.INSTANCE.getIProject());
        
        // Copy the per-project problem maps
        Map<String, Map<String, Collection<DVTProblem>>> translatedDvtProblems = new HashMap<>();
    
        // The outer map is copied per project, with a fresh HashMap of each inner map, so later
        // changes to the manager's per-project maps don't alter this request; the problem
        // collections themselves are shared, not copied.
        for (Map.Entry<String, Map<String, Collection<DVTProblem>>> projectProblems : collectedProblems.entrySet()) {
            translatedDvtProblems.put(projectProblems.getKey(), new HashMap<>(projectProblems.getValue()));
        }
    
        // Verissimo update
        Collection<OVMComplianceCheckHit> verissimoHits = VerissimoManager.INSTANCE.getVerissimoHits();
        
        // Snapshots are taken on the caller's thread at queue time, so the worker renders problems
        // as they stood then, not as they stand when it reaches the request.
        DiagnosticsUpdateInfo diagnosticUpdateInfo =
                        new DiagnosticsUpdateInfo(translatedDvtProblems, verissimoHits, modifiedPaths, forceOVMUpdate);
        
        // Requests are processed in FIFO order; nothing here merges or drops older ones.
        this.updateQueue.add(diagnosticUpdateInfo);
    }
    
    
    /**
     * This method adds the diagnostics of all files except the modifiedPaths, having in mind priority and also the
     * maximum limit of problems, then the diagnostics of the opened editors. Note that the priority is important only
     * if the number of problems reach the maximum limit. Only the changed diagnostics are published.
     *
     * @param modifiedPaths file paths whose diagnostics are left out. This parameter is an emptySet when there is no
     *                      information about any modified files (for example when a change in configuration has been
     *                      done).
     */
    public void computeDiagnostics(Set<String> modifiedPaths) {
        // Copy of the last published state, used as the baseline for the diff; it lists every path
        // the client currently holds diagnostics for.
        Map<String, Set<Diagnostic>> allComputedDiagnostics = new HashMap<>(this.reportedProblems);
        // Fresh per-pass outputs; they replace the live state only at the end, so readers on other
        // threads keep seeing the previous pass until the swap.
        ConcurrentHashMap<String, Set<Diagnostic>> newComputedDiagnostics = new ConcurrentHashMap<>();
        BiMap<LSProblemWrapper, Diagnostic> newProblemsTranslator = Maps.synchronizedBiMap(HashBiMap.create());
        
        // It computes the budget corresponding to the maximum limit of problems
        final int MAXIMUM_NUMBER_OF_PROBLEMS = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt(
                        "DVT.problems.maximumNumberOfDiagnostics");
    
        // A preference of -1 means the default of 1000, and any other negative value clamps to 0.
        // For example, -5 gives a budget of 0, and then only FILTERED problems, which ignore the
        // budget, get through.
        int maxNumberOfDiagnostics = (MAXIMUM_NUMBER_OF_PROBLEMS == -1) ? 1000 : MAXIMUM_NUMBER_OF_PROBLEMS;
        maxNumberOfDiagnostics = Math.max(0, maxNumberOfDiagnostics);
        
        int currentBudgetOfDiagnostics = maxNumberOfDiagnostics;
        
        // Priorities are visited in declaration order, so errors use the budget before warnings
        // and infos. Example: a budget of 3, with 2 errors in file A and 2 in file B, gives A two
        // diagnostics, B one, and no warnings or infos at all.
        for (DiagnosticPriority priority : DiagnosticPriority.values()) {
            if (hasCapacity(currentBudgetOfDiagnostics, priority)) {
                currentBudgetOfDiagnostics = addProblemsForPriority(priority, currentBudgetOfDiagnostics, modifiedPaths,
                                newComputedDiagnostics, newProblemsTranslator);
            }
        }
        
        // Only after all errors/warnings/infos are added, check the opened editors
        Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
        
        // Opened editors get all their problems regardless of budget. addDiagnosticsForFile also
        // ignores modifiedPaths, so a file skipped above reappears here if it is open.
        if (openedEditors != null) {
            for (DVTEditor editor : openedEditors) {
                addDiagnosticsForFile(editor.getFilePath(), editor.getDocument(), newComputedDiagnostics,
                                newProblemsTranslator);
            }
        }
        
        // These are the paths published last time; a path that is new in this pass is not in this
        // set and so is always published below.
        Set<String> previouslyReportedFilePaths = allComputedDiagnostics.keySet();
        // Snapshot taken before the diff loop trims or blanks entries, so it holds what the client
        // will have after this pass; it becomes reportedProblems at the end.
        ConcurrentHashMap<String, Set<Diagnostic>> previouslyComputedDiagnostics = new ConcurrentHashMap<>(
                        newComputedDiagnostics);
        
        for (String path : previouslyReportedFilePaths) {
            Set<Diagnostic> newDiagnostics = newComputedDiagnostics.get(path);
            
            // A file that had diagnostics but now has none gets an empty set, which publishes an
            // empty list and clears the client's markers for it.
            if (newDiagnostics == null) {
                // Add to the computed set an empty diagnostic to clear the VSCode cache
                newComputedDiagnostics.put(path, new HashSet<>(0));
                continue;
            }
            
            // Files whose set equals the previous one are dropped from the send list, relying on
            // Diagnostic equality by content; only changed files go out.
            if (newDiagnostics.equals(allComputedDiagnostics.get(path))) {
                // Remove not needed diagnostics as they are already passed to VSCode
                newComputedDiagnostics.remove(path);
            }
            
        }
        
        // Publishing happens before the state swap, so the translator and reportedProblems switch
        // to the new pass only after the client has been sent it.
        publishAllDiagnostics(newComputedDiagnostics);
        
        // Both caches are replaced wholesale; mappings from the previous pass that were not
        // recomputed are gone.
        problemsToDiagnostics = newProblemsTranslator;
        this.reportedProblems = previouslyComputedDiagnostics;
    }
    
    /**
     * Add diagnostics of the given priority with budget (the number of diagnostics that might be added).
     *
     * @param priority                       the priority
     * @param currentBudgetOfDiagnostics     number of diagnostics that might be sent
     * @param modifiedPaths                  file paths which are skipped
     * @param newComputedDiagnostics         output: contains, for each file, the known diagnostics
     * @param newComputedProblemsToDiagnosticsTranslator output: contains mapping between known problems and known
     *                                       diagnostics
     *
     * @return the number of messages which are left after using currentBudgetOfDiagnostics
     */
    private int addProblemsForPriority(DiagnosticPriority priority, int currentBudgetOfDiagnostics,
                    Set<String> modifiedPaths,
                    Map<String, Set<Diagnostic>> newComputedDiagnostics,
                    BiMap<LSProblemWrapper, Diagnostic> newComputedProblemsToDiagnosticsTranslator) {
        
        // These guards cover a pass before any grouping and a priority with no problems; each
        // returns the budget unchanged.
        if (this.allProblemsByPriorityAndFile == null) {
            return currentBudgetOfDiagnostics;
        }
        
        Map<String, List<LSProblemWrapper>> mainProblemsPaths = this.allProblemsByPriorityAndFile.get(priority);
        
        if (mainProblemsPaths == null) {
            return currentBudgetOfDiagnostics;
        }
        
        Set<String> mainPaths = mainProblemsPaths.keySet();
        
        if (mainPaths == null) {
            return currentBudgetOfDiagnostics;
        }
        
        for (String path : mainPaths) {
            // Paths named by the request are left out here; the editor pass in computeDiagnostics
            // may still add them.
            if (modifiedPaths.contains(path)) {
                continue;
            }
            
            // Paths that the project can't resolve to a file are skipped, except the empty path,
            // which is kept.
            if (LSManager.INSTANCE.getIProject()
                            .getFile(path) == null && !path.isEmpty()) {
                continue;
            }
            
            // Once the budget is spent, the remaining files are skipped but the loop still runs to
            // the end; FILTERED always has capacity.
            if (!hasCapacity(currentBudgetOfDiagnostics, priority)) {
                continue;
            }
            
            List<LSProblemWrapper> problems = mainProblemsPaths.get(path);
            
            if ((problems == null) || problems.isEmpty()) {
                continue;
            }
            
            // When the document manager returns null here, DVT problems of this file yield no
            // diagnostic, while Verissimo hits look up their own document.
            IDocument document = LSDocumentManager.INSTANCE.getDocument(path);
            // The set already built for this path by a higher priority is reused, so one file's
            // diagnostics from every priority accumulate in one set.
            Set<Diagnostic> fileDiagnostics = newComputedDiagnostics.get(path);
            
            if (fileDiagnostics == null) {
                fileDiagnostics = Collections.synchronizedSet(new HashSet<Diagnostic>());
            }
            
            for (LSProblemWrapper problem : problems) {
                if (!hasCapacity(currentBudgetOfDiagnostics, priority)) {
                    continue;
                }
                
                Diagnostic diagnostic = createDiagnostic(problem, document);
                
                if (diagnostic == null) {
                    continue;
                }
                
                try {
                    // The budget is taken before the add and the BiMap put. A put whose diagnostic
                    // is already bound to another problem throws, and the catch moves on to the
                    // next problem.
                    currentBudgetOfDiagnostics = decrementBudget(currentBudgetOfDiagnostics, priority);
                    fileDiagnostics.add(diagnostic);
                    newComputedProblemsToDiagnosticsTranslator.put(problem, diagnostic);
                } catch (Exception ex) {
                    continue;
                }
            }
            
            // Files where every problem was dropped or skipped get no entry, so the diff treats
            // them as having no diagnostics.
            if (!fileDiagnostics.isEmpty()) {
                newComputedDiagnostics.put(path, fileDiagnostics);
            }
        }
        
        return currentBudgetOfDiagnostics;
    }
    
    /**
     * FILTERED problems are never limited by the budget; any other priority needs at least one
     * slot left.
     */
    private boolean hasCapacity(int currentBudgetOfDiagnostics, DiagnosticPriority priority) {
        return (currentBudgetOfDiagnostics > 0) || DiagnosticPriority.FILTERED.equals(priority);
    }
    
    private int decrementBudget(int currentBudgetOfDiagnostics, DiagnosticPriority priority) {
        // FILTERED problems cost nothing; every other diagnostic costs one slot.
        if (DiagnosticPriority.FILTERED.equals(priority)) {
            return currentBudgetOfDiagnostics;
        }
        
        return currentBudgetOfDiagnostics - 1;
    }
    
    
    /**
     * @param modifiedPath path for which the diagnostics were modified
     * @param document     the document from VSCode client
     */
    public void updateDiagnosticsForFile(String modifiedPath, IDocument document) {
        
        // Works synchronously on the live state, outside the update thread. The file's old set is
        // dropped, then rebuilt from the current grouping against the given document, with no
        // budget applied.
        this.reportedProblems.remove(modifiedPath);
        // Passing the live translator lets addDiagnosticsForFile rebind diagnostics to their
        // problems in place.
        addDiagnosticsForFile(modifiedPath, document, this.reportedProblems, this.problemsToDiagnostics);
        
        Set<Diagnostic> updatedDiagnostics = this.reportedProblems.get(modifiedPath);
        List<Diagnostic> result;
        
        // With no diagnostics left, an empty list is still published so that the client clears the
        // file.
        if (updatedDiagnostics == null) {
            result = Collections.emptyList();
        } else {
            result = updatedDiagnostics.stream()
                            .collect(Collectors.toList());
        }
        
        publishDiagnostics(modifiedPath, result);
    }
    
    
    /**
     * Adds the diagnostics of the given file path to the given outputs
     *
     * @param path                   file path for which the diagnostics were modified
     * @param document               document from VSCode client
     * @param newComputedDiagnostics output: contains, for each file, the known diagnostics
     * @param outputToProblemObject  output: contains mapping between known problems and known diagnostics
     */
    public void addDiagnosticsForFile(String path, IDocument document,
                    Map<String, Set<Diagnostic>> newComputedDiagnostics,
                    BiMap<LSProblemWrapper, Diagnostic> outputToProblemObject) {
        
        // Visits every priority, including FILTERED, and adds every problem for the path; no
        // budget applies here.
        for (DiagnosticPriority priority : DiagnosticPriority.values()) {
            Map<String, List<LSProblemWrapper>> mapOfPriority = this.allProblemsByPriorityAndFile.get(priority);
            
            if (mapOfPriority == null) {
                continue;
            }
            
            List<LSProblemWrapper> problems = mapOfPriority.get(path);
            
            if ((problems == null) || problems.isEmpty()) {
                continue;
            }
            
            for (LSProblemWrapper problem : problems) {
                Diagnostic diagnostic = createDiagnostic(problem, document);
                
                if (diagnostic == null) {
                    continue;
                }
                
                try {
                    
                    // The path's set is created on first use; otherwise new diagnostics merge into
                    // the set that earlier calls or passes already put there.
                    newComputedDiagnostics.putIfAbsent(path, Collections.synchronizedSet(new HashSet<>()));
                    newComputedDiagnostics.get(path)
                                          .add(diagnostic);
                    
                    // A HashBiMap rejects a value that is already bound to another key, so the
                    // problem that previously produced an equal diagnostic is unbound first. An
                    // absent diagnostic gives a null key, and removing null changes nothing.
                    LSProblemWrapper oldKey = outputToProblemObject.inverse()
                                                                   .get(diagnostic);
                    outputToProblemObject.remove(oldKey);
                    outputToProblemObject.put(problem, diagnostic);
                } catch (Exception ex) {
                    continue;
                }
            }
            
        }
    }
    
    /**
     * Synchronized on the enum instance so that two publish sweeps don't interleave their per-file
     * sends; an empty map sends nothing.
     */
    private synchronized void publishAllDiagnostics(Map<String, Set<Diagnostic>> newComputedDiagnosticsToSend) {
        if ((newComputedDiagnosticsToSend.keySet() == null) ||
            newComputedDiagnosticsToSend.keySet()
                                        .isEmpty()) {
            return;
        }
        
        for (Map.Entry<String, Set<Diagnostic>> fileDiagnostics : newComputedDiagnosticsToSend.entrySet()) {
            // A null set is sent as an empty list, which clears that file on the client.
            List<Diagnostic> fileDiagnosticListToSend =
                            (fileDiagnostics.getValue() != null) ? new ArrayList<>(fileDiagnostics.getValue()) :
                            new ArrayList<>(0);
            publishDiagnostics(fileDiagnostics.getKey(), fileDiagnosticListToSend);
        }
    }
    
    private void publishDiagnostics(String filePath, List<Diagnostic> diagnostics) {
        // Paths are converted to file URIs, because publishDiagnostics notifications identify
        // documents by URI.
        String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
        LClient.INSTANCE.run(
                        extension -> extension.publishDiagnostics(new PublishDiagnosticsParams(fileUri, diagnostics)));
    }
    
    
    /**
     * @param filePath for which the diagnostics must be removed
     */
    public void removeDiagnosticsForFile(String filePath) {
        // Only files the client currently holds diagnostics for trigger a pass. That pass skips
        // the path in the budgeted step, so unless an open editor re-adds it, the diff publishes
        // an empty set for it.
        if (this.reportedProblems.containsKey(filePath)) {
            queueDiagnosticsUpdate(Collections.singleton(filePath), false);
        }
    }
    
    
    /**
     * Call to apply waivers from the XML file if present and then update all diagnostics (all the warnings and errors).
     *
     * @param forceUpdate indicates if the warnings from VDT are forced to update
     */
    public void applyWaiversAndUpdateDiagnostics(boolean forceUpdate) {
        // The work runs on its own thread so the caller returns at once. In order, the button is
        // disabled, waivers are reloaded and applied, a full update is queued, and the button is
        // re-enabled.
        Thread reapplyWaivers = new Thread() {
            @Override
            public void run() {
                // disable the waivers button while it's performing the command
                ReapplyWaiversHandlerCommon.setEnableStatus(LSManager.INSTANCE.getIProject(),
                                ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.DISABLED_WAIVERS_REAPPLYING);
                
                // Waivers are applied before queueing, so the snapshot taken by
                // updateAllDiagnostics already reflects them.
                DiagnosticsManager.this.applyWaivers();
                DiagnosticsManager.this.updateAllDiagnostics(forceUpdate);
                
                // enable again the waivers button after the command is finished
                ReapplyWaiversHandlerCommon.setEnableStatus(LSManager.INSTANCE.getIProject(),
                                ReapplyWaiversHandlerCommon.ReapplyWaiversEnableStatus.ENABLED);
            }
        };
        WithProgressManager.INSTANCE.startProgressNotification(REAPPLYING_WAIVERS_MESSAGE, false, null);
        reapplyWaivers.start();
        WithProgressManager.INSTANCE.stopProgressNotification(REAPPLYING_WAIVERS_MESSAGE);
        
    }
    
    
    /**
     * Creates a new waiver from the given problem data, using its location as the waivers file path.
     *
     * @param addNewWaiverParams contains all the required data for adding a new waiver.
     */
    public void addNewWaiver(AddNewWaiverParams addNewWaiverParams) {
        // A null request or missing waiver data is ignored.
        if ((addNewWaiverParams == null) || (addNewWaiverParams.waiverData == null)) {
            return;
        }
        
        // The waivers path is taken from the "location" entry before the waiver is created; a
        // missing entry passes null.
        CompileWaiversUtil.getInstance()
                          .setPath((String) addNewWaiverParams.waiverData.get("location"));
        
        new CreateWaiverFromProblemHandler().createWaiver(addNewWaiverParams.waiverData, null);
        
        return;
    }
    
    
    /**
     * Call to apply waivers from the XML file if present.
     */
    public void applyWaivers() {
        try {
            IProject projectForCurrentLS = LSManager.INSTANCE.getIProject();
            
            // Without a project for this server, nothing is reset, loaded or applied.
            if (projectForCurrentLS == null) {
                return;
            }
            
            DVTProblemManager.getInstance()
                             .resetWaivers(projectForCurrentLS);
            CompileWaiversManager.INSTANCE.loadWaivers(projectForCurrentLS);
            DVTProblemManager.getInstance()
                             .applyWaivers(projectForCurrentLS);
        } catch (XMLException e) {
            // A malformed waiver file raises XMLException: the user gets a warning popup and the
            // error is logged. Because it is caught here, applyWaiversAndUpdateDiagnostics still
            // goes on to queue its update.
            LClient.INSTANCE.showPopupMessage(MessageType.Warning, "Invalid Compile Waivers!");
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    
    /**
     * @param filesDetection boolean
     *
     * @return compileWaivers data on server side: the XML file path and the texts included inside the waivers tree
     */
    public List<CompileWaiversData> getCompileWaiversFilesData(BooleanSupplier filesDetection) {
        List<CompileWaiversData> compileWaiversData = new ArrayList<>();
        
        // BuildUtils fills the list by walking the waivers tree from its root, with the current
        // waivers file path passed along; filesDetection is handed through unchanged.
        BuildUtils.INSTANCE.serializeCompileWaiversTree(filesDetection,
                        CompileWaiversUtil.getInstance()
                                          .getRoot(),
                        compileWaiversData,
                        CompileWaiversUtil.getInstance()
                                          .getPath());
        
        return compileWaiversData;
    }
    
    
    /**
     * Returns the reported diagnostics of the errors and warnings of the given file
     *
     * @param filePath        - the file path
     * @param addVerissimoMsg - flag to set if verissimo messages should be collected for the response
     * @return response set
     */
    public Set<Diagnostic> getDVTDiagnosticsForFile(String filePath, boolean addVerissimoMsg) {
        // Copies are made so the Verissimo lists can be appended without touching the grouped map;
        // a missing priority or path yields an empty list.
        List<LSProblemWrapper> errors = new ArrayList<>(this.allProblemsByPriorityAndFile.getOrDefault(
                        DiagnosticPriority.ERROR, Collections.emptyMap())
                        .getOrDefault(filePath, new ArrayList<>()));
        List<LSProblemWrapper> warnings = new ArrayList<>(this.allProblemsByPriorityAndFile.getOrDefault(
                        DiagnosticPriority.WARNING, Collections.emptyMap())
                        .getOrDefault(filePath, new ArrayList<>()));
        
        // INFO, VERISSIMO_INFO and FILTERED problems are never part of the answer.
        if (addVerissimoMsg) {
            errors.addAll(
                            this.allProblemsByPriorityAndFile.getOrDefault(DiagnosticPriority.VERISSIMO_ERROR,
                                            Collections.emptyMap())
                                            .getOrDefault(filePath,
                                                            Collections.emptyList()));
            warnings.addAll(this.allProblemsByPriorityAndFile.getOrDefault(DiagnosticPriority.VERISSIMO_WARNING,
                            Collections.emptyMap())
                            .getOrDefault(filePath,
                                            Collections.emptyList()));
        }
        
        // A set, so equal diagnostics from the error and warning lists collapse into one.
        Set<Diagnostic> totalProblems = new HashSet<>();
        
        for (LSProblemWrapper error : errors) {
            // Only problems that a pass turned into diagnostics are in the translator; problems
            // cut by the budget or without a document have no entry and are skipped.
            Diagnostic diagnostic = this.problemsToDiagnostics.get(error);
            
            if (diagnostic == null) {
                continue;
            }
            
            totalProblems.add(diagnostic);
        }
        
        for (LSProblemWrapper warning : warnings) {
            Diagnostic diagnostic = this.problemsToDiagnostics.get(warning);
            
            if (diagnostic == null) {
                continue;
            }
            
            totalProblems.add(diagnostic);
        }
        
        return totalProblems;
    }
    
    
    /**
     * Group the problems by priority and file
     *
     * @param dvtProblems       dvt problems found for the given modified paths
     * @param verissimoProblems verissimo problems found for the given modified paths
     */
    private ConcurrentHashMap<DiagnosticPriority, Map<String, List<LSProblemWrapper>>>
                    groupProblemsByPriorityAndFile(
                                    Map<String, Map<String, Collection<DVTProblem>>> dvtProblems,
                                    Collection<OVMComplianceCheckHit> verissimoProblems) {
        
        // Flattens the problems of every project and parse view into one list.
        List<DVTProblem> dvtProblemsList = new ArrayList<>();
        
        for (Map<String, Collection<DVTProblem>> parseViewProblemsMap : dvtProblems.values()) {
            for (Collection<DVTProblem> parseViewProblems : parseViewProblemsMap.values()) {
                for (DVTProblem problem : parseViewProblems) {
                    dvtProblemsList.add(problem);
                }
            }
        }
    
        // Sorting by UID fixes the order of each file's list and the order in which files first
        // appear in the LinkedHashMap. Together these decide which problems get the budget when it
        // runs short.
        Collections.sort(dvtProblemsList, DVTProblem.UID_COMPARATOR);
        
        ConcurrentHashMap<DiagnosticPriority, Map<String, List<LSProblemWrapper>>> computedProblemsByPriority =
                        new ConcurrentHashMap<>();
        
        for (DVTProblem dvtProblem : dvtProblemsList) {
            Severity severity = dvtProblem.getSeverity();
            
            // Disabled problems are dropped entirely, not shown as hints.
            if (severity == Severity.DISABLED) {
                continue;
            }
            
            String path = LSUtils.INSTANCE.normalizePath(dvtProblem.getPath());
            
            // Warnings are dropped when their file is outside the project, and e naming or
            // reserved-ID warnings are always dropped; errors and infos are kept even for paths
            // outside the project.
            if ((severity == Severity.WARNING) &&
                ((LSManager.INSTANCE.getIProject()
                                    .getFile(path) == null) ||
                 EProblemKinds.eNameCheckingWarning.equals(dvtProblem.getKind()) ||
                 EProblemKinds.eIdentifierWarning.equals(dvtProblem.getKind()))) {
                continue;
            }
            
            // Any filter result other than NOT_FILTERED marks the problem as flagged; getPriority
            // then files it under FILTERED, and createDVTDiagnostic shows it as a hint.
            final DVTGUIFilterMatcher.GUIFilterResult members = DVTProblemFilterMatcher.getFilterResult(dvtProblem);
            final boolean filtered = members != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED;
            LSProblemWrapper wrapper = new LSProblemWrapper(dvtProblem, filtered);
            
            DiagnosticPriority priority = getPriority(dvtProblem, filtered);
            
            // Severities other than ERROR, WARNING and INFO give no priority, so the problem is
            // dropped.
            if (priority == null) {
                continue;
            }
            
            // The LinkedHashMap keeps files in first-seen order, so the budgeted pass visits them
            // in the UID order of their first problem.
            computedProblemsByPriority.putIfAbsent(priority, new LinkedHashMap<>());
            computedProblemsByPriority.get(priority)
                                      .putIfAbsent(path, new ArrayList<>());
            computedProblemsByPriority.get(priority)
                                      .get(path)
                                      .add(wrapper);
            
        }

        // Without Verissimo hits, the DVT grouping is returned as is.
        if (verissimoProblems == null) {
            return computedProblemsByPriority;
        }
        
        for (OVMComplianceCheckHit verissimoProblem : verissimoProblems) {
            OVMComplianceCheck check = verissimoProblem.getCheck();
            OVMProject project = null;
            
            if (check != null) {
                project = check.getProject();
            }
            
            // A hit is kept only when its status is not disabled, it is not fixable, and its
            // project, when known, does not hide it.
            if ((OVMComplianceChecksUtil.computeStatus(verissimoProblem) != CheckStatus.DISABLED) &&
                !verissimoProblem.isFixable() && ((project == null) || !project.isChangesHidden(verissimoProblem))) {
                String path = LSUtils.INSTANCE.normalizePath(verissimoProblem.getPath().path);
                
                // Hits with no file are attached to the ruleset file so they still have a place to
                // show.
                if (NO_FILE_PATH.equals(path)) {
                    path = VerissimoManager.INSTANCE.getCurrentRulesetFile();
                }
                
                final DVTGUIFilterMatcher.GUIFilterResult members =
                                OVMComplianceCheckHitFilterMatcher.getFilterResult(verissimoProblem);
                // For hits, the filter flag only changes the shown severity to hint.
                // getVerissimoPriority ignores it, so flagged hits stay in their status priority
                // and still use the budget.
                final boolean filtered = members != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED;
                LSProblemWrapper wrapper = new LSProblemWrapper(verissimoProblem, filtered);
                
                DiagnosticPriority priority = getVerissimoPriority(verissimoProblem);
                
                if (priority == null) {
                    continue;
                }
    
                computedProblemsByPriority.putIfAbsent(priority, new LinkedHashMap<>());
                computedProblemsByPriority.get(priority)
                                          .putIfAbsent(path, new ArrayList<>());
                computedProblemsByPriority.get(priority)
                                          .get(path)
                                          .add(wrapper);
            }
        }
    
    
        return computedProblemsByPriority;
    }
    
    /**
     * Flagged problems go to FILTERED whatever their severity; otherwise severity picks the
     * priority, and any other severity yields null.
     */
    private DiagnosticPriority getPriority(DVTProblem dvtProblem, boolean filtered) {
        if (dvtProblem == null) {
            return null;
        }
        
        if (filtered) {
            return DiagnosticPriority.FILTERED;
        }
        
        final Severity severity = dvtProblem.getSeverity();
        
        switch (severity) {
            case ERROR:
                return DiagnosticPriority.ERROR;
                
            case WARNING:
                return DiagnosticPriority.WARNING;
                
            case INFO:
                return DiagnosticPriority.INFO;
                
            default:
                return null;
                
        }
    }
    
    /**
     * Maps the hit's status onto the Verissimo priorities, which sit just after their DVT
     * counterparts in the budget order; any other status gives null and the hit is dropped.
     */
    private DiagnosticPriority getVerissimoPriority(OVMComplianceCheckHit verissimoProblem) {
        if (verissimoProblem == null) {
            return null;
        }
        
        CheckStatus status = verissimoProblem.getStatus();
        
        switch (status) {
            case ERROR:
                return DiagnosticPriority.VERISSIMO_ERROR;
                
            case WARNING:
                return DiagnosticPriority.VERISSIMO_WARNING;
                
            case INFO:
                return DiagnosticPriority.VERISSIMO_INFO;
                
            default:
                return null;
                
        }
    }
    
    
    /**
     * Convert DVT kind problems to Strings specific to LS
     *
     * @param kind the problem kind to convert
     */
    public String convertProblemTypeToCode(DVTProblemKind kind) {
        // Kinds are compared by equals against the known Verilog, VHDL, e and build-config kinds
        // in turn. An unknown or null kind returns an empty string, which createDVTDiagnostic
        // treats as no code.
        if (VlogProblemKinds.semanticErrorKind.equals(kind)) {
            return VERILOG_SEMANTIC_ERROR;
        } else if (VlogProblemKinds.semanticWarningKind.equals(kind)) {
            return VERILOG_SEMANTIC_WARNING;
        } else if (VlogProblemKinds.syntaxErrorKind.equals(kind)) {
            return VERILOG_SYNTAX_ERROR;
        } else if (VlogProblemKinds.syntaxWarningKind.equals(kind)) {
            return VERILOG_SYNTAX_WARNING;
        } else if (VhdlProblemKinds.vhdlSemanticError.equals(kind)) {
            return VHDL_SEMANTIC_ERROR;
        } else if (VhdlProblemKinds.vhdlSemanticWarning.equals(kind)) {
            return VHDL_SEMANTIC_WARNING;
        } else if (VhdlProblemKinds.vhdlSyntaxError.equals(kind)) {
            return VHDL_SYNTAX_ERROR;
        } else if (VhdlProblemKinds.vhdlSyntaxWarning.equals(kind)) {
            return VHDL_SYNTAX_WARNING;
        } else if (VhdlProblemKinds.vhdlNameCheckingWarning.equals(kind)) {
            return VHDL_NAMING_CONVENTION;
        } else if (VhdlProblemKinds.vhdlIdentifierWarning.equals(kind)) {
            return VHDL_RESERVED_ID;
        } else if (EProblemKinds.eSemanticError.equals(kind)) {
            return E_SEMANTIC_ERROR;
		} else if (EProblemKinds.eSemanticWarning.equals(kind)) {
			return E_SEMANTIC_WARNING;
		} else if (EProblemKinds.eSyntaxError.equals(kind)) {
			return E_SYNTAX_ERROR;
		} else if (EProblemKinds.eSyntaxWarning.equals(kind)) {
			return E_SYNTAX_WARNING;
		} else if (EProblemKinds.eNameCheckingWarning.equals(kind)) {
			return E_NAMING_CONVENTION;
		} else if (EProblemKinds.eIdentifierWarning.equals(kind)) {
			return E_RESERVED_ID;
		}else if(DVTProblemKinds.BUILD_CONFIG_ERROR.equals(kind)) {
        	
            return BUILD_CONFIGURATION_ERROR;
        }else if(DVTProblemKinds.BUILD_CONFIG_WARNING.equals(kind)) {
        	
            return BUILD_CONFIGURATION_WARNING;
        }
    
    
        return "";
    }
    
    
    private Diagnostic createVerissimoDiagnostic(LSProblemWrapper wrapper) {
        // Only hits are handled here, never DVT problems; a missing hit, path or check gives null,
        // and the hit is not shown.
        if (!wrapper.isRight()) {
            return null;
        }
    
        OVMComplianceCheckHit verissimoProblem = wrapper.getRight();
    
        if ((verissimoProblem == null) || (verissimoProblem.getPath() == null) ||
            (verissimoProblem.getCheck() == null)) {
            return null;
        }
    
        OVMComplianceCheck check = verissimoProblem.getCheck();
        Diagnostic diagnostic = new Diagnostic();
        diagnostic.setSource("DVT");
    
        // The message is the check id, a colon, and the plain text, with any details appended
        // directly after the text.
        String message = check.getId() + ": " + verissimoProblem.getPlainText();
    
        if ((verissimoProblem.getDetails() != null) && !verissimoProblem.getDetails()
                                                                        .isEmpty()) {
            message += verissimoProblem.getDetails();
        }
    
        diagnostic.setMessage(message);
    
        if (verissimoProblem.getCheck()
                            .supportsAutofix()) {
            diagnostic.setCode(VERISSIMO_AUTOCORRECTABLE);
        } else {
            diagnostic.setCode(VERISSIMO);
        }
    
        // Flagged hits show as hints; otherwise the check status decides the severity.
        if (wrapper.getFlagged()) {
            diagnostic.setSeverity(DiagnosticSeverity.Hint);
        } else {
            diagnostic.setSeverity(toVerissimoSeverity(verissimoProblem.getStatus()));
        }
    
        int line = verissimoProblem.getLine();
    
        Position startPosition;
        Position endPosition;
    
        if (line > 0) {
            startPosition = new Position(line - 1, 0);
    
            IDocument document = LSDocumentManager.INSTANCE.getDocument(verissimoProblem.getPath()
                                                                                         .getCanonicalPath());
    
            // Without a loaded document, or when the line is out of range, the range covers just
            // the first character.
            if (document == null) {
                endPosition = new Position(line - 1, 1);
            } else {
                try {
                    int numberOfChars = document.getLineLength(line - 1);
                    endPosition = new Position(line - 1, numberOfChars);
                } catch (BadLocationException e) {
                    endPosition = new Position(line - 1, 1);
                }
            }
    
        } else {
            // A line of 0 or less puts a zero-width range at the top of the file.
            startPosition = new Position(0, 0);
            endPosition = new Position(0, 0);
        }
    
        diagnostic.setRange(new Range(startPosition, endPosition));
    
        return diagnostic;
    }
    
    
    /**
     * Dispatches on which side of the wrapper is set; only the DVT branch uses the passed
     * document.
     */
    private Diagnostic createDiagnostic(LSProblemWrapper problemObject, IDocument document) {
        if (problemObject == null) {
            return null;
        }
        
        if (problemObject.isLeft()) {
            return createDVTDiagnostic(problemObject, document);
        }
        
        if (problemObject.isRight()) {
            return createVerissimoDiagnostic(problemObject);
        }
        
        return null;
    }
    
    private Diagnostic createDVTDiagnostic(LSProblemWrapper wrapper, IDocument document) {
        // DVT problems need a document to turn offsets into positions; without one, no diagnostic
        // is built.
        if (wrapper.isLeft() && (document != null)) {
            DVTProblem dvtProblem = wrapper.getLeft();
            
            if (dvtProblem == null) {
                return null;
            }
            
            Diagnostic diagnostic1 = new Diagnostic();
            diagnostic1.setMessage(dvtProblem.getMessage());
            diagnostic1.setSource("DVT");
            
            String kind = convertProblemTypeToCode(dvtProblem.getKind());
            
            if ((kind != null) && !kind.isEmpty()) {
                diagnostic1.setCode(dvtProblem.isObsolete() ? "Obsolete " + kind : kind);
            }
            
            DiagnosticSeverity diagnosticSeverity;
            
            // Flagged and obsolete problems both show as hints, so they stay visible without
            // counting as errors or warnings.
            if (!wrapper.getFlagged() && !dvtProblem.isObsolete()) {
                diagnosticSeverity = toDiagnosticSeverity(dvtProblem.getSeverity());
            } else {
                diagnosticSeverity = DiagnosticSeverity.Hint;
            }
            
            diagnostic1.setSeverity(diagnosticSeverity);
            
            ISourceProblem sourceProblem = dvtProblem.getSourceProblem();
            
            // Start and end come from the source problem's offsets; either is null when there is
            // no source problem or the offset lookup fails.
            Position position1 = toPosition(document, sourceProblem, true);
            Position position2 = toPosition(document, sourceProblem, false);
            
            try {
                // Without a usable offset range, highlight the whole line of the problem
                if (isEmptyRange(position1, position2)) {
                    int line = Math.max(1, dvtProblem.getLine());
                    line = Math.min(line, document.getNumberOfLines());
                    
                    position1 = new Position(line - 1, 0);
                    position2 = new Position(line - 1, document.getLineLength(line - 1));
                }
            } catch (BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
            }
            
            // Data carries the problem's UID as a JSON string in normal runs, or a full
            // DVTProblemData only when both test flags are set.
            if (TestHelper.isTestMode() && TestHelper.isLsTestMode()) {
                diagnostic1.setData(new DVTProblemData(dvtProblem));
            } else {
                diagnostic1.setData(new JsonPrimitive(String.valueOf(dvtProblem.getUid())));
            }
            
            diagnostic1.setRange(new Range(position1, position2));
            
            return diagnostic1;
        }
        
        return null;
    }
    
    
    private Position toPosition(IDocument document, ISourceProblem sourceProblem, boolean fromOffset) {
        if ((sourceProblem == null) || (document == null)) {
            return null;
        }
        
        try {
            int offset = fromOffset ? sourceProblem.getOffsetStart() : sourceProblem.getOffsetEnd();
            offset = Math.max(0, offset);
            offset = Math.min(offset, document.getLength() - 1);
            
            int line = document.getLineOfOffset(offset);
            int lineOffset = document.getLineOffset(line);
            int column = offset - lineOffset;
            
            return new Position(line, column);
        } catch (BadLocationException e) {
            // A failed lookup is logged and returns null, which isEmptyRange treats as empty.
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
        
    }
    
    private boolean isEmptyRange(Position start, Position end) {
        if ((start == null) || (end == null)) {
            return true;
        }
        
        // A range from (0,0) to (0,0) also counts as empty, so a zero-width problem at the very
        // start of a file is widened to its whole first line.
        return ((start.getLine() == 0) && (start.getCharacter() == 0) && (end.getLine() == 0) &&
                (end.getCharacter() == 0));
    }
    
    private DiagnosticSeverity toDiagnosticSeverity(Severity severity) {
        // Severities other than error, warning and info, including null, map to Hint.
        if (severity == Severity.ERROR) {
            return DiagnosticSeverity.Error;
        } else if (severity == Severity.WARNING) {
            return DiagnosticSeverity.Warning;
        } else if (severity == Severity.INFO) {
            return DiagnosticSeverity.Information;
        } else {
            return DiagnosticSeverity.Hint;
        }
    }
    
    private DiagnosticSeverity toVerissimoSeverity(CheckStatus status) {
        // Statuses other than warning, error and info, including null, map to Hint.
        if (status == CheckStatus.WARNING) {
            return DiagnosticSeverity.Warning;
        } else if (status == CheckStatus.ERROR) {
            return DiagnosticSeverity.Error;
        } else if (status == CheckStatus.INFO) {
            return DiagnosticSeverity.Information;
        } else {
            return DiagnosticSeverity.Hint;
        }
    }
    
    
    /**
     * @param diag for which the problem must be returned
     *
     * @return the problem which was translated to the specified diagnostic
     */
    public Object getProblemForDiagnostic(Diagnostic diag) {
        if (diag == null) {
            return null;
        }
        
        // Lookup goes through the inverse view, so a Diagnostic that equals a cached one by
        // content, such as one sent back by the client, finds its problem; a diagnostic from an
        // older pass returns null.
        LSProblemWrapper wrapper = this.problemsToDiagnostics.inverse()
                                                             .get(diag);
        
        if (wrapper == null) {
            return null;
        }
        
        return wrapper.get();
    }
    
    
    /**
     * Call to remove all the reported problems.
     */
    public void clearReportedProblems() {
        // Also clears the queue, so requests still pending at the time of the call are dropped.
        this.problemsToDiagnostics.clear();
        this.reportedProblems.clear();
        this.allProblemsByPriorityAndFile.clear();
        this.updateQueue.clear();
    }
    
    
    /**
     * This method returns the problem reported for the specified file path at the specified position.
     *
     * @param path           for which the problem is searched.
     * @param cursorPosition from where the search is executed
     *
     * @return the problem reported for the specified file path at the specified position.
     */
    public List<LSProblemWrapper> getReportedProblemAtCursorPosition(String path, Position cursorPosition) {
        // Works from what was last published for the path and returns null when there is none.
        // Each matching diagnostic is mapped back through the translator, so an entry is null when
        // no problem is bound to that diagnostic.
        Set<Diagnostic> diagnostics = this.reportedProblems.get(path);
        
        if ((diagnostics == null) || diagnostics.isEmpty()) {
            return null;
        }
        
        return diagnostics.stream()
                          .filter((d) -> isPositionInDiagnosticRange(cursorPosition, d))
                          .map((d) -> this.problemsToDiagnostics.inverse()
                                                                .get(d))
                          .collect(Collectors.toList());
    }
    
    boolean isPositionInDiagnosticRange(Position position, Diagnostic diagnostic) {
        Range range = diagnostic.getRange();
        Position start = range.getStart();
        Position end = range.getEnd();
        
        int line = position.getLine();
        int character = position.getCharacter();
        int startLine = start.getLine();
        int startCharacter = start.getCharacter();
        int endLine = end.getLine();
        int endCharacter = end.getCharacter();
        
        // Both ends are inclusive. Example: the range (2,4)-(2,10) contains (2,4) and (2,10) but
        // not (2,11) or (3,0).
        if (((startLine < line) || ((startLine == line) && (startCharacter <= character))) &&
            ((line < endLine) || ((line == endLine) && (character <= endCharacter)))) {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Declaration order is the order in which the budget is spent: each DVT level comes just
     * before its Verissimo counterpart, and FILTERED comes last and is unlimited.
     */
    private enum DiagnosticPriority {
        ERROR, VERISSIMO_ERROR, WARNING, VERISSIMO_WARNING, INFO, VERISSIMO_INFO, FILTERED
    }
}
