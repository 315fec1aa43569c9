/*
 * Refactoring processor that turns a list of AI edits into one composite change.
 * checkFinalConditions rejects an empty edit list. createChange asks the AI autofix manager to
 * apply the edits and records read-only and edited files in the two sets passed in by the caller.
 * The autofix manager then builds one text change per file, and only those holding edits are kept.
 * The other hooks return fixed values: no elements, no participants, always applicable and no
 * initial checks.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * 	The processor class for performing the AI Autofixes. {@link VerissimoAutofixProcessor}
 */
public class VerissimoAIAutofixProcessor extends DVTRefactoringProcessor {

    /**
     * An empty list makes checkFinalConditions report a fatal error, which stops the refactoring
     * before createChange runs.
     */
    private List<VerissimoAutofixManagerCommon.AIAutofixEdit> edits;

    /**
     * The caller's own set: createChange adds the read-only files reported by applyAIEdits, so the
     * caller sees them once the change is built.
     */
    private Set<IFile> refreshFiles;

    /**
     * Also the caller's set: createChange adds each file that appears as a key in the
     * edits-by-file map.
     */
    private Set<IFile> affectedFiles;

    public VerissimoAIAutofixProcessor(List<VerissimoAutofixManagerCommon.AIAutofixEdit> edits, Set<IFile> refreshFiles, Set<IFile> affectedFiles) {
        super();

        this.edits = edits;
        this.refreshFiles = refreshFiles;
        this.affectedFiles = affectedFiles;
    }

    @Override
    public Object[] getElements() {
        return new Object[0];
    }

    @Override
    public String getIdentifier() {
        return getClass().getName();
    }

    @Override
    public String getProcessorName() {
        return "Fix failures using AI";
    }

    @Override
    public boolean isApplicable() throws CoreException {
        return true;
    }

    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        return new RefactoringStatus();
    }

    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException {
        RefactoringStatus status = new RefactoringStatus();

        if (edits.isEmpty()) {
            status.addFatalError("No refactoring to perform!");
        }

        return status;
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        CompositeChange rootChange = new CompositeChange(getProcessorName());

        // create the edits for the changes
        VerissimoAutofixManagerCommon.EditsResult editsResultFromAIAutofixEdits = VerissimoAIAutofixManager.getInstance().applyAIEdits(edits);

        // A null result yields a null change and leaves both file sets untouched.
        if (editsResultFromAIAutofixEdits == null) {
            return null;
        }

        refreshFiles.addAll(editsResultFromAIAutofixEdits.getReadOnlyFiles());
        affectedFiles.addAll(editsResultFromAIAutofixEdits.getEditsByFile().keySet());

        Map<IResource, VlogTextFileChange> changesPerFiles = VerissimoAutofixManager.getInstance().buildChangesFromEdits(editsResultFromAIAutofixEdits);
        if (changesPerFiles != null) {
            for (Map.Entry<IResource, VlogTextFileChange> entry : changesPerFiles.entrySet()) {
                VlogTextFileChange fileChange = entry.getValue();
                // Per-file changes whose edit tree has no children are dropped, so the composite
                // holds only files that actually change.
                if (fileChange.getEdit().getChildrenSize() > 0) {
                    rootChange.add(fileChange);
                }
            }
        }

        return rootChange;
    }

    @Override
    public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) throws CoreException {
        return new RefactoringParticipant[0];
    }
}
