/*
 * Collapses every inline macro expansion in one editor inside a background job. run clears state
 * and schedules a user-visible Job. collapseAllInEditor asks the scanner for expansions, then
 * reports uncollapsible ones, reports that there are none, asks about nested ones, or goes
 * straight to collapseEach. Each collapse queues its replacement in pendingChanges instead of
 * editing, and confirmAndReplace also records an entry in nestedChanges for the subclass to
 * report. applyChanges then applies all queued edits to a copy of the text from the bottom up,
 * hands the result to replaceRange, and tracks where the cursor should land.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner;
import ro.evvono.vlogdt.ui.macroexpansion.MacroExpansionScanner.Expansion;

public abstract class MacroCollapseAllInlineExpansionsActionCommon extends MacroCollapseInlineExpansionActionCommon {

    /**
     * Added to an expansion's start offset wherever a line number is taken, and to the offset
     * handed to collapseExpansion.
     */
    protected static final int LINE_OFFSET = 4;

    // Map needs to go in order from bottom to top because if we start modifying a
    // new area of the editor, in that case all the previous offsets are
    // invalidated.
    protected TreeMap<Integer, TextChange> pendingChanges = new TreeMap<>(Collections.reverseOrder());
    /**
     * Holds one entry per replacement queued through confirmAndReplace, recorded at start+1; if it
     * is non-empty, collapseEach calls reportMismatches instead of applying directly.
     */
    protected List<TextChange> nestedChanges = new ArrayList<>();

    protected static final String startMarker = "@DVT_EXPAND_MACRO_INLINE_START";
    protected static final String originalMarker = "@DVT_EXPAND_MACRO_INLINE_ORIGINAL";
    protected static final String endMarker = "@DVT_EXPAND_MACRO_INLINE_END";
    /**
     * Set by the subclass, read through getCollapseOffset, and shifted by applyChanges to follow
     * the edits before it.
     */
    protected int cursorOffset;

    protected MacroCollapseAllInlineExpansionsActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor, false);
    }

    @Override
    public void run() {
        // Cleared before scheduling so that changes left over from an earlier run are never
        // applied.
        pendingChanges.clear();
        nestedChanges.clear();
        Job collapseAll = new Job("Macro collapse") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IStatus status = Status.OK_STATUS;

                monitor.beginTask("Macro collapse", IProgressMonitor.UNKNOWN);
                collapseAllInEditor(getTextEditor(), monitor);

                // On cancel, anything already queued is discarded so no partial collapse is
                // applied later.
                if (monitor.isCanceled()) {
                    status = Status.CANCEL_STATUS;
                    pendingChanges.clear();
                    nestedChanges.clear();
                }

                return status;
            }
        };
        collapseAll.setUser(true);
        collapseAll.schedule();
    }

    public void collapseAllInEditor(ITextEditor vlogEditor, IProgressMonitor monitor) {
        if (vlogEditor == null) {
            return;
        }

        // The checks run in order; failing any one of them ends the action silently.
        if (!isUsable(getShell(vlogEditor))) {
            return;
        }

        IDocument vlogDocument = getDocumentFor(vlogEditor);
        if (vlogDocument == null) {
            return;
        }

        if (!(vlogEditor instanceof VlogEditor)) {
            return;
        }

        List<Expansion> files = new ArrayList<>();
        List<Expansion> uncollapseable = new ArrayList<>();
        MacroExpansionScanner scanner = MacroExpansionScanner.INSTANCE;

        AtomicBoolean nestedMacros = new AtomicBoolean();
        scanner.collectExpansionsForCollapseAll(vlogDocument, files, uncollapseable, nestedMacros);

        // One uncollapsible expansion aborts the whole action, even when all the others could be
        // collapsed.
        if (!uncollapseable.isEmpty()) {
            reportExpansionLines(vlogDocument, uncollapseable);
            return;
        } else if (files.isEmpty()) {
            reportNoExpansions();
            return;
        } else if (nestedMacros.get()) {
            collapseOrConfirm(vlogEditor, vlogDocument, files, scanner, monitor);
        } else {
            collapseEach(vlogEditor, vlogDocument, scanner, files, monitor);
        }
    }

    protected void reportExpansionLines(IDocument vlogDocument, List<Expansion> expansions) {
        try {
            List<Integer> lines = new ArrayList<>();
            for (Expansion expansion : expansions) {
                // getLineOfOffset is 0-based, so 1 is added to give the line number shown to the
                // user.
                lines.add(vlogDocument.getLineOfOffset(expansion.getStartOffset() + LINE_OFFSET)
                        + 1);
            }
            lines.sort(Comparator.naturalOrder());

            reportUncollapsibleLines(lines);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    protected void confirmAndReplace(String elaboratedExpansion, IDocument document, Expansion expansion, String margin,
            String expectedText) {
        int startOffset = expansion.getStartOffset();
        int endOffset = expansion.getEndOffset();

        // Queues only when the start lies inside the document and the range is non-empty. For
        // start 10 and end 50, nestedChanges gets offset 11 with length 39, and pendingChanges
        // gets offset 10 with length 40.
        if (startOffset < document.getLength() && endOffset - startOffset > 0) {
            nestedChanges.add(new TextChange(null, startOffset + 1, endOffset - startOffset - 1, expectedText));
            replaceAndReveal(document, startOffset, endOffset - startOffset, elaboratedExpansion);
        }
    }

    @Override
    protected void replaceAndReveal(IDocument document, int offset, int length, String newText) {
        // Keyed by offset, so a second change at the same offset replaces the first.
        pendingChanges.put(offset, new TextChange(null, offset, length, newText));
    }

    private void collapseOrConfirm(ITextEditor vlogEditor, IDocument vlogDocument, List<Expansion> expansions,
            MacroExpansionScanner scanner, IProgressMonitor monitor) {
        // Check for nested macros.

        try {
            List<Integer> lines = new ArrayList<>();
            for (int i = 0; i < expansions.size(); i++) {
                // Only expansions flagged as nested contribute lines to the confirmation message.
                if (expansions.get(i).isNested()) {
                    lines.add(vlogDocument.getLineOfOffset(expansions.get(i).getStartOffset()
                            + LINE_OFFSET) + 1);
                }
            }
            lines.sort(Comparator.naturalOrder());

            confirmNested(lines, vlogEditor, vlogDocument, scanner, expansions, monitor);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected void collapseEach(ITextEditor vlogEditor, IDocument vlogDocument, MacroExpansionScanner scanner,
            List<Expansion> files, IProgressMonitor monitor) {
        try {
            // Removes nested expansions from the caller's list itself, so they are never collapsed
            // individually here.
            files.removeIf(expansion -> expansion.isNested());

            for (int i = 0; i < files.size(); i++) {
                Expansion expansion = files.get(i);
                collapseExpansion(vlogEditor, expansion.getStartOffset() + LINE_OFFSET, vlogDocument, scanner, expansion);
                // Returning on cancel leaves changes queued; the job's run method clears them
                // afterward.
                if (monitor.isCanceled()) {
                    return;
                }
            }

            // Any queued entry in nestedChanges makes the user confirm first; the subclass then
            // calls applyChanges itself.
            if (!nestedChanges.isEmpty())
                reportMismatches();
            else
                applyChanges();

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected void applyChanges() {
        if (pendingChanges.isEmpty()) {
            return;
        }
        cursorOffset = getCollapseOffset();
        int offsetDiff = 0;

        IDocument vlogDocument = getDocumentFor(getTextEditor());
        StringBuilder vlogContent = new StringBuilder(vlogDocument.get());

        Map.Entry<Integer, TextChange> entry;
        // The map is in reverse key order, so pollFirstEntry yields the highest offset first;
        // editing later text first leaves the offsets of earlier queued edits valid.
        while ((entry = pendingChanges.pollFirstEntry()) != null) {
            TextChange edit = entry.getValue();

            // Change the expected offset.
            if (edit.offset <= cursorOffset) {
                if (cursorOffset <= edit.offset + edit.length) {
                    offsetDiff += cursorOffset - edit.offset;
                } else {
                    offsetDiff += edit.length - edit.text.length();
                }
            }

            vlogContent.replace(edit.offset, edit.offset + edit.length, edit.text);
        }

        cursorOffset -= offsetDiff;
        // The whole document is replaced in one call, so the client sees a single edit instead of
        // one per expansion.
        replaceRange(vlogDocument, 0, vlogDocument.getLength(), vlogContent.toString());
    }

    @Override
    protected void scheduleSimpleCollapse(ExpandParams context, Expansion entry, String startEndMidIndicesByLines) {
        try {
            this.collapseSimple(context, entry, startEndMidIndicesByLines, null);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    protected void scheduleNestedCollapse(ExpandParams context, Expansion entry, String endMarkerIgnoreTime,
            String startEndMidIndicesByLines, List<Expansion> nestedEntries) {
        try {
            this.collapseNested(context, entry, endMarkerIgnoreTime, startEndMidIndicesByLines, nestedEntries, null);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected abstract void reportMismatches();

    protected abstract void reportUncollapsibleLines(List<Integer> lines);

    protected abstract void reportNoExpansions();

    protected abstract void confirmNested(List<Integer> lines, ITextEditor vlogEditor, IDocument vlogDocument,
            MacroExpansionScanner scanner, List<Expansion> files, IProgressMonitor monitor);

    protected abstract int getCollapseOffset();
}
