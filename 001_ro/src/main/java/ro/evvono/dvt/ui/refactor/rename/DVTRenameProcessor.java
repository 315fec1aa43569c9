package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Rename of an element through the language's rename delegate: the delegate checks the rename and
 * makes one text change per file holding matches; the changes are kept by file for processors
 * that add changes of their own.
 */
public class DVTRenameProcessor extends RenameProcessor {

	private static final String IDENTIFIER = "ro.evvono.dvt.ui.refactor.rename.DVTRenameProcessor"; //$NON-NLS-1$

	protected final DVTRenameDelegate fDelegate;
	protected final DVTRenameRefactorInfo fRenameInfo;
	/**
	 * One change per file; filled by the delegate and emptied again on each createChange.
	 */
	protected final Map<IFile, DVTTextFileChange> fTextChangesMap = new HashMap<IFile, DVTTextFileChange>();

	public DVTRenameProcessor(DVTRenameDelegate delegate) {
		fDelegate = delegate;
		// The delegate must not be null; its info is read once and kept.
		fRenameInfo = delegate.getInfo();
	}

	public DVTRenameDelegate getDelegate() {
		return fDelegate;
	}

	@Override
	public Object[] getElements() {
		// No element means an empty array, not an array holding null.
		return fRenameInfo.getElement() == null ? new Object[0] : new Object[] { fRenameInfo.getElement() };
	}

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	@Override
	public String getProcessorName() {
		return "Rename " + fRenameInfo.getDisplayName(); //$NON-NLS-1$
	}

	@Override
	public boolean isApplicable() {
		return fRenameInfo.isRenamable();
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		IStatus status = fDelegate.checkStatus();
		// A null status from the delegate counts as OK.
		if (status != null && !status.isOK()) {
			return RefactoringStatus.create(status);
		}
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) {
		return fDelegate.checkConditions(pm);
	}

	@Override
	public CompositeChange createChange(IProgressMonitor pm) {
		DVTCompositeChange root = new DVTCompositeChange(getProcessorName());
		// Cleared first, so a second createChange does not keep the changes of an earlier one.
		fTextChangesMap.clear();
		fDelegate.addFileChanges(pm, root, fTextChangesMap);
		return root;
	}

	/**
	 * @return a synthetic root holding the given changes side by side
	 */
	protected CompositeChange createSyntethicRootChange(CompositeChange[] changes) {
		DVTCompositeChange root = new DVTCompositeChange(getProcessorName());
		// Marked synthetic, as it only groups changes rather than being a change of its own.
		root.markAsSynthetic();
		for (CompositeChange change : changes) {
			root.add(change);
		}
		return root;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) {
		// No participants are loaded, so no other plug-in adds changes to this rename.
		return new RefactoringParticipant[0];
	}
}
