/*
 * Records, during an exploratory run, how perturbing a file changes its problem markers, outline
 * paths and semantic highlight positions compared with a baseline. logContributors gathers
 * baseline markers for all contributors and registers a highlight listener that sets
 * highlightReceived. logState waits for highlighting and then stores the baseline outline and
 * positions. logFile collects fresh values, and for each kind that differs it writes REMOVALS and
 * ADDITIONS to both writers and reports the file path to the IncrementalReporter. A marker
 * difference also rebuilds the project and refreshes the marker baseline, while the outline and
 * positions are replaced only by the next logState; logOperationTime logs each perturbation with
 * its duration in full and masked form.
 */
package ro.evvono.dvt.exploratory.incremental;

import antlr.Token;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IdOperationTimePair;
import ro.evvono.dvt.exploratory.XPLUtil;
import ro.evvono.dvt.exploratory.XplLogger;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.IHighlightListener;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;
import ro.evvono.dvt.utils.BaseUtils;

@ForTestingOrDebuggingOnly
public class IncrementalLogger extends XplLogger {

    /**
     * Orders positions by offset, then length, then kind; the TreeSets in logPositionDifferences
     * look up through it, so two positions count as the same exactly when these three values
     * match, whatever else they hold.
     */
    private static final Comparator<SemanticHighlightPosition> POSITION_COMPARATOR = Comparator.<SemanticHighlightPosition>comparingInt(Position::getOffset)
            .thenComparingInt(Position::getLength)
            .thenComparing(SemanticHighlightPosition::getKind);
    /**
     * Upper bound, in milliseconds, on how long waitForHighlight keeps the UI event loop running
     * while it waits for a highlight notification.
     */
    private static final int POLL_TIMEOUT_MS = 2000;

    /**
     * Created by setWriters, not by the constructor, so setWriters must be called before logFile,
     * logOperationTime, writeReport or close use it.
     */
    private IncrementalReporter reporter;

    private IProject project;

    /**
     * Baseline markers: first gathered over all contributors in logContributors, then replaced by
     * a fresh collection after each rebuild in logMarkerDifferences.
     */
    private Set<DVTProblem> problems;

    /**
     * Baseline outline paths stored by logState; logFile dereferences this field, so a non-skipped
     * logState must run before the first logFile.
     */
    private List<String> outline;

    /**
     * Copies of the document's semantic highlight positions, stored by logState as the baseline
     * for logFile.
     */
    private List<SemanticHighlightPosition> positions;

    /**
     * Shared cancellation flag handed to the project build that follows a marker difference.
     */
    private AtomicBoolean cancelled;

    private IHighlightListener highlightListener;

    /**
     * Sticky flag: reset in logContributors and afterwards only ORed with each wait result, so
     * once one wait times out every later position header reports true.
     */
    private boolean highlightTimedOut;

    /**
     * Set by the highlight listener, and polled and cleared by waitForHighlight; atomic so the
     * listener's write is visible to the polling loop.
     */
    private AtomicBoolean highlightReceived = new AtomicBoolean();

    /**
     * Initialize the logger
     *
     * @param fullIgnoreWriter Write the ignore list + timestamps
     * @param maskedWriter     Write the masked names of the ignored files
     */
    protected IncrementalLogger(final Writer fullIgnoreWriter, final Writer maskedWriter, IProject project, AtomicBoolean cancelled) {
        // Only the superclass receives these writers; the reporter is built separately in
        // setWriters.
        super(fullIgnoreWriter, maskedWriter);
        this.project = project;
        this.cancelled = cancelled;
    }

    /**
     * Pass to the logger all contributors for differences checking
     *
     * @param contributors The current languages used in this exploratory session
     */
    @Override
    public void logContributors(List<IExploratoryCommandContributor> contributors) {
        // The listener only signals that a highlight pass finished on some document; it ignores
        // which document or file it was.
        highlightListener = new IHighlightListener() {
            @Override
            public void highlightChanged(IDocument document, IRfFileDef fileDef) {
                try {
                    // A null position array for the semantic highlight category does not count as
                    // an update, so the flag stays unset.
                    if (document.getPositions("SEMANTIC_HIGHLIGHT") == null) return;

                    highlightReceived.set(true);
                } catch (BadPositionCategoryException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            @Override
            public void highlightReset() {
            }
        };
        // Registered globally here and removed again by start().
        DVTHlUtils.addListener(highlightListener);
        highlightTimedOut = false;

        // The baseline is the union over every contributor, whereas logFile later collects for one
        // contributor only, so the two sets can differ whenever several contributors report
        // problems.
        this.problems = new HashSet<>();
        for (IExploratoryCommandContributor contributor : contributors) {
            problems.addAll(collectProblems(contributor));
        }
    }

    @Override
    public void start() {
        // Unregisters the listener added by logContributors; from then on, highlightReceived
        // changes only inside waitForHighlight.
        DVTHlUtils.removeListener(highlightListener);
    }

    @Override
    public void setWriters(Writer fullIgnoreWriter, Writer maskedWriter) {
        // Each call builds a new reporter, dropping any operations and differences the previous
        // one held.
        reporter = new IncrementalReporter(fullIgnoreWriter, maskedWriter);
    }

    @Override
    public void writeReport() throws IOException {
        reporter.writeReport();
    }

    @Override
    public void close() {
        // Clears only the reporter's collected data; neither writer is closed here.
        reporter.clear();
    }

    /**
     * Logs the current outline and highlight positions, so that these can be compared against the new ones from the next logFile call.
     *
     * @param contributor The current language contributor
     * @param editorInfo  Editor information
     * @param state       The exploration state of the file
     */
    @Override
    public void logState(IExploratoryCommandContributor contributor, EditorInfoWrapper editorInfo,
                         int start, int end, ExploreState state) throws IOException {
        // Filtered, skipped and read-only files are not compared, so nothing is waited for or stored.
        if (ExploreState.CONTENT_FILTERED.equals(state) || ExploreState.PATH_SKIPPED.equals(state)
                || ExploreState.READ_ONLY_SKIP.equals(state)) {
            return;
        }

        // Waiting first lets highlighting for the current content run before the positions are
        // read; the result is folded into the sticky field.
        boolean highlightTimedOut = waitForHighlight();
        this.highlightTimedOut = this.highlightTimedOut || highlightTimedOut;

        this.outline = contributor.getPaths(editorInfo);
        this.positions = collectPositions(editorInfo);
    }

    /**
     * Logs the differences in both the outline, problems and highlight positions between a perturbated file and the default one.
     *
     * @param editorInfo Editor information
     * @param contributor The current language contributor
     */
    @Override
    public void logFile(EditorInfoWrapper editorInfo, IExploratoryCommandContributor contributor) throws IOException {
        boolean highlightTimedOut = waitForHighlight();
        this.highlightTimedOut = this.highlightTimedOut || highlightTimedOut;

        // Problems are gathered only for this contributor's language categories, and the outline
        // and positions come from the same editor.
        Set<DVTProblem> problems = collectProblems(contributor);
        List<String> outline = contributor.getPaths(editorInfo);
        List<SemanticHighlightPosition> positions = collectPositions(editorInfo);
        String file = editorInfo.getFilePath();
        // Set equality here relies on DVTProblem equality; only a mismatch triggers the diff, the
        // rebuild and the baseline refresh.
        if (!this.problems.equals(problems)) {
            logMarkerDifferences(problems, file, contributor);
        }

        // List equality depends on order, so the same paths in a different order still log a
        // header, with empty REMOVALS and ADDITIONS.
        if (!this.outline.equals(outline)) {
            logOutlineDifferences(outline, file);
        }

        // Compared as ordered lists using the positions' own equality, while the diff below
        // matches by offset, length and kind, so a header can appear with empty or partial lists.
        if (!this.positions.equals(positions)) {
            logPositionDifferences(positions, file);
        }
    }

    /**
     * Returns false as soon as highlightReceived is set, or true once more than POLL_TIMEOUT_MS
     * have passed. It clears the flag first so an earlier notification is not taken for the
     * current one, and dispatches one event per turn to keep the UI event loop running;
     * Display.getCurrent() is null off the UI thread, so this must be called there.
     */
    private boolean waitForHighlight() {
        highlightReceived.set(false);
        long startTime = System.currentTimeMillis();

        do {
            if (highlightReceived.get()) {
                // A highlight update was received in time.
                highlightReceived.set(false);
                return false;
            }
            Display.getCurrent().readAndDispatch();

        } while (System.currentTimeMillis() - startTime <= POLL_TIMEOUT_MS);

        // The waiting timed out without a highlight update.
        return true;
    }

    private void logPositionDifferences(List<SemanticHighlightPosition> newPositions, String file) throws IOException {
        // One timestamp is shared by both writers so the two logs stay aligned.
        String time = timeFormat.format(System.currentTimeMillis());
        fullWriter.append(time).append(" In file: ").append(file).append(" found positions differences")
                .append(" (waiting for highlight timed out: ").append(this.highlightTimedOut ? "true" : "false").append(")")
                .append("\n\n");
        maskedWriter.append(time).append(" In file: ").append(file).append(" found positions differences")
                .append(" (waiting for highlight timed out: ").append(this.highlightTimedOut ? "true" : "false").append(")")
                .append("\n\n");

        // Lookups go through the comparator: an old (10,5,k) and a new (10,6,k) differ in length,
        // so the first is listed as a removal and the second as an addition, while equal triples
        // match even if the objects differ in other ways.
        TreeSet<SemanticHighlightPosition> newSortedPos = new TreeSet<>(POSITION_COMPARATOR);
        newSortedPos.addAll(newPositions);
        TreeSet<SemanticHighlightPosition> currentSortedPos = new TreeSet<>(POSITION_COMPARATOR);
        currentSortedPos.addAll(this.positions);

        // Results keep list order, and duplicates are not merged: a triple that appears twice in
        // the old list and is absent now is listed twice.
        List<SemanticHighlightPosition> removed = this.positions.stream()
                .filter(p -> !newSortedPos.contains(p))
                .collect(Collectors.toList());
        List<SemanticHighlightPosition> added = newPositions.stream()
                .filter(p -> !currentSortedPos.contains(p))
                .collect(Collectors.toList());

        // Both writers get the same layout, REMOVALS then ADDITIONS, each item on its own line
        // followed by a space.
        fullWriter.append("REMOVALS:").append("\n");
        maskedWriter.append("REMOVALS:").append("\n");
        for (SemanticHighlightPosition pos : removed) {
            fullWriter.append(pos.toString()).append(' ').append("\n");
            maskedWriter.append(pos.toString()).append(' ').append("\n");
        }
        fullWriter.append("ADDITIONS:").append("\n");
        maskedWriter.append("ADDITIONS:").append("\n");
        for (SemanticHighlightPosition pos : added) {
            fullWriter.append(pos.toString()).append(' ').append("\n");
            maskedWriter.append(pos.toString()).append(' ').append("\n");
        }

        // The reporter records only the file path; the details stay in this log.
        reporter.addPositionDifference(file);
    }

    private void logOutlineDifferences(List<String> outline, String file) throws IOException {
        String time = timeFormat.format(System.currentTimeMillis());

        fullWriter.append(time).append(" In file: ").append(file).append(" found outline differences")
                .append("\n\n");
        maskedWriter.append(time).append(" In file: ").append(file).append(" found outline differences")
                .append("\n\n");

        // Plain set difference on path strings: for example, old [a, b] and new [b, c] give
        // REMOVALS a and ADDITIONS c.
        HashSet<String> s1 = new HashSet<>(outline);
        HashSet<String> s2 = new HashSet<>(this.outline);
        List<String> removed = this.outline.stream()
                .filter(s -> !s1.contains(s))
                .collect(Collectors.toList());
        List<String> added = outline.stream()
                .filter(s -> !s2.contains(s))
                .collect(Collectors.toList());

        fullWriter.append("REMOVALS:").append("\n");
        maskedWriter.append("REMOVALS:").append("\n");
        for (String outlineDiff : removed) {
            fullWriter.append(outlineDiff).append(' ').append("\n");
            maskedWriter.append(outlineDiff).append(' ').append("\n");
        }
        fullWriter.append("ADDITIONS:").append("\n");
        maskedWriter.append("ADDITIONS:").append("\n");
        for (String outlineDiff : added) {
            fullWriter.append(outlineDiff).append(' ').append("\n");
            maskedWriter.append(outlineDiff).append(' ').append("\n");
        }

        reporter.addOutlineDifference(file);
    }

    private void logMarkerDifferences(Set<DVTProblem> problems, String file, IExploratoryCommandContributor contributor)
            throws IOException {
        String time = timeFormat.format(System.currentTimeMillis());

        fullWriter.append(time).append(" In file: ").append(file).append(" found markers differences")
                .append("\n\n");
        maskedWriter.append(time).append(" In file: ").append(file).append(" found markers differences")
                .append("\n\n");

        fullWriter.append("REMOVALS:").append("\n");
        maskedWriter.append("REMOVALS:").append("\n");
        // Sets.difference returns live views; both are fully iterated before this.problems is
        // replaced below.
        for (DVTProblem markerDiff : Sets.difference(this.problems, problems)) {
            fullWriter.append(markerDiff.getPath()).append(' ').append(markerDiff.getMessage()).append("\n");
            maskedWriter.append(markerDiff.getPath()).append(' ').append(markerDiff.getMessage()).append("\n");
        }
        fullWriter.append("ADDITIONS:").append("\n");
        maskedWriter.append("ADDITIONS:").append("\n");
        for (DVTProblem markerDiff : Sets.difference(problems, this.problems)) {
            fullWriter.append(markerDiff.getPath()).append(' ').append(markerDiff.getMessage()).append("\n\n");
            maskedWriter.append(markerDiff.getPath()).append(' ').append(markerDiff.getMessage()).append("\n\n");
        }

        reporter.addMarkerDifference(file);

        // After logging, the project is rebuilt and the markers are recollected for this
        // contributor, so the next logFile compares against the post-build state; on any exception
        // the error is logged and the old baseline stays.
        try {
            // Build the project
            XPLUtil.getInstance().buildProject(cancelled, project);
            // Update the current markers
            this.problems = collectProblems(contributor);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private Set<DVTProblem> collectProblems(IExploratoryCommandContributor contributor) {
        Set<DVTProblem> problemSet = new HashSet<>();
        // Get all problems available for the current language
        for (DVTProblemCategory category : BaseUtils.getProblemCategories(contributor.getLanguageKind())) {
            // One map per category, in which each string key holds a collection of problems.
            Map<String, Collection<DVTProblem>> map = DVTProblemManager.getInstance().getProblems(project, category);
            Set<String> keys = map.keySet();
            // Iterates over a copied list of keys rather than over the live key set.
            List<String> keyList = new ArrayList<>();
            keyList.addAll(keys);

            for (String key : keyList) {
                Collection<DVTProblem> collection = map.get(key);
                // Null or empty collections are skipped, and duplicates collapse according to
                // DVTProblem equality.
                if (collection != null && !collection.isEmpty()) {
                    for (DVTProblem problem : collection) {
                        // Store a copy of each collected marker
                        problemSet.add(new DVTProblem(problem));
                    }
                }
            }
        }
        return problemSet;
    }

    private List<SemanticHighlightPosition> collectPositions(EditorInfoWrapper editorInfo) {
        // With no document the method returns an empty list, which compares unequal to any
        // non-empty baseline.
        IDocument document = editorInfo.getEditor().getDocument();
        if (document == null) {
            return Collections.emptyList();
        }

        try {
            Position[] positions = document.getPositions("SEMANTIC_HIGHLIGHT");
            List<SemanticHighlightPosition> list = new ArrayList<>();
            for (Position pos : positions) {
                if (pos instanceof SemanticHighlightPosition) {
                    // Copied because the document updates its positions in place as the text
                    // changes, which would otherwise also move the stored baseline; positions of
                    // other Position types are ignored.
                    list.add(new SemanticHighlightPosition((SemanticHighlightPosition) pos));
                }
            }
            return list;
        } catch (BadPositionCategoryException e) {
            DVTLogger.INSTANCE.logError(e);
            return Collections.emptyList();
        }
    }

    /**
     * Log the operation performed and the time it took
     *
     * @param token         The token on which the action is performed
     * @param f0IsTokenName Indicates if the first parameter represents the text of the current perturbation
     * @param f0            The value in oldText->f0
     * @param time          The duration
     * @throws IOException IO error
     */
    public void logOperationTime(Token token, boolean f0IsTokenName, String f0, long time, IFile file) throws IOException {
        String tx = token.getText();
        int line = token.getLine();
        int column = token.getColumn();
        String timeFormatted = timeFormat.format(System.currentTimeMillis());
        if (f0IsTokenName) {
            fullWriter.append(timeFormatted).append(" - ").
                    append(formatLocation(line, column, tx, f0)).append(' ').append(String.valueOf(time)).append("ms\n");
        } else {
            fullWriter.append(timeFormatted).append(" - ").
                    append(formatLocation(line, column, f0, tx)).append(' ').append(String.valueOf(time)).append("ms\n");
        }
        // The masked log repeats f0 on both sides, so the token text never reaches it.
        maskedWriter.append(timeFormatted).append(" - ").
                append(formatLocation(line, column, f0, f0)).append(' ').append(String.valueOf(time)).append("ms\n");

        if (f0IsTokenName) {
            // Needs the reporter from setWriters and a file whose getLocation() is non-null,
            // because toOSString() is called on it.
            reporter.addOperation(new IdOperationTimePair(time, tx + "->" + f0, file.getName(), line, column,
                    file.getLocation().toOSString()));
        } else {
            reporter.addOperation(new IdOperationTimePair(time, f0 + "->" + tx, file.getName(), line, column,
                    file.getLocation().toOSString()));
        }
    }

    /**
     * Produces "from -> to@line,column", with no spaces around the location.
     */
    private static String formatLocation(int line, int column, String from, String to) {
        return new StringBuilder().
                append(from).
                append(" -> ").
                append(to).
                append('@').
                append(line).
                append(',').
                append(column).toString();
    }

}
