/*
 * Builds the change tree for the macro-collapse refactoring and records which of its
 * per-difference changes were disabled. createChange gives every stored difference its own
 * text-file change on the info's file, each with one replace edit, under a composite root, and
 * also keeps each one in edits. updateModificationsList later collects offsets of disabled changes
 * into ignoredDiffOffsets and then disables all of them. cancelAllModifications only sets a flag
 * that callers read through isCancelled. Condition checks always pass and no participants are
 * loaded.
 */
package ro.evvono.vlogdt.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.rename.DVTCompositeChange;

public class DVTCollapseMacrosProcessor extends DVTRefactoringProcessor {

    private DVTCollapseMacrosInfo collapseMacrosInfo;

    private List<DVTTextFileChange> edits;

    private List<Integer> ignoredDiffOffsets;

    private boolean isCancelled;

    public DVTCollapseMacrosProcessor(DVTCollapseMacrosInfo macrosInfo) {
        super();
        collapseMacrosInfo = macrosInfo;
        edits = new ArrayList<>();
        ignoredDiffOffsets = new ArrayList<>();
    }

    @Override
    public String getProcessorName() {
        return "Collapse Macro Differences";
    }

    @Override
    public Change createChange(IProgressMonitor pm)
            throws CoreException, OperationCanceledException {
        String rootChangeName = getRootChangeName();
        DVTCompositeChange baseChange = new DVTCompositeChange(rootChangeName);

        List<TextChange> differences = collapseMacrosInfo.getDifferences();
        // Each difference gets its own change object on the same file, so each can be toggled
        // separately in the composite.
        for (TextChange textDifference : differences) {
            DVTTextFileChange textEdit = createTextEdit(collapseMacrosInfo.getFile(), baseChange);
            // The tracked region starts at 0 and spans the difference's length, not its offset in
            // the file.
            addEdit(textEdit, textDifference, new Region(0, textDifference.length));
        }

        return baseChange;
    }

    protected void addEdit(DVTTextFileChange textFileChange, TextChange textDifference,
            IRegion track) {
        // Replaces length characters at the difference's offset with its text; a zero length makes
        // this a pure insertion.
        ReplaceEdit replaceEdit = new ReplaceEdit(textDifference.offset, textDifference.length, textDifference.text);
        textFileChange.addEditRegion(replaceEdit, track);
        edits.add(textFileChange);
    }

    public DVTTextFileChange createTextEdit(IFile file, CompositeChange rootChange) {
        DVTTextFileChange textFileChange = new DVTTextFileChange(file.getName(), file);
        textFileChange.setEdit(new MultiTextEdit());
        rootChange.add(textFileChange);
        return textFileChange;
    }

    @Override
    public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) throws CoreException {
        // An empty array means no participants join this refactoring.
        return new RefactoringParticipant[0];
    }

    private String getRootChangeName() {
        return getProcessorName();
    }

    public DVTCollapseMacrosInfo getMacrosInfo() {
        return collapseMacrosInfo;
    }

    public List<Integer> getIgnoredDiffOffsets() {
        return ignoredDiffOffsets;
    }

    public void updateModificationsList() {
        // Appends without clearing. A second call would record every change's offset, since all
        // are disabled by the end of the first call.
        for (int i = 0; i < edits.size(); i++) {
            DVTTextFileChange dvtTextFileChange = edits.get(i);
            if (!dvtTextFileChange.isEnabled() && dvtTextFileChange.getEdit() != null) {
                ignoredDiffOffsets.add(getActualOffset(dvtTextFileChange));
            }

            //this will also reset all the modified checkmarks
            dvtTextFileChange.setEnabled(false);
        }
    }

    public void cancelAllModifications() {
        isCancelled = true;
    }

    private int getActualOffset(DVTTextFileChange textFileChange) {
        // Takes the start offset of the change's root edit and subtracts one. If that edit starts
        // at 10, then 10 - 1 = 9 is recorded.
        return textFileChange.getEdit().getOffset() - 1;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public Object[] getElements() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return getClass().getName();
    }

    @Override
    public boolean isApplicable() throws CoreException {
        return true;
    }

    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
            throws CoreException, OperationCanceledException {
        return new RefactoringStatus();
    }

    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
            CheckConditionsContext context)
                    throws CoreException, OperationCanceledException {
        return new RefactoringStatus();
    }
}
