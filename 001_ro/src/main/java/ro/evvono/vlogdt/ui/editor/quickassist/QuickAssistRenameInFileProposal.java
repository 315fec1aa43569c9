/*
 * Offers a quick-assist proposal that renames the chosen named element within the current file and
 * lets the user then edit every occurrence together in linked mode. computeStatus runs the rename
 * delegate in a background job, which fills rootChange and the inherited textChange. computeFiles
 * reads the affected files from rootChange. buildChange applies the text edits and then turns the
 * edited regions into linked positions. computeStatus must therefore have returned OK before
 * buildChange or computeFiles run, because both read fields that only the job sets.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class QuickAssistRenameInFileProposal extends DVTAbstractQuickAssistProposal {
	/**
	 * MessageFormat pattern in which {0} becomes the element name, so an element named count gives
	 * "Rename count in file".
	 */
	private static final String RENAME_IN_FILE = "Rename {0} in file"; //$NON-NLS-1$
	
	private String displayString;

	private RfWNamedElementAndScope namedElementAndScope;

	/**
	 * Replaced by a new CompositeChange each time the compute job runs, and null before the first
	 * run.
	 */
	private CompositeChange rootChange;
	private LinkedModeModel linkedProposalModel;

	/**
	 * Built with a category key taken from this instance's toString, so each proposal's linked
	 * positions are grouped under their own key.
	 */
	private DVTLinkedPositionProvider linkedPositionMaker;

	public QuickAssistRenameInFileProposal(IFile file, DVTEditor editor, IDocument document,
			RfWNamedElementAndScope namedElementAndScope) {
		this.file = file;
		this.editor = editor;
		this.document = document;
		this.namedElementAndScope = namedElementAndScope;
		linkedProposalModel = new LinkedModeModel();
		this.displayString = MessageFormat.format(RENAME_IN_FILE, this.namedElementAndScope.getRfNamedElement().getName());
		this.linkedPositionMaker = new DVTLinkedPositionProvider(this.editor, this.linkedProposalModel, getCategoryKey(),
				true);
	}

	@Override
	public void buildChange(IDocument document) throws Exception {
		// The edits must be applied first, so that the regions taken from textChange exist in the
		// document when linked positions are laid over them.
		performChanges();
		addLinkedPositions();
	}

	/**
	 * Perform the text changes
	 */
	private void performChanges() {
		try {
			DVTTextChangePerformer.getInstance()
					.perform(editor, document, getDisplayString(), rootChange);
		} catch (CoreException e) {
			// A failed change is only logged, and buildChange still goes on to add linked
			// positions.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * add the linked positions from the rename
	 */
	private void addLinkedPositions() throws Exception {
		// textChange is only set when change creation returned OK, so this relies on
		// computeStatus having succeeded first.
		linkedPositionMaker.applyRegions(textChange.getAllRegions(), document, editor.getCursor());
		// show the linked edits proposals
		linkedPositionMaker.insertExitPolicy(document, null);
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// The anonymous Job cannot assign captured locals, so results come back through this flag
		// and a one-element array that the busy-indicator helper and the return statement read.
		final AtomicBoolean done = new AtomicBoolean(false);
		final CreateChangeStatus[] refactoringStatus = new CreateChangeStatus[1];
		
		Job computingRenameInFileChangesJob = new Job("Rename in File Job") { //$NON-NLS-1$
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				rootChange = new CompositeChange(displayString);
				// configure the enhanced rename info
				DVTRenameRefactorInfo info = new VlogRenameRefactorInfo(file.getProject(), namedElementAndScope,
						editor);
				info.setFlagged(true);
				info.setSearchText(namedElementAndScope.getRfNamedElement().getName());
				info.setCurrentResource(file);
				VlogRenameDelegate vlogRenameDelegate = new VlogRenameDelegate(info, true);
	
				// check only the initial conditions
				RefactoringStatus status = vlogRenameDelegate.checkInitialConditions(monitor);
				// Any non-OK initial check, warnings included, is reported as ERROR and no changes
				// are created.
				if (!status.isOK()) {
					done.set(true);
					refactoringStatus[0] = CreateChangeStatus.ERROR;
					return Status.CANCEL_STATUS;
				}
	
				// check if monitor is canceled
				if (monitor.isCanceled()) {
					refactoringStatus[0] = CreateChangeStatus.CANCEL;
					done.set(true);
					return Status.CANCEL_STATUS;
				}
	
				// Create the changes
				vlogRenameDelegate.createChanges(monitor, rootChange, new HashMap<>());
				// Only one text change on a single file counts as success. No change, several
				// changes or a change of another kind all yield ERROR.
				if ((rootChange.getChildren().length == 1) && (rootChange.getChildren()[0] instanceof VlogTextFileChange)) {
					refactoringStatus[0] = CreateChangeStatus.OK;
					textChange = (VlogTextFileChange) rootChange.getChildren()[0];
					done.set(true);
					return Status.OK_STATUS;
				}
				refactoringStatus[0] = CreateChangeStatus.ERROR;
				done.set(true);
				return Status.CANCEL_STATUS;
			}
		};
		computingRenameInFileChangesJob.schedule();

		// An absolute deadline 1500 ms from now is passed to the helper, which waits on the job
		// using the done flag.
		long busyIndicatorTimeout = System.currentTimeMillis() + 1500;
		DVTUiUtils.showBusyIndAndProgressMonitorAfterTImeout(computingRenameInFileChangesJob, done,
				"Computing rename in file changes...", busyIndicatorTimeout); //$NON-NLS-1$

		return refactoringStatus[0];
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		Object[] affectedObjects = rootChange.getAffectedObjects();
		IFile[] affectedFiles = new IFile[affectedObjects.length];
		// Entries that are not IFile leave a null slot at the same index, so the result has the
		// same length as affectedObjects.
		for (int i = 0; i < affectedObjects.length; i++) {
			Object affectedObject = affectedObjects[i];
			if (affectedObject instanceof IFile) {
				affectedFiles[i] = (IFile) affectedObject;
			}
		}
		return affectedFiles;
	}

	public String computeDisplayString() {
		return displayString;
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.LINKED_RENAME);
	}

	private String getCategoryKey() {
		return new StringBuilder("QuickAssistProposalCategory_").append(this.toString()).toString(); //$NON-NLS-1$
	}

	@Override
	protected String getProposalName() {
		// A fixed name without the element name, unlike the display string.
		return "Rename in file"; //$NON-NLS-1$
	}

}
